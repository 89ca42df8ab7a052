/*
 * Runs Group Export with a valid licence against a host started over a temporary, enlarged copy of
 * the shared test data, built once in start() before any test. Tests post JSON searches to the
 * REST search resource and forms to the export servlets as "admin", then compare the answers with
 * counts that follow from the added data: 600 bulk users, every third of them inactive, plus
 * "zoe". The helpers search, names and usernames turn each response into plain values for the
 * assertions.
 */
package com.valnelia.jira.app.groupexportforjira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valnelia.jira.app.HostTestSupport;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Group Export behind the licence check: the host gets a valid licence and a data file of its own, the test data with
 * 600 more users (200 of them inactive) in the group "bulk", a user in a group of non-Latin name, and all six global
 * permissions.
 */
public class GroupExportLicensedTest extends HostTestSupport {
    private static final String SERVLETS = "/plugins/servlet/groupexport/";

    @BeforeClass
    public static void start() throws Exception {
        // The shared data file is only read and changed in memory; the changed copy goes to a temp
        // file, so other test classes keep the unchanged data.
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get("src/test/resources/test-data.json"))).getAsJsonObject();
        JsonArray users = data.getAsJsonArray("users");
        for (int i = 0; i < 600; i++) {
            // i % 3 != 0 makes users 0, 3, ..., 597 inactive, which is 200 of 600 and leaves 400
            // active; the three-digit padding gives bulk000 to bulk599, so the text "bulk01"
            // matches exactly bulk010 to bulk019.
            users.add(user(String.format("bulk%03d", i), "Bulk User " + i, i % 3 != 0, "bulk"));
        }
        // Non-ASCII letters in the display name and group name check that the exports carry them
        // unchanged, as the CSV check on "zoe" shows.
        users.add(user("zoe", "Zoë Ωmega", true, "équipe-Ωmega"));
        // Both new groups also go into the top-level group list; the empty search below expects to
        // find them there.
        data.getAsJsonArray("groups").add("bulk");
        data.getAsJsonArray("groups").add("équipe-Ωmega");
        // Parsed once and stored under two permissions.
        JsonArray vip = JsonParser.parseString("[\"vip\"]").getAsJsonArray();
        data.getAsJsonObject("globalPermissions").add("CREATE_SHARED_OBJECTS", vip);
        data.getAsJsonObject("globalPermissions").add("MANAGE_GROUP_FILTER_SUBSCRIPTIONS", vip);
        // a notification scheme names groups by Group_Dropdown entities only
        data.getAsJsonArray("notificationSchemes").get(0).getAsJsonObject().getAsJsonArray("entities")
                .add(JsonParser.parseString("{\"type\": \"group\", \"parameter\": \"vip\"}"));
        // deleteOnExit removes the copy only when the JVM ends, not when stopHost runs.
        Path file = Files.createTempFile("group-export-licensed", ".json");
        file.toFile().deleteOnExit();
        Files.writeString(file, data.toString());
        // validLicense lets these requests past the licence check that GroupExportTest is refused
        // at.
        startHost(file, validLicense());
    }

    /**
     * Builds one user record in the data file's layout; the password equals the name because send
     * authenticates as name:name.
     */
    private static JsonObject user(String name, String displayName, boolean active, String group) {
        JsonObject user = new JsonObject();
        user.addProperty("name", name);
        user.addProperty("displayName", displayName);
        user.addProperty("email", name + "@bulk.example.net");
        user.addProperty("active", active);
        user.addProperty("directoryId", 1);
        user.addProperty("password", name);
        // The group is spliced into JSON text unescaped, so it must hold no quote or backslash.
        user.add("groups", JsonParser.parseString("[\"" + group + "\"]"));
        return user;
    }

    @Test
    public void searchAnswersGroupsWithRolesCountsSchemesAndPermissions() throws Exception {
        // Among the group names only "developers" contains "dev", hence a totalSize of 1.
        JsonObject answer = search("dev");
        assertEquals(1, answer.get("totalSize").getAsInt());
        // The serialized JSON text is compared, so field order and empty arrays count as much as
        // values: 3 users split into 2 active and 1 inactive.
        assertEquals("{\"groupName\":\"developers\",\"users\":3,\"activeUsers\":2,\"inActiveUsers\":1,\"applicationRoles\":[],"
                + "\"permissionSchemes\":[{\"id\":10000,\"name\":\"Default Permission Scheme\"}],"
                + "\"notificationSchemes\":[{\"id\":10100,\"name\":\"Default Notification Scheme\"}],"
                + "\"issueSecuritySchemes\":[],\"jiraGlobalPermissions\":[\"BULK_CHANGE\"]}", answer.getAsJsonArray("groups").get(0).toString());
    }

    @Test
    public void searchFindsGroupsByNameAndTellsWhatNamesThem() throws Exception {
        // A search with no match answers totalSize 0.
        assertEquals(0, search("no-such-group").get("totalSize").getAsInt());
        Map<String, JsonObject> groups = new TreeMap<>();
        // An empty search string matches every group, and the page size of 50 exceeds the seven
        // expected; the TreeMap keyed by name lets the next line compare names regardless of
        // answer order.
        search("").getAsJsonArray("groups").forEach(group -> groups.put(group.getAsJsonObject().get("groupName").getAsString(), group.getAsJsonObject()));
        assertEquals(Set.of("jira-administrators", "jira-software-users", "jira-servicedesk-users", "developers", "vip", "bulk", "équipe-Ωmega"), groups.keySet());
        assertEquals(Set.of("ADMINISTER", "SYSTEM_ADMIN"), names(groups.get("jira-administrators"), "jiraGlobalPermissions"));
        assertEquals(Set.of("CREATE_SHARED_OBJECTS", "MANAGE_GROUP_FILTER_SUBSCRIPTIONS"), names(groups.get("vip"), "jiraGlobalPermissions"));
        assertEquals(Set.of("Secret Issues"), names(groups.get("vip"), "issueSecuritySchemes"));
        // The entity of type "group" added in start() must not give "vip" a notification scheme.
        assertEquals(Set.of(), names(groups.get("vip"), "notificationSchemes"));
        assertEquals(Set.of("Jira Software"), names(groups.get("jira-software-users"), "applicationRoles"));
        assertEquals(Set.of("Default Permission Scheme"), names(groups.get("jira-software-users"), "permissionSchemes"));
        // 600 bulk users, 400 active and 200 inactive, following the i % 3 rule in start().
        assertEquals(List.of(600, 400, 200), List.of(groups.get("bulk").get("users").getAsInt(),
                groups.get("bulk").get("activeUsers").getAsInt(), groups.get("bulk").get("inActiveUsers").getAsInt()));
    }

    @Test
    public void userExportGivesAllUsersAcrossPagesAsCsvXmlAndXlsx() throws Exception {
        // Both status flags are set so no user is left out by status.
        String form = "userexport_activeUsers=true&userexport_inactiveUsers=true";
        List<String> names = usernames(form);
        // 607 is the 600 bulk users, zoe and 6 users of the base data; the TreeSet of equal size
        // shows no user appears twice in the export.
        assertEquals(607, names.size());
        assertEquals(607, new TreeSet<>(names).size());
        assertTrue(names.containsAll(List.of("admin", "bulk000", "bulk599", "carol", "zoe")));
        // The CSV line must hold zoe's non-ASCII display name unchanged, followed by the username
        // and email.
        assertTrue(text(send("POST", SERVLETS + "userexportcsv", "admin", form + "&userexport_searchstring=zoe")).contains("Zoë Ωmega,zoe,zoe@bulk.example.net"));
        // The XML export holds one user element per exported user.
        assertEquals(607, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
                send("POST", SERVLETS + "userexportxml", "admin", form).body())).getElementsByTagName("user").getLength());
        try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(send("POST", SERVLETS + "userexportxlsx", "admin", form).body()))) {
            // getLastRowNum is zero-based, so with the header in row 0 a value of 607 means 607
            // user rows; the username sits in the third column.
            assertEquals(607, workbook.getSheet("Users").getLastRowNum());
            assertEquals("Username", workbook.getSheet("Users").getRow(0).getCell(2).getStringCellValue());
        }
    }

    @Test
    public void userExportFiltersBySearchTextStatusGroupAndApplication() throws Exception {
        // 406 active plus 201 inactive gives 607, so each user is in exactly one status; 200 of
        // the inactive are bulk users.
        assertEquals(406, usernames("userexport_activeUsers=true").size());
        // A form with no status flag exports the same 406 as active only.
        assertEquals(406, usernames("userexport_searchstring=").size());
        assertEquals(201, usernames("userexport_inactiveUsers=true").size());
        // The search text matches regardless of case; with active users only, just erin remains,
        // so carol is inactive.
        assertEquals(List.of("carol", "erin"), usernames("userexport_searchstring=CORP.example&userexport_activeUsers=true&userexport_inactiveUsers=true"));
        assertEquals(List.of("erin"), usernames("userexport_searchstring=corp.example&userexport_activeUsers=true"));
        assertEquals(List.of("frank"), usernames("userexport_searchstring=Vip&userexport_activeUsers=true"));
        // bulk010 to bulk019 contain "bulk01": ten users.
        assertEquals(10, usernames("userexport_searchstring=bulk01&userexport_activeUsers=true&userexport_inactiveUsers=true").size());
        assertEquals(600, usernames("userexport_group=bulk&userexport_activeUsers=true&userexport_inactiveUsers=true").size());
        // List equality makes export order part of the check; each expected list is in username
        // order.
        assertEquals(List.of("frank", "user"), usernames("userexport_group=developers&userexport_activeUsers=true"));
        // An unknown group gives an empty export rather than an error.
        assertEquals(List.of(), usernames("userexport_group=no-such-group&userexport_activeUsers=true"));
        // The 4 users of "any" and the 603 of "none" add up to all 607.
        assertEquals(List.of("admin", "carol", "dave", "user"), usernames("userexport_application=any&userexport_activeUsers=true&userexport_inactiveUsers=true"));
        assertEquals(603, usernames("userexport_application=none&userexport_activeUsers=true&userexport_inactiveUsers=true").size());
        assertEquals(List.of("dave"), usernames("userexport_application=jira-servicedesk&userexport_activeUsers=true"));
        // Application and group filters combine, so a user must meet both.
        assertEquals(List.of("carol", "user"), usernames("userexport_application=jira-software&userexport_group=developers&userexport_activeUsers=true&userexport_inactiveUsers=true"));
    }

    /**
     * Builds the JSON body the REST search takes; the field is spelled "offSet".
     */
    private static JsonObject search(String searchString) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("searchString", searchString);
        body.addProperty("offSet", 0);
        body.addProperty("pageSize", 50);
        return JsonParser.parseString(text(send("POST", "/rest/groupexport/1.0/search", "admin", body.toString()))).getAsJsonObject();
    }

    /**
     * Reads either an array of objects, taking each "name", or an array of plain strings such as
     * global permissions; the TreeSet removes order from the comparison.
     */
    private static Set<String> names(JsonObject group, String member) {
        Set<String> names = new TreeSet<>();
        for (JsonElement element : group.getAsJsonArray(member)) {
            names.add(element.isJsonObject() ? element.getAsJsonObject().get("name").getAsString() : element.getAsString());
        }
        return names;
    }

    /** The usernames of the CSV user export for the form's search, in the order exported. */
    private static List<String> usernames(String form) throws Exception {
        String csv = text(send("POST", SERVLETS + "userexportcsv", "admin", form));
        List<String> usernames = new ArrayList<>();
        // The first record is taken as header so the column is read by name.
        for (CSVRecord record : CSVFormat.DEFAULT.builder().setHeader().build().parse(new StringReader(csv))) {
            usernames.add(record.get("Username"));
        }
        return usernames;
    }
}

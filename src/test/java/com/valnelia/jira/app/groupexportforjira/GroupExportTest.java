/*
 * Runs Group Export on a host whose licence manager refuses, over the shared test data, to show
 * what works without a licence. The admin page renders with a licence notice and the REST search
 * answers an admin with 403, yet the group exports still produce data while the user exports give
 * only a header. Every export servlet answers a non-admin or anonymous caller with 401 "Not
 * Authorized". The helpers post and cells shorten the form posts and the reading of spreadsheet
 * rows.
 */
package com.valnelia.jira.app.groupexportforjira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valnelia.jira.app.HostTestSupport;
import jirastandin.InMemoryJira;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/** Group Export on the host as shipped (the licence stand-in refuses), over src/test/resources/test-data.json. */
public class GroupExportTest extends HostTestSupport {
    private static final String SERVLETS = "/plugins/servlet/groupexport/";
    private static final String SEARCH = "/rest/groupexport/1.0/search";
    /**
     * Header row of the group exports, as the CSV text and the first XLSX row must read it.
     */
    private static final String HEADERS = "Group name,Application roles,All users,Active users,Inactive users,"
            + "Permission schemes,Notification schemes,Issue security schemes,Jira permissions";
    /**
     * Expected CSV row for "developers"; empty application roles and issue security schemes appear
     * as empty fields.
     */
    private static final String DEVELOPERS = "developers,,3,2,1,Default Permission Scheme,Default Notification Scheme,,BULK_CHANGE";

    @BeforeClass
    public static void start() throws Exception {
        startHost(new InMemoryJira.UnlicensedPluginLicenseManager());
    }

    @Test
    public void adminPageSaysTheLicenceIsInvalid() throws Exception {
        HttpResponse<byte[]> page = send("GET", SERVLETS + "admin", "admin", null);
        assertEquals(200, page.statusCode());
        assertTrue(text(page).contains("The licence of this app is missing or invalid."));
    }

    @Test
    public void searchIsRefusedToNonAdminsAndWithoutLicence() throws Exception {
        String body = "{\"searchString\":\"dev\",\"offSet\":0,\"pageSize\":10}";
        // Anonymous and non-admin callers answer 401, while an admin gets 403 with a JSON message
        // about the licence.
        assertEquals(401, send("POST", SEARCH, null, body).statusCode());
        assertEquals(401, send("POST", SEARCH, "user", body).statusCode());
        HttpResponse<byte[]> admin = send("POST", SEARCH, "admin", body);
        assertEquals(403, admin.statusCode());
        assertEquals("License is missing or is invalid", JsonParser.parseString(text(admin)).getAsJsonObject().get("message").getAsString());
    }

    @Test
    public void groupsExportAsCsvXmlXlsxAndJson() throws Exception {
        HttpResponse<byte[]> csv = send("POST", SERVLETS + "exportcsv", "admin", "groupexport_searchstring=dev&groupexport_download=true");
        assertEquals(200, csv.statusCode());
        // The file name must start with jira-group-export- and end in .csv; the wildcard covers
        // the varying middle.
        assertTrue(csv.headers().firstValue("Content-Disposition").get().matches("attachment; filename=\"jira-group-export-.*\\.csv\""));
        // CSV records end in CRLF.
        assertEquals(HEADERS + "\r\n" + DEVELOPERS + "\r\n", text(csv));
        String semicolon = text(send("POST", SERVLETS + "exportcsv", "admin", "groupexport_searchstring=dev&semicolon=true"));
        // The expected text is made by replacing every comma, which holds only because no value
        // contains a comma.
        assertEquals((HEADERS + "\r\n" + DEVELOPERS + "\r\n").replace(',', ';'), semicolon);

        // Only the first group element is read; the search "vip" should match just that group.
        Element group = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(post("exportxml", "vip").body())).getElementsByTagName("group").item(0);
        assertEquals("vip", group.getElementsByTagName("groupName").item(0).getTextContent());
        assertEquals("1", group.getElementsByTagName("users").item(0).getTextContent());
        assertEquals("Secret Issues", group.getElementsByTagName("issueSecuritySchemes").item(0).getTextContent());

        try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(post("exportxlsx", "jira-").body()))) {
            Sheet sheet = workbook.getSheet("Groups");
            assertEquals(HEADERS, String.join(",", cells(sheet.getRow(0))));
            // "jira-" matches three groups, so rows 1 to 3 follow the header in row 0.
            assertEquals(3, sheet.getLastRowNum());
            List<String> administrators = cells(sheet.getRow(1));
            // The first eight cells compare as text; the ninth joins the permissions in any order,
            // so it is split and compared as a set.
            assertEquals("jira-administrators,,1,1,0,,,", String.join(",", administrators.subList(0, 8)));
            assertEquals(Set.of("ADMINISTER", "SYSTEM_ADMIN"), Set.of(administrators.get(8).split(",")));
            // Row.forEach visits only existing cells, so the empty fields here show that empty
            // values are written as empty-string cells.
            assertEquals("jira-servicedesk-users,Jira Service Desk,1,1,0,,,,", String.join(",", cells(sheet.getRow(2))));
        }

        // The JSON export names its fields jiraGroupObjects and jiraGroupApplicationRoleObjects
        // rather than the REST search's names.
        JsonObject json = JsonParser.parseString(text(post("exportjson", "jira-software"))).getAsJsonObject();
        assertEquals(1, json.get("totalSize").getAsInt());
        JsonObject software = json.getAsJsonArray("jiraGroupObjects").get(0).getAsJsonObject();
        assertEquals("Jira Software", software.getAsJsonArray("jiraGroupApplicationRoleObjects").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(3, software.get("users").getAsInt());
        assertEquals(1, software.get("inActiveUsers").getAsInt());
        assertEquals("[\"USER_PICKER\"]", software.get("jiraGlobalPermissions").toString());
    }

    @Test
    public void exportsAnswerEmptyForNoMatchAndRefuseNonAdmins() throws Exception {
        // No match still yields the header row.
        assertEquals(HEADERS + "\r\n", text(post("exportcsv", "no-such-group")));
        assertEquals(0, JsonParser.parseString(text(post("exportjson", "no-such-group"))).getAsJsonObject().get("totalSize").getAsInt());
        // Each group and user export is checked for a non-admin and an anonymous caller; the form
        // carries fields of both kinds so each servlet finds its own.
        for (String export : new String[] {"exportcsv", "exportxml", "exportxlsx", "exportjson", "userexportcsv", "userexportxml", "userexportxlsx"}) {
            for (String user : new String[] {"user", null}) {
                HttpResponse<byte[]> refused = send("POST", SERVLETS + export, user, "groupexport_searchstring=&userexport_activeUsers=true");
                assertEquals(export, 401, refused.statusCode());
                assertEquals(export, "Not Authorized", text(refused));
            }
        }
    }

    @Test
    public void userExportGivesNoUsersWithoutLicence() throws Exception {
        String form = "userexport_activeUsers=true&userexport_inactiveUsers=true";
        // Parsed without a header, so the header row counts as a record: a size of 1 means no user
        // rows.
        List<CSVRecord> csv = CSVFormat.DEFAULT.parse(new StringReader(text(send("POST", SERVLETS + "userexportcsv", "admin", form)))).getRecords();
        assertEquals(1, csv.size());
        assertEquals("Username", csv.get(0).get(2));
        // The XML export ends in an empty users element.
        assertTrue(text(send("POST", SERVLETS + "userexportxml", "admin", form)).endsWith("<users/>"));
        try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(send("POST", SERVLETS + "userexportxlsx", "admin", form).body()))) {
            // Only the header row at index 0 remains.
            assertEquals(0, workbook.getSheet("Users").getLastRowNum());
        }
    }

    /**
     * Posts the group search form as admin; the search string goes in unencoded, so it must not
     * hold '&'.
     */
    private static HttpResponse<byte[]> post(String export, String searchString) throws Exception {
        return send("POST", SERVLETS + export, "admin", "groupexport_searchstring=" + searchString);
    }

    /**
     * getStringCellValue throws on a numeric cell, so every cell read here, counts included, must
     * be a text cell.
     */
    private static List<String> cells(Row row) {
        List<String> cells = new ArrayList<>();
        row.forEach(cell -> cells.add(cell.getStringCellValue()));
        return cells;
    }
}

/*
 * Exercises the user export app's licence-gated jobs, the find endpoint and the CSV, XML, XLSX and
 * JSON exports, against a host given a valid licence. Exports post the admin page's form data to
 * the export servlet with the format appended to its path, and the helpers check each answer's
 * status and whether it arrives as a download. With no column configuration saved, the exports
 * carry the 14 default columns. The REST path, the JSON parsing and the name listing come from
 * UserExportHostTest.
 */
package com.valnelia.jira.app.userexport;

import static com.valnelia.jira.app.userexport.UserExportHostTest.REST;
import static com.valnelia.jira.app.userexport.UserExportHostTest.json;
import static com.valnelia.jira.app.userexport.UserExportHostTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valnelia.jira.app.HostTestSupport;

import java.io.ByteArrayInputStream;
import java.net.http.HttpResponse;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/** User Export's jobs behind the licence check, through a host handed a valid licence; no column configuration is ever saved here. */
public class UserExportLicensedTest extends HostTestSupport {
    private static final String BOTH = "\"activeUsers\":true,\"inActiveUsers\":true";
    /**
     * The format is appended directly, so csv gives /plugins/servlet/userexport/exportcsv.
     */
    private static final String EXPORT = "/plugins/servlet/userexport/export";
    /** The admin page's form as sent with its defaults: active users, no filter. */
    private static final String FORM = "userexport_searchstring=&userexport_application=&userexport_activeUsers=true&userexport_group="
            + "&userexport_ordering=username&userexport_token=userexport&userexport_projectKeys=";

    @BeforeClass
    public static void start() throws Exception {
        startHost(validLicense());
    }

    /**
     * Page size 50 covers all six users, so the single page holds every match.
     */
    private static List<String> find(String criteria) throws Exception {
        return names(json(send("POST", REST + "/users/find?pageNumber=0&pageSize=50", "admin", "{" + criteria + "}")), "users", "name");
    }

    /**
     * Asserts 200 before returning, so the tests only check content.
     */
    private static HttpResponse<byte[]> export(String format, String form) throws Exception {
        HttpResponse<byte[]> response = send("POST", EXPORT + format, "admin", form);
        assertEquals(200, response.statusCode());
        return response;
    }

    /**
     * True only for a Content-Disposition of attachment whose filename begins jirauserexport-; a
     * missing header counts as empty and gives false.
     */
    private static boolean attachment(HttpResponse<byte[]> response) {
        return response.headers().firstValue("Content-Disposition").orElse("").startsWith("attachment; filename=\"jirauserexport-");
    }

    @Test
    public void findUsersPagesThroughUsersWithNoConfigurationSaved() throws Exception {
        JsonObject all = json(send("POST", REST + "/users/find?pageNumber=0&pageSize=10", "admin", "{" + BOTH + "}"));
        assertEquals(6, all.get("totalSize").getAsInt());
        // Every user's lastLogin reads N/A here, dave included, unlike the search in
        // UserExportHostTest.
        for (JsonElement user : all.getAsJsonArray("users")) {
            assertEquals("N/A", user.getAsJsonObject().get("lastLogin").getAsString());
        }
        // Page 2 of size 2 gives dave and erin, the third and fourth of the six in name order,
        // while totalSize still counts all six.
        JsonObject page = json(send("POST", REST + "/users/find?pageNumber=2&pageSize=2", "admin", "{" + BOTH + "}"));
        assertEquals(List.of("dave", "erin"), names(page, "users", "name"));
        assertEquals(6, page.get("totalSize").getAsInt());
        assertEquals(401, send("POST", REST + "/users/find?pageNumber=0&pageSize=10", "user", "{}").statusCode());
    }

    @Test
    public void findUsersFiltersBySearchStateGroupApplicationAndProject() throws Exception {
        assertEquals(List.of("carol", "erin"), find(BOTH + ",\"searchString\":\"CORP\""));
        // carol is the only inactive user, so active users alone number five.
        assertEquals(List.of("carol"), find("\"inActiveUsers\":true"));
        assertEquals(5, find("\"activeUsers\":true").size());
        assertEquals(List.of("carol", "frank", "user"), find(BOTH + ",\"group\":\"developers\""));
        // The same group with active users only drops carol.
        assertEquals(List.of("frank", "user"), find("\"activeUsers\":true,\"group\":\"developers\""));
        assertEquals(List.of("admin", "carol", "user"), find(BOTH + ",\"application\":\"jira-software\""));
        // any adds dave, whose application is jira-servicedesk, to the jira-software users; none
        // gives the remaining two.
        assertEquals(List.of("admin", "carol", "dave", "user"), find(BOTH + ",\"application\":\"any\""));
        assertEquals(List.of("erin", "frank"), find(BOTH + ",\"application\":\"none\""));
        assertEquals(List.of("frank", "user"), find("\"activeUsers\":true,\"projectKeys\":[\"DEV\"]"));
        // Group and project filters are intersected: of DEV's carol, frank and user, frank is not
        // in jira-software-users.
        assertEquals(List.of("carol", "user"), find(BOTH + ",\"group\":\"jira-software-users\",\"projectKeys\":[\"DEV\"]"));
    }

    @Test
    public void csvExportWritesTranslatedHeadersWithCommaOrSemicolon() throws Exception {
        String frank = "{\"username\":\"frank\",\"userPropertyKey\":\"city\"";
        // Gives frank a property with a non-ASCII value so his CSV row shows how it is written;
        // the finally block deletes it again.
        assertEquals(200, send("POST", REST + "/userproperties", "admin", frank + ",\"userPropertyValue\":\"Łódź\"}").statusCode());
        try {
            // The form asks for active users only, so the download holds the header and five rows.
            HttpResponse<byte[]> comma = export("csv", FORM + "&userexport_download=true");
            assertTrue(attachment(comma));
            // split drops trailing empty strings, so a final line break adds no line.
            String[] lines = text(comma).split("\r\n");
            assertEquals("Jira ID,Full name,Username,Email,Login count,Last login,Last login time,Status,Group names,"
                    + "Application keys,Application names,Directory,User language,User properties", lines[0]);
            assertEquals(6, lines.length);
            // Rows follow username order (admin, dave, erin, frank, user), so frank is the fourth
            // data row, at index 4.
            assertTrue(lines[4], lines[4].startsWith("10005,Frank Vip,frank,frank@example.com,0,N/A,0,Active,"));
            assertTrue(lines[4], lines[4].endsWith(",Jira Internal Directory,Default,city: Łódź"));

            // Without userexport_download the answer is not an attachment, and semicolon=true
            // switches the separator.
            HttpResponse<byte[]> semicolon = export("csv", FORM.replace("searchstring=", "searchstring=frank") + "&semicolon=true");
            assertFalse(attachment(semicolon));
            assertTrue(text(semicolon).startsWith("Jira ID;Full name;Username;"));
            assertTrue(text(semicolon).contains("\r\n10005;Frank Vip;frank;"));
        } finally {
            send("DELETE", REST + "/userproperties", "admin", frank + "}");
        }
    }

    @Test
    public void xmlExportListsTheUsers() throws Exception {
        HttpResponse<byte[]> response = export("xml", FORM + "&userexport_download=true");
        assertTrue(attachment(response));
        Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(response.body()));
        // Active users only, so five user elements.
        assertEquals(5, xml.getElementsByTagName("user").getLength());
        assertEquals("10000", xml.getDocumentElement().getElementsByTagName("user").item(0).getAttributes().getNamedItem("jiraId").getNodeValue());
        // The first key element holds the user property name team.
        assertEquals("team", xml.getElementsByTagName("key").item(0).getTextContent());
    }

    @Test
    public void xlsxExportHasTheTranslatedSheetAndHeaders() throws Exception {
        // The form parameter is spelled inactiveUsers, so only carol is exported; the XLSX comes
        // as an attachment even without userexport_download.
        HttpResponse<byte[]> response = export("xlsx", FORM.replace("activeUsers=true", "inactiveUsers=true"));
        assertTrue(attachment(response));
        try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(response.body()))) {
            Sheet sheet = workbook.getSheet("Users");
            assertEquals("Jira ID", sheet.getRow(0).getCell(0).getStringCellValue());
            // Column 13 is the last of the 14 default columns.
            assertEquals("User properties", sheet.getRow(0).getCell(13).getStringCellValue());
            // getLastRowNum is zero-based: header at row 0, carol at row 1.
            assertEquals(1, sheet.getLastRowNum());
            assertEquals("carol", sheet.getRow(1).getCell(2).getStringCellValue());
            assertEquals("Inactive", sheet.getRow(1).getCell(7).getStringCellValue());
        }
    }

    @Test
    public void jsonExportAppliesTheFormsFilters() throws Exception {
        // No download flag, so no attachment; the five active users come in username order.
        HttpResponse<byte[]> response = export("json", FORM);
        assertFalse(attachment(response));
        assertEquals(List.of("admin", "dave", "erin", "frank", "user"), names(json(response), "jiraUserObjects", "username"));
        // Each line changes one form field from its default and expects only the matching users.
        assertEquals(List.of("dave"), names(json(export("json", FORM.replace("application=", "application=jira-servicedesk"))), "jiraUserObjects", "username"));
        assertEquals(List.of("frank", "user"), names(json(export("json", FORM.replace("group=", "group=developers"))), "jiraUserObjects", "username"));
        assertEquals(List.of("admin"), names(json(export("json", FORM.replace("projectKeys=", "projectKeys=OPS"))), "jiraUserObjects", "username"));
        assertEquals(List.of("erin"), names(json(export("json", FORM.replace("searchstring=", "searchstring=Extern"))), "jiraUserObjects", "username"));
        assertTrue(attachment(export("json", FORM + "&userexport_download=true")));
    }

    @Test
    public void exportsRefuseNonAdmins() throws Exception {
        // Every format refuses both a non-admin and a request sent with no user.
        for (String format : new String[] {"csv", "xml", "xlsx", "json"}) {
            assertEquals(format, 401, send("POST", EXPORT + format, "user", FORM).statusCode());
            assertEquals(format, 401, send("POST", EXPORT + format, null, FORM).statusCode());
        }
    }
}

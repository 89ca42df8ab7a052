/*
 * Checks the user export app's REST endpoints and admin page against a host whose licence manager
 * reports a licence that exists but is not valid. It covers column configuration, the group and
 * project pickers, user properties, the search with its filters, sorting and slicing, the counts
 * and the licence report. Six users (admin, user, carol, dave, erin, frank) drive the expected
 * lists, carol being the only inactive one. The last test shows that find and the CSV export give
 * no users without a valid licence, while the search still answers.
 */
package com.valnelia.jira.app.userexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valnelia.jira.app.HostTestSupport;
import jirastandin.InMemoryJira;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.Test;

/** User Export's jobs that need no licence, through the host as shipped (its licence manager refuses). */
public class UserExportHostTest extends HostTestSupport {
    /**
     * Package-private so UserExportLicensedTest can reuse it, with json and names, through static
     * imports.
     */
    static final String REST = "/rest/userexport/1.0";
    private static final String BOTH = "\"activeUsers\":true,\"inActiveUsers\":true";
    /**
     * Ascending order comes out as username order: admin, carol, dave, erin, frank, user.
     */
    private static final String ALL = BOTH + ",\"ascending\":true";

    @BeforeClass
    public static void start() throws Exception {
        startHost(new InMemoryJira.UnlicensedPluginLicenseManager());
    }

    /**
     * Asserts 200 first with the body as the failure message, so a refused call fails with the
     * host's answer rather than with a parse error.
     */
    static JsonObject json(HttpResponse<byte[]> response) {
        assertEquals(text(response), 200, response.statusCode());
        return JsonParser.parseString(text(response)).getAsJsonObject();
    }

    /** The names of the users of a search answer, in answer order. */
    static List<String> names(JsonObject answer, String usersField, String nameField) {
        // The fields vary by caller: users and name for searches, users and lastLogin for the
        // concurrency test, jiraUserObjects and username for the JSON export.
        List<String> names = new ArrayList<>();
        for (JsonElement user : answer.getAsJsonArray(usersField)) {
            names.add(user.getAsJsonObject().get(nameField).getAsString());
        }
        return names;
    }

    private static List<String> search(String criteria) throws Exception {
        // Criteria are passed without braces so callers can join fragments such as ALL plus one
        // filter.
        return names(json(send("POST", REST + "/searchuser", "admin", "{" + criteria + "}")), "users", "name");
    }

    @Test
    public void adminPageOffersTheApplicationKeys() throws Exception {
        String page = text(send("GET", "/plugins/servlet/userexport/admin", "admin", null));
        // Each application key is offered as an option labelled with its name.
        assertTrue(page, page.contains("<option value=\"jira-software\">Jira Software</option>"));
        assertTrue(page, page.contains("<option value=\"jira-servicedesk\">Jira Service Desk</option>"));
    }

    @Test
    public void columnConfigurationIsStoredAndABadOrEmptyOneIsStoredAsTheDefault() throws Exception {
        JsonArray defaults = json(send("GET", REST + "/configuration", "admin", null)).getAsJsonArray("exportedColumns");
        // The default configuration lists 14 columns.
        assertEquals(14, defaults.size());
        // Turns on the loginCount column by editing the compact JSON text; the POST answer and a
        // later GET must both give that text back unchanged.
        String mine = defaults.toString().replace("\"loginCount\",\"enabled\":false", "\"loginCount\",\"enabled\":true");
        assertEquals(mine, json(send("POST", REST + "/configuration", "admin", "{\"exportedColumns\":" + mine + "}")).getAsJsonArray("exportedColumns").toString());
        assertEquals(mine, json(send("GET", REST + "/configuration", "admin", null)).getAsJsonArray("exportedColumns").toString());

        // An unknown column name and an empty list are both stored as the defaults; the loop ends
        // on the empty list, so later tests in the class find the defaults again.
        for (String bad : new String[] {"[{\"name\":\"shoeSize\",\"enabled\":true}]", "[]"}) {
            assertEquals(defaults, json(send("POST", REST + "/configuration", "admin", "{\"exportedColumns\":" + bad + "}")).getAsJsonArray("exportedColumns"));
            assertEquals(defaults, json(send("GET", REST + "/configuration", "admin", null)).getAsJsonArray("exportedColumns"));
        }
        // Reading and writing the configuration both need an administrator.
        assertEquals(401, send("GET", REST + "/configuration", "user", null).statusCode());
        assertEquals(401, send("POST", REST + "/configuration", "user", "{\"exportedColumns\":[]}").statusCode());
    }

    @Test
    public void groupAndProjectPickersAnswerTheNamesContainingTheQuery() throws Exception {
        // The query is matched inside names regardless of case: SOFT finds jira-software-users,
        // whose id is its name.
        assertEquals("[{\"groupId\":\"jira-software-users\",\"groupName\":\"jira-software-users\"}]",
                json(send("GET", REST + "/groups/ajaxlist?query=SOFT", "admin", null)).getAsJsonArray("responseObjects").toString());
        // rat lies inside Operations; a project is answered with its key as id and its name
        // followed by the key in brackets.
        assertEquals("[{\"projectId\":\"OPS\",\"projectName\":\"Operations (OPS)\"}]",
                json(send("GET", REST + "/projects/ajaxlist?query=rat", "admin", null)).getAsJsonArray("responseObjects").toString());
        // An empty query answers no groups at all, not every group.
        assertEquals(0, json(send("GET", REST + "/groups/ajaxlist?query=", "admin", null)).getAsJsonArray("responseObjects").size());
        assertEquals(401, send("GET", REST + "/projects/ajaxlist?query=d", "user", null).statusCode());
    }

    @Test
    public void licenceExistsButTheStandInRefusesIt() throws Exception {
        // The report keeps existence and validity apart: the licence is found but judged invalid.
        assertEquals("{\"licenseExists\":true,\"licenseValid\":false}", text(send("GET", REST + "/license", "admin", null)));
    }

    @Test
    public void userPropertyIsCreatedReadUpdatedAndDeleted() throws Exception {
        // A JSON prefix left open: each call appends the key, optionally a value, and the closing
        // brace.
        String dave = "{\"username\":\"dave\",\"userPropertyKey\":";
        assertEquals(200, send("POST", REST + "/userproperties", "admin", dave + "\"room\",\"userPropertyValue\":\"B12\"}").statusCode());
        assertEquals("{\"value\":\"B12\"}", text(send("GET", REST + "/userproperties", "admin", dave + "\"room\"}")));
        // The key with the jira.meta. prefix names the same property as room: this PUT changes B12
        // to C7, and after deleting jira.meta.room a GET for room answers 204.
        assertEquals(200, send("PUT", REST + "/userproperties", "admin", dave + "\"jira.meta.room\",\"userPropertyValue\":\"C7\"}").statusCode());
        assertEquals("{\"value\":\"C7\"}", text(send("GET", REST + "/userproperties", "admin", dave + "\"jira.meta.room\"}")));
        assertEquals(200, send("DELETE", REST + "/userproperties", "admin", dave + "\"jira.meta.room\"}").statusCode());
        assertEquals(204, send("GET", REST + "/userproperties", "admin", dave + "\"room\"}").statusCode());
    }

    @Test
    public void userPropertyOfAMissingUserOrKeyIsRefused() throws Exception {
        // Deleting a key that an existing user lacks is not an error and answers 204.
        assertEquals(204, send("DELETE", REST + "/userproperties", "admin", "{\"username\":\"dave\",\"userPropertyKey\":\"nothing\"}").statusCode());
        // A missing user or a missing key is refused with 406 by every writing method.
        for (String method : new String[] {"POST", "PUT", "DELETE"}) {
            assertEquals(method, 406, send(method, REST + "/userproperties", "admin", "{\"username\":\"nobody\",\"userPropertyKey\":\"room\",\"userPropertyValue\":\"x\"}").statusCode());
            assertEquals(method, 406, send(method, REST + "/userproperties", "admin", "{\"username\":\"dave\",\"userPropertyValue\":\"x\"}").statusCode());
        }
        // A read for a missing user answers 204, like a read of a missing key, rather than 406.
        assertEquals(204, send("GET", REST + "/userproperties", "admin", "{\"username\":\"nobody\",\"userPropertyKey\":\"room\"}").statusCode());
        assertEquals(401, send("POST", REST + "/userproperties", "user", "{\"username\":\"dave\",\"userPropertyKey\":\"room\",\"userPropertyValue\":\"x\"}").statusCode());
    }

    @Test
    public void userPropertyRequestWithoutABodyIsAnsweredAsOneWithoutUserOrKey() throws Exception {
        // Without a body the answers match a request lacking user and key: 204 for the read, 406
        // for the delete.
        assertEquals(204, send("GET", REST + "/userproperties", "admin", null).statusCode());
        assertEquals(406, send("DELETE", REST + "/userproperties", "admin", null).statusCode());
    }

    @Test
    public void searchFindsUsersWithTheirDetails() throws Exception {
        // The one user found is admin, so ALICE matches some field other than the username, and
        // regardless of case.
        JsonObject answer = json(send("POST", REST + "/searchuser", "admin", "{\"searchString\":\"ALICE\",\"activeUsers\":true}"));
        assertEquals(1, answer.get("totalSize").getAsInt());
        JsonObject admin = answer.getAsJsonArray("users").get(0).getAsJsonObject();
        assertEquals("admin", admin.get("name").getAsString());
        // Compared as sets, so the order of groups in the answer does not matter.
        assertEquals(Set.of("jira-administrators", "jira-software-users"), Set.of(new Gson().fromJson(admin.get("groups"), String[].class)));
        assertEquals("[\"jira-software\"]", admin.get("applicationKeys").toString());
        assertEquals("[\"Jira Software\"]", admin.get("applicationNames").toString());
        assertEquals("Jira Internal Directory", admin.get("userDirectory").getAsString());
        assertEquals(12, admin.get("loginCount").getAsInt());
        assertTrue(admin.get("lastLoginTime").getAsLong() > 0);
        assertEquals("{\"team\":\"core\"}", admin.get("userProperties").toString());
        assertEquals("de_DE", admin.get("preferredLanguage").getAsString());

        // dave@ matches dave's email; having never logged in, he gets the text Never logged in,
        // and his language reads Default.
        JsonObject dave = json(send("POST", REST + "/searchuser", "admin", "{\"searchString\":\"dave@\",\"activeUsers\":true}")).getAsJsonArray("users").get(0).getAsJsonObject();
        assertEquals("Never logged in", dave.get("lastLogin").getAsString());
        assertEquals("Default", dave.get("preferredLanguage").getAsString());
        // Even an empty search needs an administrator.
        assertEquals(401, send("POST", REST + "/searchuser", "user", "{}").statusCode());
    }

    @Test
    public void concurrentSearchesShowTheSameLastLogins() throws Exception {
        // Each call runs a full search in username order and keeps only the lastLogin texts, the
        // field being compared.
        Callable<List<String>> lastLogins = () -> names(json(send("POST", REST + "/searchuser", "admin", "{" + ALL + "}")), "users", "lastLogin");
        // The baseline is taken alone on the test thread before any concurrency.
        List<String> expected = lastLogins.call();
        ExecutorService pool = Executors.newFixedThreadPool(16);
        try {
            // 300 identical searches over 16 threads; every answer must equal the baseline in
            // content and order.
            for (Future<List<String>> answer : pool.invokeAll(Collections.nCopies(300, lastLogins))) {
                assertEquals(expected, answer.get());
            }
        } finally {
            // In finally so the pool's threads stop even when an assertion fails.
            pool.shutdownNow();
        }
    }

    @Test
    public void searchFiltersByStateGroupsApplicationAndProject() throws Exception {
        assertEquals(List.of("erin"), search("\"searchString\":\"corp\",\"activeUsers\":true"));
        // Only inactive users asked for: carol alone.
        assertEquals(List.of("carol"), search("\"inActiveUsers\":true"));
        // The group filter applies only with userFilterEnabled true; with false, as on the next
        // line, vip is ignored and all six return.
        assertEquals(List.of("frank"), search(ALL + ",\"userFilterEnabled\":true,\"groups\":[\"vip\"]"));
        assertEquals(6, search(ALL + ",\"userFilterEnabled\":false,\"groups\":[\"vip\"]").size());
        assertEquals(List.of("dave"), search(ALL + ",\"application\":\"jira-servicedesk\""));
        // any gives the four users with some application and none the other two, so the two lists
        // split all six.
        assertEquals(List.of("admin", "carol", "dave", "user"), search(ALL + ",\"application\":\"any\""));
        assertEquals(List.of("erin", "frank"), search(ALL + ",\"application\":\"none\""));
        assertEquals(List.of("admin"), search(ALL + ",\"projectKeys\":[\"OPS\"]"));
        assertEquals(List.of("carol", "frank", "user"), search(ALL + ",\"projectKeys\":[\"DEV\"]"));
        // A blank project key filters nothing.
        assertEquals(6, search(ALL + ",\"projectKeys\":[\"\"]").size());
    }

    @Test
    public void searchFiltersByDaysSinceLastLogin() throws Exception {
        assertEquals(List.of("dave"), search(ALL + ",\"daysSinceLastLogin\":\"0\""));
        // 30d and a plain 30 give the same list, so a bare number is read as days; 1w lets user
        // through too, and text that is no duration, such as soon, filters nothing.
        assertEquals(List.of("carol", "erin", "frank"), search(ALL + ",\"daysSinceLastLogin\":\"30d\""));
        assertEquals(List.of("carol", "erin", "frank"), search(ALL + ",\"daysSinceLastLogin\":\"30\""));
        assertEquals(List.of("carol", "erin", "frank", "user"), search(ALL + ",\"daysSinceLastLogin\":\"1w\""));
        assertEquals(6, search(ALL + ",\"daysSinceLastLogin\":\"soon\"").size());
    }

    @Test
    public void searchSortsAndSlices() throws Exception {
        // Sorting by full name puts user second, though its username sorts last.
        assertEquals(List.of("admin", "user", "carol", "dave", "erin", "frank"), search(BOTH + ",\"sortProperty\":\"fullName\",\"ascending\":true"));
        assertEquals(List.of("user", "frank", "erin", "dave", "carol", "admin"), search(BOTH + ",\"sortProperty\":\"username\",\"ascending\":false"));
        // Ascending by active puts the inactive carol first, then admin; only two are asked for.
        assertEquals(List.of("carol", "admin"), search(ALL + ",\"sortProperty\":\"active\",\"offSet\":0,\"pageSize\":2"));
        // offSet counts users, not pages: from index 1 of admin, carol, dave, erin, frank, user
        // come carol and dave.
        assertEquals(List.of("carol", "dave"), search(ALL + ",\"offSet\":1,\"pageSize\":2"));
        // A page reaching past the end is cut short: from index 3 only three users remain.
        assertEquals(List.of("erin", "frank", "user"), search(ALL + ",\"offSet\":3,\"pageSize\":6"));
        assertEquals(List.of("frank", "user"), search(ALL + ",\"offSet\":4,\"pageSize\":10"));
        // An offset past the last user still answers 200, and totalSize counts all matches, not
        // the page.
        JsonObject past = json(send("POST", REST + "/searchuser", "admin", "{" + ALL + ",\"offSet\":9,\"pageSize\":10}"));
        assertEquals(6, past.get("totalSize").getAsInt());
    }

    @Test
    public void usersAndGroupsAreCounted() throws Exception {
        assertEquals("{\"size\":6}", text(send("GET", REST + "/users/count", "admin", null)));
        assertEquals("{\"size\":5}", text(send("GET", REST + "/users/group/count", "admin", null)));
        // Counting needs an administrator as well.
        assertEquals(401, send("GET", REST + "/users/count", "user", null).statusCode());
    }

    @Test
    public void findAndExportsAnswerNoUsersWithoutAValidLicence() throws Exception {
        // Without a valid licence find still answers 200, but with an error message and an empty
        // users list.
        JsonObject answer = json(send("POST", REST + "/users/find?pageNumber=0&pageSize=10", "admin", "{" + ALL + "}"));
        assertEquals("The licence of this app is missing or invalid.", answer.get("errorMessage").getAsString());
        assertEquals(0, answer.getAsJsonArray("users").size());
        // The CSV export is posted as form data asking for active users, yet admin, an active
        // user, is absent.
        String csv = text(send("POST", "/plugins/servlet/userexport/exportcsv", "admin", "userexport_activeUsers=true&userexport_projectKeys="));
        // Trimming drops the trailing line break, so a single line means the header alone.
        assertEquals(1, csv.trim().split("\r\n").length);
        assertFalse(csv.contains("admin"));
    }
}

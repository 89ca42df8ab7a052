/*
 * Runs the user deactivation app end to end against a host started from a temporary JSON data file
 * that declares no SMTP server and seven users whose last logins lie 0 to 300 days back, one with
 * none. The licence supplier handed to the host reads the static licensed flag on every call, so
 * each test sets that flag before its first request. User states are read back through the user
 * export search, the mail log shows what was sent, and cleanUp cancels the schedules and removes
 * the file.
 */
package com.valnelia.jira.app.userdeactivation;

import static com.valnelia.jira.app.userdeactivation.UserDeactivationHostTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.util.Option;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.valnelia.jira.app.HostTestSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * User Deactivation over a data file without a mail server. The test's licence manager is valid only while a test
 * says so: the others see the host as shipped, without a licence. The data-changing tests exclude each other's users.
 */
public class UserDeactivationWithoutMailTest extends HostTestSupport {
    private static final String CONFIG = "/rest/userdeactivation/1.0/config";
    /**
     * Volatile so a value set on the test thread is seen by whichever thread the host uses to call
     * the licence supplier.
     */
    private static volatile boolean licensed;
    private static MailLog mail;
    private static Path data;

    @BeforeClass
    public static void start() throws Exception {
        // Written before startHost because the host is started from this file.
        data = Files.createTempFile("userdeactivation", ".json");
        // Ages since last login: admin 0, user 1, ann 190, gone, idle and vip 300, never none; vip
        // is in team-d, team-x and vip, so both data-changing tests exclude it.
        Files.writeString(data, "{\"smtpMailServer\": false, \"groups\": [\"jira-administrators\"],"
                + "\"globalPermissions\": {\"ADMINISTER\": [\"jira-administrators\"], \"SYSTEM_ADMIN\": [\"jira-administrators\"]},"
                + "\"users\": [" + String.join(",", user("admin", 0, "jira-administrators"), user("user", 1, "team-m"),
                user("ann", 190, "team-m"), user("gone", 300, "team-x"), user("idle", 300, "team-d"), user("never", null, "team-d"),
                user("vip", 300, "team-d", "team-x", "vip")) + "]}");
        // Fetched once; the lambda answers its licence while licensed is true and Option.none()
        // otherwise, so flipping the flag changes what the host sees without restarting it.
        PluginLicenseManager valid = validLicense();
        startHost(data, () -> licensed ? valid.getLicense() : Option.none());
        // Collects the emails the host sends; the disable test reads it and cleanUp detaches it.
        mail = MailLog.attach();
    }

    private static String user(String name, Integer lastLoginDaysAgo, String... groups) {
        return "{\"name\": \"" + name + "\", \"email\": \"" + name + "@example.com\", \"password\": \"" + name
                + "\", \"groups\": [\"" + String.join("\", \"", groups) + "\"]"
                + (lastLoginDaysAgo == null ? "" : ", \"loginCount\": 1, \"lastLoginDaysAgo\": " + lastLoginDaysAgo) + "}";
    }

    /** Cancels every schedule: the schedules outlive this host. */
    @AfterClass
    public static void cleanUp() throws Exception {
        // Needed because without a licence the config endpoints answer 403, as the first test
        // shows, which would end the loop before anything is cancelled.
        licensed = true;
        // The loop stops at the first answer other than 200, however many schedules the tests left
        // behind.
        while (send("POST", CONFIG + "/schedule", "admin", "0").statusCode() == 200) {
            // cancelled one more
        }
        mail.detach();
        Files.deleteIfExists(data);
    }

    /** Each user's name and whether they are active. */
    private static Map<String, Boolean> users() throws Exception {
        // Asks for both active and inactive users, so a deleted user is simply absent from the map
        // and get gives null for it.
        Map<String, Boolean> users = new HashMap<>();
        String found = text(send("POST", "/rest/userexport/1.0/searchuser", "admin",
                "{\"searchString\":\"\",\"activeUsers\":true,\"inActiveUsers\":true,\"daysSinceLastLogin\":\"-1\"}"));
        for (JsonElement user : JsonParser.parseString(found).getAsJsonObject().getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("name").getAsString(), user.getAsJsonObject().get("active").getAsBoolean());
        }
        return users;
    }

    @Test
    public void withoutALicenceThePageWarnsAndTheRestModuleRefuses() throws Exception {
        // Set first because the flag is static and another test may have left it true.
        licensed = false;
        String page = text(send("GET", "/plugins/servlet/userdeactivation/admin", "admin", null));
        assertTrue(page, page.contains("The licence of this app is missing or invalid."));
        assertTrue(page, page.contains("No mail server is configured"));
        // The non-admin gets 401 here, while each admin call below gets 403 with the licence
        // message.
        assertEquals(401, send("GET", CONFIG, "user", null).statusCode());
        // Each row is method, path suffix and body: reading, saving and scheduling are all refused
        // the same way.
        for (String[] call : new String[][] {{"GET", "", null}, {"POST", "", "{\"daysOfInactivityTillDeactivation\":1}"}, {"POST", "/schedule", "0"}}) {
            var refused = send(call[0], CONFIG + call[1], "admin", call[2]);
            assertEquals(call[0] + call[1], 403, refused.statusCode());
            assertEquals("{\"message\":\"License is missing or invalid.\"}", text(refused));
        }
    }

    @Test
    public void disablesTheInactiveButNotTheExcludedAndSendsNoEmail() throws Exception {
        licensed = true;
        // ann is due for the email (200 - 10 days); idle is due for deactivation; never (who never logged in) is not
        assertEquals(200, send("POST", CONFIG, "admin", "{\"daysOfInactivityTillDeactivation\":200,\"daysBeforeEmail\":10,"
                + "\"deactivationMode\":\"Disable\",\"groupsToExclude\":[\"team-x\",\"vip\",\"\"]}").statusCode());
        // the task goes through the users in name order: ann before idle
        await("idle disabled", () -> !users().get("idle"));
        // Taken after the wait; since ann comes before idle, she has been handled by now, so the
        // empty mail log below shows that no email went out although she was due one.
        Map<String, Boolean> users = users();
        // gone and vip are kept by their excluded groups, ann at 190 days is under the 200-day
        // limit, admin logged in 0 days ago and never has no login, so all five stay active.
        assertTrue(users.get("vip") && users.get("gone") && users.get("ann") && users.get("admin") && users.get("never"));
        assertTrue(mail.emails.toString(), mail.emails.isEmpty());
    }

    @Test
    public void deletesTheInactiveButNotTheExcluded() throws Exception {
        licensed = true;
        // Of the three users at 300 days, idle and vip are kept through team-d and vip, leaving
        // gone as the only one deleted.
        assertEquals(200, send("POST", CONFIG, "admin", "{\"daysOfInactivityTillDeactivation\":200,\"daysBeforeEmail\":-1,"
                + "\"deactivationMode\":\"Delete\",\"groupsToExclude\":[\"team-d\",\"vip\"]}").statusCode());
        await("gone deleted", () -> !users().containsKey("gone"));
        // Seven users in the data file minus gone leave six.
        assertEquals(6, users().size());
    }
}

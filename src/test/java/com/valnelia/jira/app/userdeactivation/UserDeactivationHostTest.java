/*
 * Runs User Deactivation with a valid licence over a copy of the test data with the user "amy"
 * inserted at the head of the user list. Tests save schedules through the config resource, wait
 * for the task's reminder emails as captured by MailLog, and cancel schedules through
 * config/schedule. Each save appends an entry to the parallel lists of the config answer, and a
 * cancel removes the first entry; cancelAll after each test clears both the schedules and the
 * recorded mails.
 */
package com.valnelia.jira.app.userdeactivation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valnelia.jira.app.HostTestSupport;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * User Deactivation, licensed, over test-data.json (a mail server is configured) and "amy", who has no email address
 * and last logged in 100 days ago; each test leaves nothing scheduled.
 */
public class UserDeactivationHostTest extends HostTestSupport {
    private static final String CONFIG = "/rest/userdeactivation/1.0/config";
    private static MailLog mail;
    private static Path data;

    @BeforeClass
    public static void start() throws Exception {
        data = Files.createTempFile("userdeactivation", ".json");
        // The replace splices amy's record right after the opening bracket of the users array, so
        // the data file must hold that exact text, single space included.
        Files.writeString(data, Files.readString(Paths.get("src/test/resources/test-data.json")).replace("\"users\": [",
                "\"users\": [{\"name\": \"amy\", \"email\": \"\", \"password\": \"amy\", \"groups\": [], \"loginCount\": 1, \"lastLoginDaysAgo\": 100},"));
        startHost(data, validLicense());
        // The appender is attached after the host starts, so mail sent earlier is not recorded.
        mail = MailLog.attach();
    }

    @AfterClass
    public static void detach() throws Exception {
        mail.detach();
        // This copy is deleted here rather than left to JVM exit.
        Files.deleteIfExists(data);
    }

    /** Cancels every schedule, so the next test starts with none stored. */
    @After
    public void cancelAll() throws Exception {
        // Each 200 means one schedule was cancelled and a 400 means none was left; the bound of 20
        // stops the loop if cancels never fail.
        for (int i = 0; i < 20 && send("POST", CONFIG + "/schedule", "admin", "0").statusCode() == 200; i++) {
            // cancelled one more
        }
        // Clearing the mails makes the next test's await wait for its own email.
        mail.emails.clear();
    }

    /**
     * Polls every 50 ms and fails once 5 seconds pass without the condition holding, since the
     * email arrives after the save has answered.
     */
    static void await(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; !done.call(); Thread.sleep(50)) {
            assertTrue("Timed out waiting: " + what, System.currentTimeMillis() < end);
        }
    }

    @Test
    public void adminPageTellsOfTheMailServerAndAValidLicence() throws Exception {
        String page = text(send("GET", "/plugins/servlet/userdeactivation/admin", "admin", null));
        assertTrue(page, page.contains("A mail server is configured"));
        assertFalse(page, page.contains("licence of this app is missing"));
    }

    @Test
    public void savedEntriesAreAppendedAndShown() throws Exception {
        assertEquals(401, send("GET", CONFIG, "user", null).statusCode());
        assertEquals(401, send("POST", CONFIG, "user", "{\"daysOfInactivityTillDeactivation\":1}").statusCode());

        // The empty string in groupsToExclude is dropped: the answer lists only "vip".
        HttpResponse<byte[]> saved = send("POST", CONFIG, "admin",
                "{\"daysOfInactivityTillDeactivation\":100000,\"daysBeforeEmail\":-1,\"deactivationMode\":\"Disable\",\"groupsToExclude\":[\"vip\",\"\"]}");
        assertEquals(200, saved.statusCode());
        assertEquals(200, send("POST", CONFIG, "admin",
                "{\"daysOfInactivityTillDeactivation\":100001,\"daysBeforeEmail\":7,\"deactivationMode\":\"Delete\",\"groupsToExclude\":[]}").statusCode());
        // Entries are listed in save order as parallel arrays, index 0 holding the first save's
        // values.
        assertEquals("{\"daysOfInactivity\":[100000,100001],\"daysTillEmail\":[-1,7],\"deactivationMode\":[\"Disable\",\"Delete\"],"
                + "\"exclusionGroups\":[[\"vip\"],[]]}", text(send("GET", CONFIG, "admin", null)));
    }

    @Test
    public void theTaskEmailsAUserDueForDeactivationEvenWithoutGroupsToExclude() throws Exception {
        // "user" last logged in 10 days ago: 100000 - 99990 days of inactivity is the day to email; no one reaches 100000
        assertEquals(200, send("POST", CONFIG, "admin",
                "{\"daysOfInactivityTillDeactivation\":100000,\"daysBeforeEmail\":99990,\"deactivationMode\":\"Disable\"}").statusCode());
        await("the reminder email", () -> !mail.emails.isEmpty());
        assertEquals("Email to=bob@example.com subject=Your account is about to be disabled from http://localhost:2990/jira"
                + " body=This is a reminder that your account will be disabled from http://localhost:2990/jira due to inactivity."
                + " You have 99990 days to login before your account will be disabled.", mail.emails.get(0));
        // Exactly one reminder: no other user is on the reminder day and no one reaches
        // deactivation.
        assertEquals(1, mail.emails.size());
        // A save without groupsToExclude is stored with an empty list.
        assertTrue(text(send("GET", CONFIG, "admin", null)).contains("\"exclusionGroups\":[[]]"));
    }

    @Test
    public void cancellingAScheduleRemovesItsEntries() throws Exception {
        // With nothing stored a cancel answers 400, and a non-admin gets 401.
        assertEquals(400, send("POST", CONFIG + "/schedule", "admin", "0").statusCode());
        assertEquals(401, send("POST", CONFIG + "/schedule", "user", "0").statusCode());
        send("POST", CONFIG, "admin", "{\"daysOfInactivityTillDeactivation\":100000,\"daysBeforeEmail\":-1,\"deactivationMode\":\"Disable\",\"groupsToExclude\":[\"vip\"]}");
        send("POST", CONFIG, "admin", "{\"daysOfInactivityTillDeactivation\":100001,\"daysBeforeEmail\":-1,\"deactivationMode\":\"Delete\",\"groupsToExclude\":[]}");

        HttpResponse<byte[]> cancelled = send("POST", CONFIG + "/schedule", "admin", "0");
        assertEquals(200, cancelled.statusCode());
        String left = "{\"daysOfInactivity\":[100001],\"daysTillEmail\":[-1],\"deactivationMode\":[\"Delete\"],\"exclusionGroups\":[[]]}";
        // The cancel answers with the remaining config, and a later GET agrees.
        assertEquals(left, text(cancelled));
        assertEquals(left, text(send("GET", CONFIG, "admin", null)));
        assertEquals(200, send("POST", CONFIG + "/schedule", "admin", "0").statusCode());
        // The previous cancel emptied the list, so this one has nothing to cancel.
        assertEquals(400, send("POST", CONFIG + "/schedule", "admin", "0").statusCode());
        assertTrue(text(send("GET", CONFIG, "admin", null)).startsWith("{\"daysOfInactivity\":[],"));
    }

    @Test
    public void aUserWhoNeverLoggedInIsNotDisabled() throws Exception {
        // "dave" never logged in; "user", after him in name order, is due for the email (10000 - 9990 days)
        assertEquals(200, send("POST", CONFIG, "admin",
                "{\"daysOfInactivityTillDeactivation\":10000,\"daysBeforeEmail\":9990,\"deactivationMode\":\"Disable\"}").statusCode());
        await("the reminder email", () -> !mail.emails.isEmpty());
        // The search covers active users only, so finding dave shows the run left him active.
        assertTrue(text(send("POST", "/rest/userexport/1.0/searchuser", "admin",
                "{\"searchString\":\"dave\",\"activeUsers\":true,\"daysSinceLastLogin\":\"-1\"}")).contains("\"name\":\"dave\""));
    }

    @Test
    public void aFailedEmailDoesNotStopTheRun() throws Exception {
        // "amy" (no email address) and "carol", after her in name order, are due for the email (100300 - 100200 days)
        assertEquals(200, send("POST", CONFIG, "admin",
                "{\"daysOfInactivityTillDeactivation\":100300,\"daysBeforeEmail\":100200,\"deactivationMode\":\"Disable\"}").statusCode());
        await("carol's reminder email", () -> !mail.emails.isEmpty());
        // Only the first recorded mail is checked: amy, before carol in name order, yields no mail
        // line, yet carol's email still goes out.
        assertTrue(mail.emails.get(0), mail.emails.get(0).startsWith("Email to=carol@corp.example.org "));
    }
}

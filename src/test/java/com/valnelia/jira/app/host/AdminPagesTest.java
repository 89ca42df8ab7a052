/*
 * Visits the four admin pages as admin, as a non-admin and anonymously on a host whose licence is
 * refused, and calls one resource of each REST module. An admin gets 200 with the signed-in
 * notice; a non-admin is redirected to the dashboard and an anonymous visitor to the login page,
 * the two redirects ServletUtil makes.
 */
package com.valnelia.jira.app.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valnelia.jira.app.HostTestSupport;
import jirastandin.InMemoryJira;

import java.net.http.HttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;

/** The host as shipped: each admin page renders for an admin and sends others away; each REST module answers. */
public class AdminPagesTest extends HostTestSupport {
    private static final String[] PAGES = {"/userexport/admin", "/groupexport/admin", "/groupexport/useradmin", "/userdeactivation/admin"};

    @BeforeClass
    public static void start() throws Exception {
        startHost(new InMemoryJira.UnlicensedPluginLicenseManager());
    }

    @Test
    public void adminPagesRenderForAnAdminOnly() throws Exception {
        for (String page : PAGES) {
            HttpResponse<byte[]> admin = send("GET", "/plugins/servlet" + page, "admin", null);
            assertEquals(page, 200, admin.statusCode());
            assertTrue(page, text(admin).contains("Signed in as admin"));

            HttpResponse<byte[]> user = send("GET", "/plugins/servlet" + page, "user", null);
            // HostTestSupport's client never follows redirects, so the 302 and its Location header
            // stay readable.
            assertEquals(page, 302, user.statusCode());
            assertTrue(page, user.headers().firstValue("Location").get().endsWith("/jira/secure/Dashboard.jspa"));

            HttpResponse<byte[]> anonymous = send("GET", "/plugins/servlet" + page, null, null);
            assertEquals(page, 302, anonymous.statusCode());
            // The login redirect carries the requested page as os_destination.
            assertTrue(page, anonymous.headers().firstValue("Location").get().contains("/login.jsp?os_destination="));
        }
    }

    @Test
    public void restModulesAnswer() throws Exception {
        assertEquals(200, send("GET", "/rest/userexport/1.0/license", "admin", null).statusCode());
        assertEquals(401, send("POST", "/rest/groupexport/1.0/search", "user", "{\"searchString\":\"\"}").statusCode());
        assertEquals(401, send("GET", "/rest/userdeactivation/1.0/config", "user", null).statusCode());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // send repeats the name as password, so this sends user "admin" with the password
        // "wrong:admin:wrong".
        assertEquals(401, send("GET", "/plugins/servlet/userexport/admin", "admin:wrong", null).statusCode());
    }
}

package com.valnelia.jira.app;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;
import jirastandin.host.JiraHost;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;

import org.junit.AfterClass;

/** Starts the stand-in Jira host with the plug-in on a free port, over src/test/resources/test-data.json. */
public abstract class HostTestSupport {
    protected static JiraHost host;
    /**
     * Redirects are never followed, so tests can assert on a 302 status and its Location header.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build();

    protected static void startHost(PluginLicenseManager pluginLicenseManager) throws Exception {
        startHost(Paths.get("src/test/resources/test-data.json"), pluginLicenseManager);
    }

    protected static void startHost(Path dataFile, PluginLicenseManager pluginLicenseManager) throws Exception {
        // Port 0 takes any free port; send() reads the port actually bound from host.getPort().
        host = JiraHost.start(0, dataFile, pluginLicenseManager);
    }

    /** A licence manager holding a valid licence: tests begin behind the licence check with it. */
    protected static PluginLicenseManager validLicense() {
        PluginLicense license = new PluginLicense() {
            @Override
            public boolean isValid() {
                return true;
            }

            @Override
            public boolean isEvaluation() {
                return false;
            }
        };
        return () -> Option.some(license);
    }

    @AfterClass
    public static void stopHost() throws Exception {
        // Runs once after each test class; every subclass starts its own host in its @BeforeClass.
        host.stop();
    }

    /** Sends a request as the given user (null: anonymous); a body is sent as JSON, or as a form when it holds '=' and starts with neither '{' nor '['. */
    protected static HttpResponse<byte[]> send(String method, String path, String user, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + host.getPort() + "/jira" + path));
        if (user != null) {
            // The password is the user name again, as in the test data. A name holding ':' shifts
            // the split: "admin:wrong" sends user "admin" with password "wrong:admin:wrong".
            String credentials = user + ":" + user;
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        if (body != null) {
            // "a=b&c=d" goes as a form, "{...}" or "[...]" as JSON, and a bare "0" (no '=') as
            // JSON too.
            boolean form = body.contains("=") && !body.startsWith("{") && !body.startsWith("[");
            request.header("Content-Type", form ? "application/x-www-form-urlencoded" : "application/json");
        }
        // A null body sends no content and no Content-Type header.
        request.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    protected static String text(HttpResponse<byte[]> response) {
        return new String(response.body(), StandardCharsets.UTF_8);
    }
}

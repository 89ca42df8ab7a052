// Part of the stand-in for Jira: the address of Jira's login page.
package jirastandin;

import com.atlassian.sal.api.auth.LoginUriProvider;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class InMemoryLoginUriProvider implements LoginUriProvider {
    private final Model model;

    InMemoryLoginUriProvider(Model model) {
        this.model = model;
    }

    /** {@code <baseUrl>/login.jsp?os_destination=<returnUri, URL-encoded>}. */
    @Override
    public URI getLoginUri(URI returnUri) {
        return URI.create(model.baseUrl + "/login.jsp?os_destination="
                + URLEncoder.encode(String.valueOf(returnUri), StandardCharsets.UTF_8));
    }
}

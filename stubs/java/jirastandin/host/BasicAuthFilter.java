// Part of the stand-in for Jira: a plain stand-in for Jira's sign-in, HTTP Basic against the users of the data file.
package jirastandin.host;

import jirastandin.InMemoryJira;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Signs the request's user in for the length of the request; wrong credentials are refused with 401. */
class BasicAuthFilter implements Filter {
    private final InMemoryJira jira;

    BasicAuthFilter(InMemoryJira jira) {
        this.jira = jira;
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // Jira's encoding filter makes UTF-8 every response's charset, which a later content type without one keeps
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        String header = ((HttpServletRequest) request).getHeader("Authorization");
        String user = null;
        if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) {
            String[] credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            if (credentials.length < 2 || !jira.authenticate(credentials[0], credentials[1])) {
                challenge((HttpServletResponse) response);
                return;
            }
            user = credentials[0];
        }
        InMemoryJira.setCurrentUser(user);
        try {
            chain.doFilter(request, response);
        } finally {
            InMemoryJira.setCurrentUser(null);
        }
    }

    static void challenge(HttpServletResponse response) throws IOException {
        response.setHeader("WWW-Authenticate", "Basic realm=\"Jira\"");
        response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
    }

    @Override
    public void init(FilterConfig filterConfig) {
    }

    @Override
    public void destroy() {
    }
}

package com.valnelia.jira.app.groupexportforjira.servlets;

import com.atlassian.sal.api.auth.LoginUriProvider;

import java.io.IOException;
import java.net.URI;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Redirects shared by the admin servlets.
 */
public class ServletUtil {

    private ServletUtil() {
    }

    /**
     * Redirects to the login page, which returns to the requested page (including its query string) after login.
     */
    public static void redirectToLogin(LoginUriProvider loginUriProvider, HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.sendRedirect(loginUriProvider.getLoginUri(getUri(request)).toASCIIString());
    }

    /**
     * Redirects to the Jira dashboard.
     */
    public static void redirectToDashboard(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.sendRedirect(request.getContextPath() + "/secure/Dashboard.jspa");
    }

    private static URI getUri(HttpServletRequest request) {
        StringBuffer builder = request.getRequestURL();
        if (request.getQueryString() != null) {
            builder.append("?");
            builder.append(request.getQueryString());
        }
        return URI.create(builder.toString());
    }
}

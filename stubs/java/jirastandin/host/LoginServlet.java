// Part of the stand-in for Jira: its login page and dashboard, no more than a browser needs to sign in and be sent on.
package jirastandin.host;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Asks an anonymous browser for its credentials, then sends it to os_destination; otherwise shows who is signed in. */
class LoginServlet extends HttpServlet {
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        if (request.getHeader("Authorization") == null) {
            BasicAuthFilter.challenge(response);
            return;
        }
        String destination = request.getParameter("os_destination");
        if (destination != null && request.getServletPath().equals("/login.jsp")) {
            response.sendRedirect(destination);
            return;
        }
        response.setContentType("text/html;charset=utf-8");
        response.getWriter().write("<!DOCTYPE html><html><body><h1>Jira dashboard</h1><p>Signed in.</p></body></html>");
    }
}

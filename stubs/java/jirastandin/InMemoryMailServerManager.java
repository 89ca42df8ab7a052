// Part of the stand-in for Jira: the outgoing mail server, which writes each email to the log.
package jirastandin;

import com.atlassian.jira.mail.Email;
import com.atlassian.mail.MailException;
import com.atlassian.mail.server.MailServerManager;
import com.atlassian.mail.server.SMTPMailServer;
import org.apache.log4j.Logger;

import java.util.Collections;
import java.util.List;

public final class InMemoryMailServerManager implements MailServerManager {
    private final List<SMTPMailServer> servers;

    InMemoryMailServerManager(Model model) {
        servers = model.smtpMailServer ? List.of(new LoggingMailServer()) : Collections.emptyList();
    }

    /** One server when the data file has "smtpMailServer": true, else none. */
    @Override
    public List<SMTPMailServer> getSmtpMailServers() {
        return servers;
    }

    /** Sends by writing the email as one INFO line to the logger "jirastandin.mail". */
    static final class LoggingMailServer implements SMTPMailServer {
        private static final Logger MAIL = Logger.getLogger("jirastandin.mail");

        @Override
        public void send(Email email) throws MailException {
            if (email.getTo() == null || email.getTo().isBlank()) {
                throw new MailException("The email has no recipient");
            }
            MAIL.info("Email to=" + oneLine(email.getTo()) + " subject=" + oneLine(email.getSubject())
                    + " body=" + oneLine(email.getBody()));
        }

        private static String oneLine(String text) {
            return text == null ? "" : text.replace("\r", "\\r").replace("\n", "\\n");
        }
    }
}

/*
 * Fetches Jira's configured SMTP mail servers and returns the first one in the list, or null when
 * none exists.
 */
package com.valnelia.jira.app.userdeactivation.util;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.mail.server.MailServerManager;
import com.atlassian.mail.server.SMTPMailServer;

import java.util.List;

public class MailServerUtil
{

    private MailServerUtil(){
        // Blocks instantiation; only the static lookup is meant to be used.
        throw new IllegalStateException("Utility class");
    }
    public static SMTPMailServer getMailServer(){
        MailServerManager mailServerManager = ComponentAccessor.getMailServerManager();
        List<SMTPMailServer> mailServers = mailServerManager.getSmtpMailServers();
        // Callers must handle a null result.
        if(mailServers.size() != 0){
            return mailServers.get(0);
        }else{
            return null;
        }
    }

}

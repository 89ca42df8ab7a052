/*
 * A log4j appender that keeps the rendered message of each event logged to "jirastandin.mail", so
 * tests can read sent mail as text; attach registers a new instance on that logger and detach
 * removes it.
 */
package com.valnelia.jira.app.userdeactivation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/** Keeps the lines the stand-in's mail server writes to the logger "jirastandin.mail". */
final class MailLog extends AppenderSkeleton {
    /**
     * The list takes appends from another thread while a test reads or clears it.
     */
    final List<String> emails = new CopyOnWriteArrayList<>();

    static MailLog attach() {
        MailLog log = new MailLog();
        Logger.getLogger("jirastandin.mail").addAppender(log);
        return log;
    }

    void detach() {
        Logger.getLogger("jirastandin.mail").removeAppender(this);
    }

    @Override
    protected void append(LoggingEvent event) {
        emails.add(event.getRenderedMessage());
    }

    @Override
    public void close() {
    }

    @Override
    public boolean requiresLayout() {
        // No layout is needed because the message is taken already rendered.
        return false;
    }
}

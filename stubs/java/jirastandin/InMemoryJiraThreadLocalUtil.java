// Part of the stand-in for Jira: the thread set-up around background work, which has nothing to do here.
package jirastandin;

import com.atlassian.jira.util.thread.JiraThreadLocalUtil;
import org.apache.log4j.Logger;

public final class InMemoryJiraThreadLocalUtil implements JiraThreadLocalUtil {

    @Override
    public void preCall() {
    }

    @Override
    public void postCall(Logger log) {
    }
}

/*
 * Scans every user returned by a single large search, looks up each user's last login, and either
 * emails a reminder or disables or deletes the account according to the newest stored deactivation
 * settings. The search object is prepared once in the constructor and reused by every call to run.
 * For each user, run first refreshes login data through applyUserLoginDetails and only then reads
 * the last login time. Reminders need a configured mail server, while disabling or deleting goes
 * through JiraUserService whether or not mail is available.
 */
package com.valnelia.jira.app.userdeactivation.scheduled;

import com.atlassian.extras.common.log.Logger;
import com.atlassian.jira.bc.security.login.LoginInfo;
import com.atlassian.jira.bc.security.login.LoginService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.mail.Email;
import com.atlassian.mail.MailException;
import com.atlassian.mail.server.SMTPMailServer;
import com.valnelia.jira.app.commons.model.persistence.UserdeactivationConfigurationPersistence;
import com.valnelia.jira.app.userdeactivation.util.MailServerUtil;
import com.valnelia.jira.app.userexport.api.JiraUserService;
import com.valnelia.jira.app.userexport.model.JiraUserObject;
import com.valnelia.jira.app.userexport.model.JiraUserSearchObject;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class UserDeactivationScheduledTask implements Runnable
{

    private static final Logger.Log LOGGER = Logger.getInstance(UserDeactivationScheduledTask.class);
    /**
     * Instance-level formatter used only by applyUserLoginDetails to show the last login as
     * year-month-day hours:minutes.
     */
    private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private final JiraUserService jiraUserService;
    private final LoginService loginService;
    /**
     * Filled in by setUpJiraSearchObject from the constructor and shared by every call to run;
     * nothing in this class changes it afterwards.
     */
    private JiraUserSearchObject jiraUserSearchObject = new JiraUserSearchObject();
    private final UserdeactivationConfigurationPersistence userdeactivationConfigurationPersistence;

    /**
     * Requests both active and inactive users with no text, group or application filter, starting
     * at offset 0 with a page size of 100000, so one search returns the whole user list up to that
     * size.
     */
    private void setUpJiraSearchObject()
    {
        jiraUserSearchObject.setActiveUsers(true);
        jiraUserSearchObject.setSearchString("");
        jiraUserSearchObject.setInActiveUsers(true);
        jiraUserSearchObject.setUserFilterEnabled(false);
        jiraUserSearchObject.setGroup("");
        jiraUserSearchObject.setApplication("");
        jiraUserSearchObject.setOffSet(0);
        jiraUserSearchObject.setAscending(false);
        jiraUserSearchObject.setPageSize(100000);
        jiraUserSearchObject.setDaysSinceLastLogin("-1");
    }

    @Inject
    public UserDeactivationScheduledTask(JiraUserService jiraUserService,
                                         LoginService loginService,
                                         UserdeactivationConfigurationPersistence userdeactivationConfigurationPersistence)
    {
        this.jiraUserService = jiraUserService;
        this.loginService = loginService;
        this.userdeactivationConfigurationPersistence = userdeactivationConfigurationPersistence;
        setUpJiraSearchObject();
    }

    @Override
    public void run()
    {
        // Offset 0 and page size 100000 are passed again here, matching the values already stored
        // on the search object.
        List<JiraUserObject> result = jiraUserService.findUsers(jiraUserSearchObject,
                0,
                100000,
                false).getUserObjects();
        Date now = new Date();
        String baseUrl = ComponentAccessor.getApplicationProperties().getString("jira.baseurl");
        SMTPMailServer mailServer = MailServerUtil.getMailServer();
        // Only the last entry of each stored configuration list is used, and every list is read at
        // this same index, so the lists must stay aligned; with an empty mode list the index is
        // -1.
        int configIndex = userdeactivationConfigurationPersistence.getDeactivationMode().size() - 1;
        for (int i = 0; i < result.size(); i++)
        {
            // Turns the stored mode into the word used in emails, e.g. Disable becomes disabled
            // and Delete becomes deleted.
            String deactivationMode = userdeactivationConfigurationPersistence.getDeactivationMode().get(configIndex).toLowerCase()
                    + "d";
            // Must run before the login time is read, because this is where the login time is
            // replaced with the value from the login service.
            applyUserLoginDetails(result.get(i));

            final Long time = result.get(i).getLastLoginTime();
            // Users with no recorded login, whose null time handleLong turns into 0, are skipped,
            // so they are never reminded or deactivated.
            if (time == 0)
            {
                continue;
            }
            final Date lastLogin = new Date(time);

            final long difference = now.getTime() - lastLogin.getTime();
            // The conversion truncates, so 83 days and 20 hours counts as 83.
            final long days = TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);
            // A reminder goes out only on the exact day equal to the threshold minus
            // daysBeforeEmail; with 90 and 7 that is day 83. A daysBeforeEmail of -1 turns
            // reminders off, and a user who shares any group with the exclude list gets nothing.
            if (userdeactivationConfigurationPersistence.getDaysBeforeEmail().get(configIndex) != -1 && (userdeactivationConfigurationPersistence.getDaysOfInactivityTillDeactivation().get(configIndex)
                    - (days + userdeactivationConfigurationPersistence.getDaysBeforeEmail().get(configIndex)) == 0)
                    && (Collections.disjoint(result.get(i).getGroups(), userdeactivationConfigurationPersistence.getGroupsToExclude().get(configIndex))))
            {
                // Without a mail server the reminder is skipped and nothing is logged.
                if (mailServer != null)
                {
                    final Email email = new Email(result.get(i).getEmail());
                    email.setSubject("Your account is about to be " + deactivationMode + " from " + baseUrl);
                    email.setBody("This is a reminder that your account will be " + deactivationMode + " from " + baseUrl + " due to inactivity. You have " + userdeactivationConfigurationPersistence.getDaysBeforeEmail().get(configIndex) + " days to login before your account will be " + deactivationMode + ".");
                    try
                    {
                        mailServer.send(email);
                    }
                    catch (MailException e)
                    {
                        // A send failure is logged and the loop moves on to the next user.
                        LOGGER.error("Failed to send the reminder email to " + result.get(i).getUsername(), e);
                    }
                }
            }
            else if (userdeactivationConfigurationPersistence.getDaysOfInactivityTillDeactivation().get(configIndex) - days <= 0 && (Collections.disjoint(result.get(i).getGroups(), userdeactivationConfigurationPersistence.getGroupsToExclude().get(configIndex))))
            {
                // This branch runs once inactivity reaches the threshold (day 90 or later with a
                // threshold of 90) for users outside the excluded groups. Only the exact value
                // Disable disables the account; any other mode deletes it.
                if(userdeactivationConfigurationPersistence.getDeactivationMode().get(configIndex).equals("Disable")){
                    jiraUserService.disableUser(result.get(i).getUsername());
                }else{
                    jiraUserService.deleteUser(result.get(i).getUsername());
                }
            }
        }
    }

    /**
     * Copies the login count and last login time from the login service into the user object,
     * turning nulls into 0, and sets a readable lastLogin text; if the service returns no info,
     * the object is left as it was.
     */
    private void applyUserLoginDetails(final JiraUserObject jiraUserObject)
    {
        final LoginInfo loginInfo = loginService.getLoginInfo(jiraUserObject.getUsername());

        if (loginInfo != null)
        {
            jiraUserObject.setLoginCount(handleLong(loginInfo.getLoginCount()));

            final Long lastLoginTime = loginInfo.getLastLoginTime();

            jiraUserObject.setLastLoginTime(handleLong(lastLoginTime));

            if (lastLoginTime != null && lastLoginTime > 0)
            {
                Date date = new Date(lastLoginTime);
                String dateStr = DATE_FORMAT.format(date);
                jiraUserObject.setLastLogin(dateStr);
            }
            else
            {
                jiraUserObject.setLastLogin("Never logged in");
            }
        }
    }

    /**
     * Maps null to 0 so callers can compare and unbox without a null check.
     */
    private Long handleLong(final Long value)
    {
        return value != null ? value : 0L;
    }
}

/*
 * Turns lists of group schemes and application role objects into lists of their names for export.
 * Both methods work the same way: null or empty input gives an immutable empty list, and anything
 * else gives a new list of each element's getName() in input order.
 */
package com.valnelia.jira.app.groupexportforjira.util;

import com.valnelia.jira.app.groupexportforjira.model.JiraGroupApplicationRoleObject;
import com.valnelia.jira.app.groupexportforjira.model.JiraGroupScheme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExportUtil {

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private ExportUtil() {

    }


    public static List<String> mapSchemesToString(List<JiraGroupScheme> schemes) {
        // Collections.emptyList() is immutable, so callers must not add to the list returned here.
        if (schemes == null || schemes.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> result = new ArrayList<>();
        schemes.forEach(jiraGroupScheme -> {
            result.add(jiraGroupScheme.getName());
        });
        return result;
    }

    public static List<String> mapApplicationRoleToString(List<JiraGroupApplicationRoleObject> roleObjects) {
        if (roleObjects == null || roleObjects.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> result = new ArrayList<>();
        roleObjects.forEach(roleObject -> {
            result.add(roleObject.getName());
        });
        return result;
    }

}

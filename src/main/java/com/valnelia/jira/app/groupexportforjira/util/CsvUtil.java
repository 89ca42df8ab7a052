/*
 * Builds Apache Commons CSV formats for exports, with either a fixed English header row or
 * caller-supplied headers, split by commas or semicolons. For a localized export,
 * translateHeaderKeys turns message keys such as those in DEFAULT_TRANSLATED_HEADERS into display
 * text, and that array is then passed to one of the translated-header factories. All members are
 * static, and the private constructor blocks instances.
 */
package com.valnelia.jira.app.groupexportforjira.util;

import com.atlassian.jira.util.I18nHelper;

import org.apache.commons.csv.CSVFormat;

public class CsvUtil {

    private CsvUtil() {
    }

    /**
     * Fourteen column titles in the order each row's values must be printed; CSVFormat writes them
     * as the first record.
     */
    public static final String[] DEFAULT_HEADERS = {
            "Jira ID",
            "Full name",
            "Username",
            "Email",
            "Login count",
            "Last login",
            "Last login time",
            "Status",
            "Group names",
            "Application keys",
            "Application names",
            "Directory",
            "User language",
            "User properties"
    };

    /**
     * These are message keys, not display text, so they must pass through translateHeaderKeys
     * before use as a header row. The array has nine entries, one per group column.
     */
    public static final String[] DEFAULT_TRANSLATED_HEADERS = {"groupexportforjira.plugin.admin.export.header.groupname.text",
            "groupexportforjira.plugin.admin.export.header.applicationroles.text",
            "groupexportforjira.plugin.admin.export.header.allusers.text",
            "groupexportforjira.plugin.admin.export.header.activeusers.text",
            "groupexportforjira.plugin.admin.export.header.inactiveusers.text",
            "groupexportforjira.plugin.admin.export.header.permissionschemes.text",
            "groupexportforjira.plugin.admin.export.header.notificationschemes.text",
            "groupexportforjira.plugin.admin.export.header.issuesecurityschemes.text",
            "groupexportforjira.plugin.admin.export.header.jirapermissions.text"};

    public static CSVFormat createDefaultCsvFormat() {
        return CSVFormat.DEFAULT.withHeader(DEFAULT_HEADERS);
    }

    /**
     * Headers are used exactly as given, so pass the already translated array; CSVFormat.DEFAULT
     * keeps its comma delimiter.
     */
    public static CSVFormat createDefaultTranslatedHeadersCsvFormat(String[] headers) {
        return CSVFormat.DEFAULT.withHeader(headers);
    }

    /**
     * Same header row as createDefaultCsvFormat; only the delimiter differs.
     */
    public static CSVFormat createSemicolonCsvFormat() {
        return CSVFormat.DEFAULT.withHeader(DEFAULT_HEADERS).withDelimiter(';');
    }

    public static CSVFormat createSemicolonTranslatedHeadersCsvFormat(String[] headers) {
        return CSVFormat.DEFAULT.withHeader(headers).withDelimiter(';');
    }

    /**
     * Returns a new array of the same length and order, each entry being i18nHelper.getText of the
     * key at that index; e.g. three keys give three texts. An empty array gives an empty array,
     * and a null for either argument throws IllegalArgumentException before the loop starts.
     */
    public static final String[] translateHeaderKeys(String[] headerKeys, I18nHelper i18nHelper) {
        if (headerKeys != null && i18nHelper != null) {
            String[] result = new String[headerKeys.length];
            for (int i = 0; i < headerKeys.length; i++) {
                String key = headerKeys[i];
                result[i] = i18nHelper.getText(key);
            }
            return result;
        } else {
            throw new IllegalArgumentException("Parameters are not defined...");
        }
    }

}

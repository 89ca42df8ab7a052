/*
 * Builds Apache Commons CSV formats for the user export, with either the fixed English column
 * headers or caller-supplied headers, and with comma or semicolon delimiters. The
 * translated-header variants take the output of translateHeaderKeys, which maps i18n keys such as
 * DEFAULT_TRANSLATED_HEADERS through an I18nHelper in order, so each column index lines up with
 * DEFAULT_HEADERS.
 */
package com.valnelia.jira.app.userexport.util;

import com.atlassian.jira.util.I18nHelper;

import org.apache.commons.csv.CSVFormat;

public class CsvUtil {

   /**
    * Private so the class holds only static helpers and is never instantiated.
    */
   private CsvUtil() {
   }
   
   public static final String[] DEFAULT_HEADERS = {"Jira ID","Full name","Username","Email","Login count","Last login","Last login time","Status","Group names","Application keys","Application names","Directory","User language","User properties"};
   /**
    * Must keep the same 14 entries in the same order as DEFAULT_HEADERS, because translated
    * headers replace them position by position.
    */
   public static final String[] DEFAULT_TRANSLATED_HEADERS = {
   "userexport.plugin.admin.export.header.jiraid.text",
   "userexport.plugin.admin.export.header.fullname.text",
   "userexport.plugin.admin.export.header.username.text",
   "userexport.plugin.admin.export.header.email.text",
   "userexport.plugin.admin.export.header.logincount.text",
   "userexport.plugin.admin.export.header.lastlogin.text",
   "userexport.plugin.admin.export.header.lastlogintime.text",
   "userexport.plugin.admin.export.header.status.text",
   "userexport.plugin.admin.export.header.groupnames.text",
   "userexport.plugin.admin.export.header.applicationkeys.text",
   "userexport.plugin.admin.export.header.applicationnames.text",
   "userexport.plugin.admin.export.header.directory.text",
   "userexport.plugin.admin.export.header.language.text",
   "userexport.plugin.admin.export.header.userproperties.text"
   };

    public static CSVFormat createDefaultCsvFormat() {
        return CSVFormat.DEFAULT.withHeader(DEFAULT_HEADERS);
    }

    public static CSVFormat createDefaultTranslatedHeadersCsvFormat(String[] headers) {
      return CSVFormat.DEFAULT.withHeader(headers);
    }


    /**
     * Same header row as createDefaultCsvFormat, but fields are separated by ';' instead of ','.
     */
    public static CSVFormat createSemicolonCsvFormat() {
        return CSVFormat.DEFAULT.withHeader(DEFAULT_HEADERS).withDelimiter(';');
    }

    public static CSVFormat createSemicolonTranslatedHeadersCsvFormat(String[] headers) {
      return CSVFormat.DEFAULT.withHeader(headers).withDelimiter(';');
    }

    public final static String[] translateHeaderKeys(String[] headerKeys, I18nHelper i18nHelper){
      // Fails fast instead of returning a partial or null array.
      if(headerKeys==null||i18nHelper==null){
        throw new IllegalArgumentException("Parameters are not defined...");
      }
      // Output keeps input length and order, so an empty key array yields an empty header array.
      String[] result = new String[headerKeys.length];
      for(int idx =0;idx < headerKeys.length;idx ++){
        String key = headerKeys[idx];
        result[idx]=i18nHelper.getText(key);
      }
      return result;
    }

}

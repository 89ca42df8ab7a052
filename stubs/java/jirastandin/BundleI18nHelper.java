// Part of the stand-in for Jira: the plug-in's texts, from its i18n resource bundle.
package jirastandin;

import com.atlassian.jira.util.I18nHelper;
import org.apache.log4j.Logger;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class BundleI18nHelper implements I18nHelper {
    private static final Logger LOG = Logger.getLogger(BundleI18nHelper.class);
    private final String baseName;
    private volatile ResourceBundle bundle;
    private volatile boolean missing;

    /** @param baseName the bundle's base name, such as "i18n/userexport" (a .properties file on the class path) */
    BundleI18nHelper(String baseName) {
        this.baseName = baseName;
    }

    /** The text for the key; the key itself when the bundle lacks it. */
    @Override
    public String getText(String key) {
        ResourceBundle texts = bundle();
        return texts != null && key != null && texts.containsKey(key) ? texts.getString(key) : key;
    }

    private ResourceBundle bundle() {
        if (bundle == null && !missing && baseName != null) {
            try {
                // Uses the JVM's default locale, not the signed-in user's locale as Jira does.
                bundle = ResourceBundle.getBundle(baseName.replace('/', '.'));
            } catch (MissingResourceException e) {
                missing = true;
                LOG.warn("No i18n bundle " + baseName + " on the class path: texts show as their keys");
            }
        }
        return bundle;
    }
}

package com.minovex.color.common.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Forces one locale on the app's resources. Until setLocale is called the system locale is kept
 * and wrap returns the context unchanged.
 */
public class LocaleHelper {

    /**
     * The locale given to setLocale; null while the system locale is in use.
     */
    private static Locale forcedLocale;

    /**
     * Makes the locale the default and applies it to the context's resources. Later calls to wrap
     * apply the same locale to each activity and fragment context.
     */
    public static void setLocale(Context context, Locale locale) {
        forcedLocale = locale;
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Returns a context whose resources use the forced locale, or the context itself when no
     * locale is forced (or the context is null).
     */
    public static Context wrap(Context context) {
        if (context == null || forcedLocale == null) {
            return context;
        }
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(forcedLocale);
        return context.createConfigurationContext(config);
    }
}

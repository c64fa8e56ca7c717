/*
 * Reads the language and country codes of the JVM default locale.
 */
package com.bralanor.sg.test;

import java.util.Locale;

public class LocaleHelper {
    private static String getCurrentLanguage() {
        return Locale.getDefault().getLanguage();
    }

    private static String getCurrentCountry() {
        return Locale.getDefault().getCountry();
    }
}

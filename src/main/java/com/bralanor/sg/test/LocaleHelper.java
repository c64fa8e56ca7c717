package com.bralanor.sg.test;

import java.util.Locale;

public class LocaleHelper {
    /**
     * Returns the language code of the JVM default locale as it is at the time of the call.
     */
    private static String getCurrentLanguage() {
        String mCurrentLanguage = Locale.getDefault().getLanguage();

        return mCurrentLanguage;
    }

    private static String getCurrentCountry() {
        String mCurrentCountry = Locale.getDefault().getCountry();

        return mCurrentCountry;
    }
}

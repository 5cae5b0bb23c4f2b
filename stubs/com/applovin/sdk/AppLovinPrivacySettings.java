/*
 * Stand-in for the AppLovin ad SDK, which no registry here serves: only the members that
 * se.cyreno.common.ads.AppLovinProvider calls. An ad loads at once and a show runs to its end at
 * once; listeners hear of both on the main thread.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    public static boolean ageRestrictedUser = false;
    public static boolean userConsent = false;

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
        ageRestrictedUser = isAgeRestrictedUser;
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        userConsent = hasUserConsent;
    }
}

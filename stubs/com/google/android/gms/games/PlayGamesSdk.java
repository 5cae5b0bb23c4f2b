/*
 * Stand-in for Play Games services, which no registry here serves: only the members that
 * se.cyreno.common.gameservices.GameServices calls, in memory. Not signed in until signIn.
 */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    public static void initialize(Context context) {
    }
}

/*
 * Stand-in for Play Games services, which no registry here serves: only the members that
 * se.cyreno.common.gameservices.GameServices calls, in memory. Not signed in until signIn.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class GamesSignInClient {
    /** Whether the user is signed in; only signIn, or a test, sets it. */
    public static boolean signedIn = false;

    public Task<AuthenticationResult> isAuthenticated() {
        return new Task<>(new AuthenticationResult(signedIn), true);
    }

    public Task<AuthenticationResult> signIn() {
        signedIn = true;
        return isAuthenticated();
    }
}

/*
 * Stand-in for Play Games services, which no registry here serves: only the members that
 * se.cyreno.common.gameservices.GameServices calls, in memory. Not signed in until signIn.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashSet;
import java.util.Set;

public class AchievementsClient {
    public static final Set<String> revealed = new HashSet<>();
    public static final Set<String> unlocked = new HashSet<>();

    /** The intent of the achievements screen, which is not rebuilt here. */
    public Task<Intent> getAchievementsIntent() {
        return new Task<>(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"), GamesSignInClient.signedIn);
    }

    public void reveal(String id) {
        if (GamesSignInClient.signedIn) revealed.add(id);
    }

    public void unlock(String id) {
        if (GamesSignInClient.signedIn) unlocked.add(id);
    }
}

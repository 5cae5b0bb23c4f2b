/*
 * Stand-in for Play Games services, which no registry here serves: only the members that
 * se.cyreno.common.gameservices.GameServices calls, in memory. Not signed in until signIn.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient {
    /** The user of this device; a test may set another, or none, and the fetch then fails. */
    public static Player currentPlayer = new Player("player-1", "Player One", null);

    public Task<Player> getCurrentPlayer() {
        return new Task<>(currentPlayer, GamesSignInClient.signedIn && currentPlayer != null);
    }
}

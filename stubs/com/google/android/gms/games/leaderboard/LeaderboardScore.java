/*
 * Stand-in for Play Games services, which no registry here serves: only the members that
 * se.cyreno.common.gameservices.GameServices calls, in memory. Not signed in until signIn.
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore {
    private final Player holder;
    private final long rank;
    private final long rawScore;

    public LeaderboardScore(Player holder, long rank, long rawScore) {
        this.holder = holder;
        this.rank = rank;
        this.rawScore = rawScore;
    }

    public Player getScoreHolder() {
        return holder;
    }

    public long getRank() {
        return rank;
    }

    public String getDisplayRank() {
        return Long.toString(rank);
    }

    public long getRawScore() {
        return rawScore;
    }

    public String getDisplayScore() {
        return Long.toString(rawScore);
    }

    public String getScoreHolderDisplayName() {
        return holder.getDisplayName();
    }

    public String getScoreHolderIconImageUrl() {
        return holder.getIconImageUrl();
    }
}

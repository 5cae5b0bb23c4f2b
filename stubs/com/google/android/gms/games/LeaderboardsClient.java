/*
 * Stand-in for Play Games services, which no registry here serves: only the members that
 * se.cyreno.common.gameservices.GameServices calls, in memory. Not signed in until signIn.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardsClient {
    /** Each leaderboard's best score of each player. */
    public static final Map<String, Map<Player, Long>> scores = new HashMap<>();

    public static class LeaderboardScores {
        private final LeaderboardScoreBuffer scores;

        LeaderboardScores(LeaderboardScoreBuffer scores) {
            this.scores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }
    }

    /** The intent of the leaderboard screen, which is not rebuilt here. */
    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        Intent intent = new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
        return new Task<>(intent, GamesSignInClient.signedIn);
    }

    public void submitScore(String leaderboardId, long score) {
        if (GamesSignInClient.signedIn) {
            scores.computeIfAbsent(leaderboardId, id -> new HashMap<>()).merge(PlayersClient.currentPlayer, score, Math::max);
        }
    }

    /**
     * The best scores first, ranked from 1; the time span and the collection are not kept apart.
     */
    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int span, int leaderboardCollection, int maxResults) {
        List<Map.Entry<Player, Long>> best = new ArrayList<>(scores.getOrDefault(leaderboardId, new HashMap<>()).entrySet());
        best.sort(Map.Entry.<Player, Long>comparingByValue().reversed());
        List<LeaderboardScore> top = new ArrayList<>();
        for (Map.Entry<Player, Long> entry : best.subList(0, Math.min(maxResults, best.size()))) {
            top.add(new LeaderboardScore(entry.getKey(), top.size() + 1, entry.getValue()));
        }
        return new Task<>(new AnnotatedData<>(new LeaderboardScores(new LeaderboardScoreBuffer(top))), GamesSignInClient.signedIn);
    }
}

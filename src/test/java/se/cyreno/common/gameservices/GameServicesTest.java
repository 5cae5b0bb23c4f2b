/*
 * Robolectric tests for GameServices, driven through Play Games client classes that keep their
 * state in static fields: the signed-in flag, revealed and unlocked achievements, leaderboard
 * scores and the current player. A local HttpServer serves avatar images. Each test resets those
 * fields and EngineLog, starts the server on a free port and builds MainActivity, so a new
 * GameServices always finds a known account. Results reach the engine as logged calls.
 * Engine.await(name, n) gives the nth call of a name once it has happened, which lets a test
 * follow work done on other threads.
 */
package se.cyreno.common.gameservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import engine.Engine;
import engine.EngineLog;
import se.cyreno.common.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {

    /**
     * Engine handle passed to GameServices; every engine callback checked here carries it as its
     * first argument.
     */
    private static final long GAMES = 8;

    private MainActivity activity;
    private HttpServer server;
    private String base;
    private final AtomicInteger hits = new AtomicInteger();

    @Before
    public void start() throws IOException {
        EngineLog.clear();
        // These statics outlive a test, so each test clears them before anything reads them.
        GamesSignInClient.signedIn = false;
        AchievementsClient.revealed.clear();
        AchievementsClient.unlocked.clear();
        LeaderboardsClient.scores.clear();
        // Port 0 lets the system pick a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Pointing the player's avatar at this server makes the leaderboard entry's image a URL
        // the tests can compare and fetch.
        PlayersClient.currentPlayer = new Player("p1", "Me", base + "/me.png");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static List<Object> args(String name, int count) {
        // Returns the arguments of the count-th logged call of name as a list, for direct
        // comparison.
        return Arrays.asList(Engine.await(name, count).args);
    }

    @Test
    public void signInAchievementsAndLeaderboardsReachTheServiceAndTheEngine() {
        GameServices games = new GameServices(activity, GAMES);
        // Building the object alone already reports a failed sign-in, with false, as the first
        // auth call.
        assertEquals(List.of(GAMES, false), args("GameServices.onAuthComplete", 1));
        assertFalse(games.isSignedIn());

        games.signIn();
        // One main-thread task at a time: the engine hears of the sign-in once the player is set.
        for (int i = 0; i < 10 && EngineLog.calls("GameServices.onAuthComplete").size() < 2; i++) {
            // At most ten tasks run, so a sign-in that never completes fails the assertion below
            // instead of looping forever.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(List.of(GAMES, true), args("GameServices.onAuthComplete", 2));
        assertEquals(List.of("p1", "Me"), Arrays.asList(games.localPlayerID, games.localPlayerName));
        assertTrue(games.isSignedIn());

        games.revealAchievement("a1");
        games.unlockAchievement("a2");
        assertEquals(Set.of("a1"), AchievementsClient.revealed);
        assertEquals(Set.of("a2"), AchievementsClient.unlocked);
        games.showAchievements();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
        // Remembered here because the leaderboard screen below is expected to use the same request
        // code, 47001.
        assertEquals(47001, shown.requestCode);

        // Two scores go to the same leaderboard, and the download below lists a single entry of
        // 1200, so the lower, later score did not replace it.
        games.submitScore("lb", 1200);
        games.submitScore("lb", 900);
        games.getScoresForLeaderboard(99, "lb", 0, 0);
        List<Object> downloaded = args("GameServices.onLeaderboardDownloaded", 1);
        // The first argument echoes the request id 99, and the second is the entry count, 1.
        assertEquals(List.of(99L, 1), downloaded.subList(0, 2));
        GameServices.ScoreEntry entry = ((GameServices.ScoreEntry[]) downloaded.get(2))[0];
        // Rank and score come both as display strings ("1", "1200") and as raw long values (1,
        // 1200).
        assertEquals(List.of("p1", "1", "Me", "1200", base + "/me.png", 1L, 1200L),
                List.of(entry.id, entry.rank, entry.name, entry.score, entry.image, entry.rawRank, entry.rawScore));
        games.showLeaderboard("lb");
        ShadowLooper.idleMainLooper();
        shown = shadowOf(activity).getNextStartedActivityForResult();
        // The leaderboard screen receives the leaderboard id as the leaderboardId extra.
        assertEquals(List.of(47001, "lb"), List.of(shown.requestCode, shown.intent.getStringExtra("leaderboardId")));

        games.signOut();
        assertEquals(List.of(GAMES), args("GameServices.onUserSignedOut", 1));
        assertFalse(games.isSignedIn());

        PlayersClient.currentPlayer = null; // the player cannot be fetched
        games.signIn();
        // Even with no player to fetch, the third auth call still reports success.
        assertEquals(List.of(GAMES, true), args("GameServices.onAuthComplete", 3));
    }

    @Test
    public void avatarsAreDownloadedScaledAndCachedLeastRecentlyUsedFirst() throws Exception {
        // A one-colour 8×8 PNG, which every path except /broken is answered with.
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xff336699);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            // Three bytes that are not an image, so this path exercises the failure callback.
            byte[] body = exchange.getRequestURI().getPath().equals("/broken") ? new byte[] { 1, 2, 3 } : png.toByteArray();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // Signed in before construction, so the first auth call and its main-thread work finish
        // before the downloads start.
        GamesSignInClient.signedIn = true;
        GameServices games = new GameServices(activity, GAMES);
        args("GameServices.onAuthComplete", 1);
        ShadowLooper.idleMainLooper();

        int downloads = 0;
        List<String> uris = new ArrayList<>(List.of(base + "/me.png"));
        // me.png plus 1.png through 31.png makes 32 distinct URIs; the short sleeps in the loop
        // make each use later in time than the one before.
        for (int i = 1; i <= 31; i++) uris.add(base + "/" + i + ".png");
        for (String uri : uris) {
            games.downloadImage(uri);
            Engine.await("GameServices.onImageDownloaded", ++downloads);
            Thread.sleep(2);
        }
        List<Object> first = Arrays.asList(Engine.await("GameServices.onImageDownloaded", 1).args);
        // The 8×8 source arrives as 128×128. The last value, 512, equals 128 pixels × 4 bytes,
        // which matches the buffer capacity of 128 × 128 × 4 checked next.
        assertEquals(List.of(GAMES, base + "/me.png", 128, 128, 512), List.of(first.get(0), first.get(1), first.get(3), first.get(4), first.get(5)));
        assertEquals(128 * 128 * 4, ((ByteBuffer) first.get(2)).capacity());
        // Each of the 32 distinct URIs was fetched exactly once.
        assertEquals(32, hits.get());

        games.downloadImage(base + "/1.png"); // a hit keeps 1 fresh
        Engine.await("GameServices.onImageDownloaded", ++downloads);
        Thread.sleep(2);
        games.downloadImage(base + "/32.png"); // the cache is full: 2 is the least recently used
        Engine.await("GameServices.onImageDownloaded", ++downloads);
        // Tracing the count: 32.png raised it to 33. me.png and 1.png then come from the cache and
        // leave it at 33, while 2.png is fetched again and makes it 34.
        for (String uri : List.of(base + "/me.png", base + "/1.png", base + "/2.png")) {
            games.downloadImage(uri);
            Engine.await("GameServices.onImageDownloaded", ++downloads);
            assertEquals(uri.endsWith("/2.png") ? 34 : 33, hits.get());
        }

        games.downloadImage(base + "/broken");
        // A body that cannot be decoded is reported as a failure carrying the same URI.
        assertEquals(List.of(GAMES, base + "/broken"), args("GameServices.onImageDownloadFailed", 1));
    }
}

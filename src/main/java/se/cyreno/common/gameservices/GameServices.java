/*
 * Bridges a native game engine to Google Play Games, reporting every result back through native
 * callbacks that carry the native_instance handle. The constructor registers for activity events,
 * initializes the SDK and starts a silent sign-in check. Both that check and signIn end in
 * onAuthenticationResult, which stores the local player before telling the engine. Leaderboard
 * loads become ScoreEntry arrays, while achievement and score calls are fire-and-forget with
 * exceptions only logged. Avatar images are downloaded in the background, scaled to 128x128, kept
 * in a 32-entry cache that evicts the least recently used entry, and handed over as raw pixel
 * buffers on the UI thread.
 */
package se.cyreno.common.gameservices;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import androidx.collection.SimpleArrayMap;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

import se.cyreno.common.MainActivity;

public class GameServices extends MainActivity.EventListener {

  /**
   * Request code for the achievements and leaderboard screens; onActivityResult does nothing with
   * the result.
   */
  private static final int RC_PLATFORM_UI = 47001;
  private static final int CACHE_SIZE = 32; //Cache this many avatar images
  private static final int MAX_SCORES = 25; //Load this many leaderboard scores

  private static final String TAG = "GameServices";

  private MainActivity activity;
  /**
   * Static, so every instance and the static native callbacks share one handle, and each
   * construction overwrites it.
   */
  private static long native_instance;
  /**
   * Written by onAuthenticationResult, cleared by signOut and read by isSignedIn.
   */
  boolean isAuthenticated = false;
  String localPlayerID;
  String localPlayerName;
  String localPlayerImageID;
  String playerID;
  /**
   * Keyed by image URL; downloadImage and addToBmpCache are synchronized on this object to guard
   * it.
   */
  private SimpleArrayMap<String, CachedBitmap> bmpCache = new SimpleArrayMap<>();
  /**
   * Holds only the most recently started download, which is the one shutdown cancels.
   */
  private DownloadImage downloadImageTask;


  public GameServices(final MainActivity activity, long native_instance) {
    Log.d(TAG, "<init> GameServices java side");
    this.activity = activity;
    this.native_instance = native_instance;
    activity.addEventListener(this);

    // The SDK has to be initialized before any Play Games client is requested below.
    PlayGamesSdk.initialize(activity);

    // Checks for an existing sign-in without showing UI; the answer arrives asynchronously.
    PlayGames.getGamesSignInClient(activity).isAuthenticated().addOnCompleteListener(this::onAuthenticationResult);

  }


  /**
   * The result of the authentication check or of signIn, reported to the engine.
   */
  private void onAuthenticationResult(Task<AuthenticationResult> authenticationTask) {
    // The && short-circuit means getResult is called only on a successful task, so a failed check
    // counts as signed out instead of throwing.
    isAuthenticated = authenticationTask.isSuccessful() && authenticationTask.getResult().isAuthenticated();
    if (isAuthenticated) {
      PlayGames.getPlayersClient(activity).getCurrentPlayer()
          .addOnCompleteListener(currentPlayerTask -> {
        // Runs only after a successful authentication check. A failed fetch leaves the local
        // player unset.
        if (currentPlayerTask.isSuccessful()) {
          playerID = currentPlayerTask.getResult().getPlayerId();
          localPlayerID = playerID;
          localPlayerName = currentPlayerTask.getResult().getDisplayName();
          localPlayerImageID = currentPlayerTask.getResult().getIconImageUrl();
        }
        // The engine reads the local player once it hears that sign-in completed.
        onAuthComplete(native_instance, true);
      });
    } else {
      onAuthComplete(native_instance, false);
    }
  }


  @Override
  public void onStart() {
  }


  @Override
  public void onStop() {
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  /**
   * Cancelling interrupts an in-flight download; the activity reference is dropped after
   * unregistering.
   */
  public void shutdown() {
    if (downloadImageTask != null) {
      downloadImageTask.cancel(true);
      downloadImageTask = null;
    }
    activity.removeEventListener(this);
    activity = null;
  }


  /**
   * Interactive sign-in whose outcome takes the same path as the startup check.
   */
  public void signIn() {
    PlayGames.getGamesSignInClient(activity).signIn().addOnCompleteListener(this::onAuthenticationResult);
  }


  /**
   * Only the local flag changes and the engine is told; no Play Games call is made.
   */
  public void signOut() {
    isAuthenticated = false;
    onUserSignedOut(native_instance);
  }


  public boolean isSignedIn() {
    return isAuthenticated;
  }


  public void showAchievements() {
    // The catch covers only exceptions thrown while building the request. An asynchronous failure
    // just never reaches the success listener.
    try {
      PlayGames.getAchievementsClient(activity)
               .getAchievementsIntent()
               .addOnSuccessListener(intent -> activity.startActivityForResult(intent, RC_PLATFORM_UI));
    } catch (Exception e) {
      Log.e(TAG, "Exception: " + e.getMessage());
    }
  }


  public void revealAchievement(String achievementID) {
    try {
      // The result of the reveal is not observed.
      PlayGames.getAchievementsClient(activity).reveal(achievementID);
    } catch (Exception e) {
      Log.e(TAG, "Exception: " + e.getMessage());
    }
  }


  public void unlockAchievement(String achievementID) {
    try {
      PlayGames.getAchievementsClient(activity).unlock(achievementID);
    } catch (Exception e) {
      Log.e(TAG, "Exception: " + e.getMessage());
    }
  }


  public void showLeaderboard(String leaderboardID) {
    try {
      PlayGames.getLeaderboardsClient(activity)
               .getLeaderboardIntent(leaderboardID)
               .addOnSuccessListener(intent -> activity.startActivityForResult(intent, RC_PLATFORM_UI));
    } catch (Exception e) {
      Log.e(TAG, "Exception: " + e.getMessage());
    }
  }


  /**
   * The top scores reach the engine as ScoreEntry rows, with resultArrayRef handed back as the
   * instance.
   */
  public void getScoresForLeaderboard(final long resultArrayRef,
                                      String leaderboardID,
                                      int timeScope,
                                      int collection) {
    try {
      // Requests at most MAX_SCORES (25) entries; timeScope and collection are passed through
      // unchanged. A failed load has no failure listener, so the engine gets no callback.
      PlayGames.getLeaderboardsClient(activity)
               .loadTopScores(leaderboardID, timeScope, collection, MAX_SCORES)
               .addOnSuccessListener(data -> {
                 LeaderboardScoreBuffer scores = data.get().getScores();
                 ScoreEntry[] entries = new ScoreEntry[scores.getCount()];
                 for (int i = 0; i < entries.length; i++) {
                   LeaderboardScore score = scores.get(i);
                   entries[i] = new ScoreEntry();
                   entries[i].id = score.getScoreHolder().getPlayerId();
                   // rank and score hold display strings, while rawRank and rawScore hold the
                   // numeric values.
                   entries[i].rank = score.getDisplayRank();
                   entries[i].name = score.getScoreHolderDisplayName();
                   entries[i].score = score.getDisplayScore();
                   entries[i].image = score.getScoreHolderIconImageUrl();
                   entries[i].rawRank = score.getRank();
                   entries[i].rawScore = score.getRawScore();
                 }
                 // resultArrayRef goes in as the instance argument, so the engine can match the
                 // rows to the request that asked for them.
                 onLeaderboardDownloaded(resultArrayRef, entries.length, entries);
               });
    } catch (Exception e) {
      Log.e(TAG, "Exception: " + e.getMessage());
    }
  }


  public void submitScore(String leaderboardID, long score) {
    try {
      PlayGames.getLeaderboardsClient(activity).submitScore(leaderboardID, score);
    } catch (Exception e) {
      Log.e(TAG, "Exception: " + e.getMessage());
    }
  }


  public synchronized void downloadImage(final String uri) {
    // On a hit, lastAccess is refreshed and the cached buffer is returned with no network access.
    CachedBitmap bmp = bmpCache.get(uri);
    if (bmp != null) {
      bmp.lastAccess = System.currentTimeMillis();
      activity.runOnUiThread(new Runnable() {
        public void run() {
          onImageDownloaded(native_instance, uri, bmp.buffer, bmp.width, bmp.height, bmp.stride);
        }
      });
    } else {
      activity.runOnUiThread(new Runnable() {
        public void run() {
          // AsyncTask must be executed from the UI thread. Each miss replaces the field, so only
          // the newest task can be cancelled.
          downloadImageTask = new DownloadImage();
          downloadImageTask.execute(uri);
        }
      });
    }
  }


  private final class DownloadImage extends AsyncTask<String, Integer, String> {
    @Override
    protected String doInBackground(String... sUrl) {
      HttpURLConnection urlConnection = null;
      try {
        URL url = new URL(sUrl[0]);
        urlConnection = (HttpURLConnection)url.openConnection();
        urlConnection.connect();
        if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
          return "Server returned HTTP " + urlConnection.getResponseCode() + " " + urlConnection.getResponseMessage();

        // The image is always scaled to 128x128 with filtering. If the data cannot be decoded,
        // decodeStream yields null, createScaledBitmap throws, and the catch reports a failure.
        Bitmap bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(urlConnection.getInputStream()), 128, 128, true);
        // A direct buffer lets native code read the pixels in place. For example, at 4 bytes per
        // pixel a row is 128 * 4 = 512 bytes (the stride) and the buffer holds 65536 bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect(bmp.getByteCount());
        bmp.copyPixelsToBuffer(buffer);
        downloadImageTask = null;
        // The image is cached before the UI-thread callback is posted, so a repeat request for the
        // same URL finds it.
        addToBmpCache(sUrl[0], buffer, bmp.getWidth(), bmp.getHeight(), bmp.getRowBytes());
        activity.runOnUiThread(new Runnable() {
          public void run() {
            onImageDownloaded(native_instance, sUrl[0], buffer, bmp.getWidth(), bmp.getHeight(), bmp.getRowBytes());
          }
        });
      } catch (Exception e) {
        activity.runOnUiThread(new Runnable() {
          public void run() {
            onImageDownloadFailed(native_instance, sUrl[0]);
          }
        });
        e.printStackTrace();
      } finally {
        // The connection is closed on every path: success, non-200 response or exception.
        if (urlConnection != null) urlConnection.disconnect();
      }
      return null;
    }
  }


  /**
   * When the cache holds CACHE_SIZE (32) entries, one entry is removed first. This is the least
   * recently accessed entry that is not alwaysKeep. If none qualifies, index 0 is removed.
   */
  private synchronized void addToBmpCache(String uri, ByteBuffer buffer, int width, int height, int stride) {
    // Example: 32 entries, entries 0 and 1 marked alwaysKeep, entry 5 with the oldest lastAccess,
    // so index 5 is removed. If every entry is alwaysKeep, index stays 0 and that entry goes.
    if (bmpCache.size() == CACHE_SIZE) {
      long time = Long.MAX_VALUE;
      int index = 0;
      for (int i = 0; i < bmpCache.size(); i++) {
        CachedBitmap bmp = bmpCache.valueAt(i);
        if (!bmp.alwaysKeep && bmp.lastAccess < time) {
          index = i;
          time = bmp.lastAccess;
        }
      }
      bmpCache.removeAt(index);
    }

    CachedBitmap bmp = new CachedBitmap();
    bmp.buffer = buffer;
    bmp.width = width;
    bmp.height = height;
    bmp.stride = stride;
    bmp.lastAccess = System.currentTimeMillis();
    // The local player's image is kept permanently.
    bmp.alwaysKeep = uri.equals(localPlayerImageID);
    bmpCache.put(uri, bmp);
  }


  /**
   * One decoded avatar stored with the dimensions and row stride needed to read its buffer.
   */
  public class CachedBitmap {
    int width;
    int height;
    int stride;
    long lastAccess;
    ByteBuffer buffer;
    boolean alwaysKeep = false;
  }


  /**
   * One leaderboard row read by native code; its fields are copied from a LeaderboardScore.
   */
  public class ScoreEntry {
    public String id;
    public String rank;
    public String name;
    public String score;
    public String image;
    public long rawRank;
    public long rawScore;
  }


  /**
   * The only instance-level native method here; the other callbacks are static.
   */
  private native void onAuthComplete(long instance, boolean isSignedIn);


  private static native void onUserSignedOut(long instance);


  // Passes the downloaded image's pixel buffer to the native side
  private static native void onImageDownloaded(long instance, String url, ByteBuffer buffer, int width, int height, int stride);


  private static native void onImageDownloadFailed(long instance, String url);


  private static native void onLeaderboardDownloaded(long instance, int count, ScoreEntry[] topLeaderboardScores);

}

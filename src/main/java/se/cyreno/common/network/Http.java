/*
 * Bridges native code to HTTP. GET, HEAD and POST go through a shared Volley queue as string
 * requests, while large GETs stream through an AsyncTask that hands each chunk back as it arrives.
 * Each request is held by a RequestWrapper that joins the in-flight set of the static HttpContext
 * and leaves it when its listener or download task finishes. Results are posted to the GL thread
 * and passed to native methods along with the callback handles given when the request was made.
 * The first Http builds the shared context, and the activity's onDestroy clears it; while it is
 * null, new requests are dropped without any callback.
 */
package se.cyreno.common.network;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import se.cyreno.common.MainActivity;

public class Http extends MainActivity.EventListener {

    /**
     * Shared by every Http instance. It is null before the first constructor runs and again after
     * HttpContext.onDestroy.
     */
    private static HttpContext context;


    /**
     * Only the first instance builds the context. Activities passed in later are ignored while the
     * context is still set.
     */
    Http(MainActivity activity) {
        if (context == null) {
            context = new HttpContext(activity);
        }
    }


    // public

    public void post(String url, Map<String, String> headers, byte [] body, long complete_callback) {
        // The wrapper registers and starts itself in its constructor, so no reference is kept
        // here. Without a context the call does nothing and neither callback ever fires.
        if (context != null) {
            new RequestWrapper(url, headers, body, complete_callback);
        }
    }

    /**
     * Streams the body through DownloadTask instead of Volley. Each chunk is reported to
     * progress_callback, and the final result goes to complete_callback.
     */
    void getLarge(String url, long progress_callback, long complete_callback) {
        if (context != null) {
            new RequestWrapper(url, progress_callback, complete_callback);
        }
    }

    public void get(String url, long complete_callback) {
        if (context != null) {
            new RequestWrapper(Request.Method.GET, url, complete_callback);
        }
    }

    /**
     * HEAD uses the same string request path as GET; only the method differs.
     */
    public void head(String url, long complete_callback) {
        if (context != null) {
            new RequestWrapper(Request.Method.HEAD, url, complete_callback);
        }
    }


    // native

    private void postOnDataReceived(final byte [] data, final float progress, final long progress_callback) {
        // All native callbacks are handed to the GL thread, so native code never runs on the
        // network or main thread.
        // onDestroy drops the activity before the context, so both are read once.
        HttpContext http = context;
        MainActivity activity = http != null ? http.activity : null;
        if (activity != null) {
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onDataReceived(data, progress, progress_callback);
                }
            });
        }
    }

    /**
     * headers holds the Map.Entry objects from entrySet().toArray(), or null when Volley gave no
     * headers.
     */
    private void postOnSuccess(final short status, final String response_body, final Object[] headers, final long progress_callback, final long native_callback) {
        HttpContext http = context;
        MainActivity activity = http != null ? http.activity : null;
        if (activity != null) {
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onSuccess(status, response_body, headers, progress_callback, native_callback);
                }
            });
        }
    }

    /**
     * status is whatever was recorded before the failure. It is 0 for a Volley request whose
     * response was never parsed, and -1 for a download that failed before a response code was
     * read.
     */
    private void postOnFailure(final short status, final long progress_callback, final long native_callback) {
        HttpContext http = context;
        MainActivity activity = http != null ? http.activity : null;
        if (activity != null) {
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onFailure(status, progress_callback, native_callback);
                }
            });
        }
    }

    /**
     * Native entry points. Each receives the callback handles that were supplied with the request.
     */
    private native void onDataReceived(byte [] data, float progress, long progress_callback);
    private native void onSuccess(short status, String response_body, Object[] headers, long progress_callback, long native_callback);
    private native void onFailure(short status, long progress_callback, long native_callback);


    // internal

    class HttpContext extends MainActivity.EventListener {

        /**
         * Not final, so that onDestroy can drop it. The postOn methods then find no activity and
         * skip delivery.
         */
        private MainActivity activity;
        private final RequestQueue queue;
        /**
         * Concurrent because wrappers are added on the calling thread and removed from Volley's
         * delivery thread or a download task's worker thread.
         */
        private final Set<RequestWrapper> ongoing = ConcurrentHashMap.newKeySet();


        HttpContext(MainActivity activity) {
            this.activity = activity;
            // Installs a process-wide cookie store that accepts every cookie. Cookies set by one
            // HttpURLConnection response are then sent on later ones.
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
            queue = Volley.newRequestQueue(this.activity);
            queue.start();
            // Registers so that onDestroy below tears down the requests together with the
            // activity.
            this.activity.addEventListener(this);
        }

        @Override
        public void onDestroy() {
            // Cleared first so that callbacks posted during teardown find no activity and their
            // results are dropped.
            this.activity = null;
            if (queue != null) {
                // Cancelled Volley requests skip their listeners. Cancelled downloads stop at
                // their next cancellation check.
                for (RequestWrapper request : ongoing) {
                    request.cancel();
                }
                queue.stop();
                ongoing.clear();
            }
            // Clearing the static lets a later Http construction build a fresh context and queue.
            context = null;
        }
    }


    class RequestWrapper {

        /**
         * Exactly one of basicRequest and downloadTask is non-null, depending on which constructor
         * ran.
         */
        private final BasicRequest basicRequest;
        private final DownloadTask downloadTask;
        /**
         * Written by parseNetworkResponse before the listener runs, and read by both listeners. It
         * stays 0 if no response was parsed.
         */
        private short responseHttpStatus = 0;
        private Map<String, String> responseHeaders;
        private final long progress_callback;
        private final long complete_callback;


        /**
         * These constructors read context.queue directly and rely on the caller having checked
         * that context is non-null. Each joins the in-flight set before its request starts, so a
         * request that ends at once still leaves it.
         */
        RequestWrapper(int method, String url, long complete_callback) {
            this.progress_callback = 0;
            this.complete_callback = complete_callback;
            basicRequest = new BasicRequest(method, url, null, null);
            downloadTask = null;
            context.ongoing.add(this);
            context.queue.add(basicRequest);
        }

        /**
         * Downloads bypass the queue, so queue.stop() does not affect them. They rely on cancel()
         * in onDestroy instead.
         */
        RequestWrapper(String url, long progress_callback, long complete_callback) {
            this.progress_callback = progress_callback;
            this.complete_callback = complete_callback;
            basicRequest = null;
            downloadTask = new DownloadTask(context.activity);
            context.ongoing.add(this);
            downloadTask.execute(url);
        }

        RequestWrapper(String url, Map<String, String> headers, byte [] body, long complete_callback) {
            this.progress_callback = 0;
            this.complete_callback = complete_callback;
            basicRequest = new BasicRequest(Request.Method.POST, url, headers, body);
            downloadTask = null;
            context.ongoing.add(this);
            context.queue.add(basicRequest);
        }

        /**
         * Called only from HttpContext.onDestroy. It does not remove the wrapper from the
         * in-flight set; onDestroy clears the whole set afterwards.
         */
        void cancel() {
            if (basicRequest != null) {
                basicRequest.cancel();
            }
            if (downloadTask != null) {
                // true interrupts the worker, which may make a blocked read throw. The resulting
                // failure post is dropped because the activity is already cleared.
                downloadTask.cancel(true);
            }
        }


        // Implementation for general GET, HEAD and POST requests

        class BasicRequestListener implements Response.Listener<String> {
            @Override
            public void onResponse(String response) {
                // After onDestroy the context is null, so the response is discarded without being
                // delivered.
                if (context != null) {
                    if (responseHeaders != null) {
                        postOnSuccess(responseHttpStatus, response, responseHeaders.entrySet().toArray(), progress_callback, complete_callback);
                    } else {
                        postOnSuccess(responseHttpStatus, response, null, progress_callback, complete_callback);
                    }
                    context.ongoing.remove(RequestWrapper.this);
                }
            }
        }

        class BasicRequestErrorListener implements Response.ErrorListener  {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (context != null) {
                    // Passes the recorded status, which is 0 when no response was parsed before
                    // the error.
                    postOnFailure(responseHttpStatus, progress_callback, complete_callback);
                    context.ongoing.remove(RequestWrapper.this);
                }
            }
        }

        class BasicRequest extends StringRequest {

            private Map<String, String> additionalHeaders;
            private byte [] postBody;

            public BasicRequest(int method, String url, Map<String, String> additionalHeaders, byte [] postBody) {
                // The listeners are inner classes of the enclosing RequestWrapper, so they read
                // its status, headers and callback handles.
                super(method, url, new BasicRequestListener(), new BasicRequestErrorListener());
                this.additionalHeaders = additionalHeaders;
                this.postBody = postBody;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Replaces rather than merges: the supplied map is the full set of request
                // headers.
                if (additionalHeaders != null) {
                    return additionalHeaders;
                }
                return super.getHeaders();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // GET and HEAD pass a null body, so they fall back to the base class body.
                if (postBody != null) {
                    return postBody;
                }
                return super.getBody();
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse networkResponse) {
                // Runs before the listener. Storing the status and headers on the wrapper is how
                // they reach BasicRequestListener.onResponse.
                responseHttpStatus = (short) networkResponse.statusCode;
                responseHeaders = networkResponse.headers;
                return super.parseNetworkResponse(networkResponse);
            }
        }


        // Implementation for download of large files.

        private class DownloadTask extends AsyncTask<String, Integer, String> {

            private final Context context;
            /**
             * 64 KiB per read. This is also the largest chunk passed to native code in a single
             * call.
             */
            private final int BUFFER_SIZE = 64 * 1024;


            public DownloadTask(Context context) {
                this.context = context;
            }

            @Override
            protected String doInBackground(String... urls_params) {

                InputStream input = null;
                HttpURLConnection connection = null;
                // -1 marks a failure that happened before a response code was read, and it is the
                // status reported in that case.
                int status = -1;

                try {
                    URL url = new URL(urls_params[0]);
                    connection = (HttpURLConnection)url.openConnection();
                    connection.connect();
                    status = connection.getResponseCode();

                    // Expect HTTP 200 OK
                    if (status != HttpURLConnection.HTTP_OK) {
                        // Any code other than 200, including other 2xx codes, is reported as a
                        // failure without reading the body. The finally block still disconnects
                        // and leaves the in-flight set.
                        postOnFailure((short) status, progress_callback, complete_callback);
                        return "Server returned HTTP " + status + " " + connection.getResponseMessage();
                    }

                    // might be -1: server did not report the length
                    int fileLength = connection.getContentLength();

                    // Download the file
                    input = connection.getInputStream();

                    byte [] buffer = new byte[BUFFER_SIZE];
                    long total = 0;
                    int count;

                    while ((count = input.read(buffer)) != -1) {

                        // Allow user to cancel task
                        if (isCancelled()) {
                            // Returns without posting success or failure, so a cancelled download
                            // ends with no completion callback.
                            input.close();
                            return null;
                        }

                        // Check progress and callback
                        total += count;
                        float progress = 0.0f;
                        // Progress stays 0 when the length is unknown (-1) or zero. Example: 32768
                        // of 131072 bytes gives a percent of 25 and a progress of 0.25. The
                        // percent is computed in long, so total * 100 cannot overflow int.
                        if (fileLength > 0) {
                            publishProgress( (int)( (total * 100) / fileLength ) );
                            progress = ((float) total / fileLength);
                        }
                        // Pass a copy of the bytes read, the buffer is reused for the next read
                        postOnDataReceived(Arrays.copyOf(buffer, count), progress, progress_callback);
                    }

                    // Send all headers, multiple values joined by commas
                    Map<String, String> headersMap = new HashMap<>();
                    // Example: two Set-Cookie values a and b become the single value "a,b".
                    // HttpURLConnection also lists the status line under a null key, which is
                    // passed on as well.
                    for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                        headersMap.put(entry.getKey(), TextUtils.join(",", entry.getValue()));
                    }
                    // The body is empty because every byte has already gone out through
                    // postOnDataReceived.
                    postOnSuccess((short) status, "", headersMap.entrySet().toArray(), progress_callback, complete_callback);

                } catch (Exception e) {
                    // Covers a malformed URL and I/O errors in mid-stream. In the mid-stream case
                    // some chunks may already have been delivered before this failure.
                    postOnFailure((short) status, progress_callback, complete_callback);
                    return e.toString();
                } finally {
                    try {
                        if (input != null) {
                            input.close();
                        }
                    } catch (IOException ignored) {
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                    // Runs on every exit path, including errors and cancellation; after onDestroy
                    // there is no set left to leave.
                    HttpContext http = Http.context;
                    if (http != null) {
                        http.ongoing.remove(RequestWrapper.this);
                    }
                }

                return null;
            }
        }
    }
}

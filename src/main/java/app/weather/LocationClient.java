/*
 * Looks up city location records over HTTP on a bounded thread pool and hands each result to a
 * caller callback. requestLocation and requestLocationWithCache wrap the city in a LocationTask.
 * Its constructor builds a signed URL in simplified Chinese for type 1 or traditional Chinese
 * otherwise. Its run method calls request, and when the first reply is a failure tagged with the
 * clock-skew code, it rebuilds the URL and retries once before invoking the callback. The
 * singleton owns the executor and its queue, which request clears on some failures.
 */
package app.weather;

import android.text.TextUtils;
import android.text.format.DateUtils;

import app.log.DataLog;
import app.log.NetworkTime;
import app.weather.data.WeatherApiImpl;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

public class LocationClient {

    private static final byte[] LOCK = new byte[0];
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built client to
     * other threads.
     */
    private static volatile LocationClient instance;
    private ArrayBlockingQueue queue;
    private ExecutorService executor;


    private LocationClient() {
        // Core and maximum size are both ten and the queue has ten slots. With ten tasks running
        // and ten waiting, the 21st submission is rejected by AbortPolicy, and the request methods
        // catch that.
        queue = new ArrayBlockingQueue<Runnable>(10);
        executor = new ThreadPoolExecutor(10, 10,
                10, TimeUnit.MILLISECONDS,
                queue,
                new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * One lookup per instance: the constructor fixes the city, type and first URL, and run
     * executes once on a pool thread.
     */
    private class LocationTask implements Runnable {

        private String city;
        private LocationCallback callback = null;
        private LocationPairCallback pairCallback = null;

        /**
         * Passed through unchanged to the pair callback next to the fresh result.
         */
        private FetchResult cached = null;
        // type 1: simplified Chinese, otherwise traditional Chinese
        private int type;
        /**
         * Both start at their defaults and are overwritten by run only when the first reply
         * signals clock skew.
         */
        private long date = -1;
        private int code = 200;

        private String url;

        private LocationTask(String city, int type, LocationCallback callback) {
            this.city = city;
            this.callback = callback;
            this.type = type;
            if (type == 1) {
                url = buildUrl(city, -1);
            } else {
                url = buildUrlTraditional(city, -1);
            }
        }

        /**
         * Returns null when any exception is thrown. On 200 the result is valid only if the body
         * is non-empty, and a literal body of "null" becomes null text. On other statuses the
         * result is invalid, with code 0 unless the clocks are skewed.
         */
        private FetchResult request(String url) {
            FetchResult result = null;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestProperty("connection", "close");
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);
                System.setProperty("https.protocols", "TLSv1.2");

                // The request is actually sent here; timeouts and handshake failures surface from
                // this call.
                int responseCode = connection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    InputStream in = new BufferedInputStream(connection.getInputStream());
                    String resultString = NetUtils.readStream(in);

                    if (TextUtils.isEmpty(resultString)) {
                        // the query string carries the api key, so only the path is logged
                        int queryStart = url.indexOf('?');
                        DataLog.logDataError("request url: " + (queryStart >= 0 ? url.substring(0, queryStart) : url));
                    }

                    in.close();
                    result = new FetchResult();

                    // On the retry, code already holds the clock-skew value set by run, so a
                    // successful second reply is tagged 1003 instead of 200.
                    if (code != ErrorCode.LocalTimeNotMatchNetwork.getCode()) {
                        result.setCode(connection.getResponseCode());
                    } else {
                        result.setCode(ErrorCode.LocalTimeNotMatchNetwork.getCode());
                    }
                    if (!TextUtils.isEmpty(resultString)) {
                        result.setValid(true);
                        result.setText(resultString.equalsIgnoreCase("null") ? null : resultString);
                    } else {
                        result.setValid(false);
                    }

                    return result;
                } else {
                    NetUtils.readErrorBody(connection);
                    // Clearing drops waiting tasks without running them, so those callers'
                    // callbacks are never invoked.
                    if (queue != null && queue.size() > 5) {
                        queue.clear();
                    }
                    result = new FetchResult();
                    result.setValid(false);
                    // getDate gives 0 when the response has no Date header, which shows no skew.
                    // Without skew the code stays 0.
                    long date = connection.getDate();
                    long localTime = System.currentTimeMillis();
                    // Example: server Date 12:00:00 and local time 12:11:00 give 11 minutes, which
                    // is more than 10, so the result gets code 1003 and the server date.
                    if (date != 0 && Math.abs(localTime - date) > DateUtils.MINUTE_IN_MILLIS * 10) {
                        result.setCode(ErrorCode.LocalTimeNotMatchNetwork.getCode());
                        result.setDate(date);
                    }
                }

            } catch (SocketTimeoutException e) {
                if (queue != null && queue.size() > 5) {
                    queue.clear();
                }
                e.printStackTrace();
            } catch (SSLHandshakeException e) {
                // Unlike the timeout case, a handshake failure empties the queue whatever its
                // size.
                if (queue != null) {
                    queue.clear();
                }
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return result;
        }


        @Override
        public void run() {
            // Type 1 comes from requestLocation and answers through the single callback; any other
            // type answers through the pair callback.
            if (type == 1) {
                if (callback != null) {
                    FetchResult result = request(url);
                    // Retries only once, and only for an invalid result tagged with the clock-skew
                    // code; a null result from an exception goes straight to the callback.
                    if (result != null && !result.isValid() && result.getCode() == ErrorCode.LocalTimeNotMatchNetwork.getCode()) {
                        date = result.getDate();
                        code = result.getCode();
                        if (type == 1) {
                            // The rebuilt URL gets a new request date and access key from the
                            // current NetworkTime value.
                            url = buildUrl(city, date);
                        } else {
                            url = buildUrlTraditional(city, date);
                        }
                        result = request(url);
                    }
                    callback.onResult(result);
                }
            } else {
                if (pairCallback != null) {
                    FetchResult result = request(url);
                    if (result != null && !result.isValid() && result.getCode() == ErrorCode.LocalTimeNotMatchNetwork.getCode()) {
                        date = result.getDate();
                        code = result.getCode();
                        if (type == 1) {
                            url = buildUrl(city, date);
                        } else {
                            url = buildUrlTraditional(city, date);
                        }
                        result = request(url);
                    }
                    // The pair callback always gets the cached value, even when result is null.
                    pairCallback.onResult(cached, result);
                }
            }

        }

        private LocationTask(String city, int type, FetchResult cached, LocationPairCallback pairCallback) {
            this.city = city;
            this.pairCallback = pairCallback;
            this.cached = cached;
            this.type = type;
            if (type == 1) {
                url = buildUrl(city, -1);
            } else {
                url = buildUrlTraditional(city, -1);
            }
        }
    }

    /**
     * Request date and access key both come from the same NetworkTime seed, so they describe the
     * same minute.
     */
    private String buildUrl(String city, long date) {
        long seed = NetworkTime.getNetworkTime();
        String utcInMinute = WeatherApiImpl.formatRequestDate(seed);
        String accessKey = WeatherApiImpl.buildAccessKey(WeatherApiImpl.buildAccessKeyInput("locations", seed));
        return WeatherApiImpl.baseUrl + "locations/v1/" + city + ".json?apikey=" +
                WeatherApiImpl.apiKey + "&requestDate=" + utcInMinute + "&accessKey=" +
                accessKey + "&alias=always&language=zh-CN";
    }

    /**
     * Matches buildUrl except for the zh-hant language parameter.
     */
    private String buildUrlTraditional(String city, long date) {
        long seed = NetworkTime.getNetworkTime();
        String utcInMinute = WeatherApiImpl.formatRequestDate(seed);
        String accessKey = WeatherApiImpl.buildAccessKey(WeatherApiImpl.buildAccessKeyInput("locations", seed));
        return WeatherApiImpl.baseUrl + "locations/v1/" + city + ".json?apikey=" +
                WeatherApiImpl.apiKey + "&requestDate=" + utcInMinute + "&accessKey=" +
                accessKey + "&alias=always&language=zh-hant";
    }

    /**
     * 可在主线程调用
     */
    public static LocationClient getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // building a client.
        if (instance == null) {
            synchronized (LocationClient.class) {
                if (instance == null) {
                    instance = new LocationClient();
                }
            }
        }
        return instance;
    }


    /**
     * 获取城市编码
     */
    public void requestLocation(String city, final LocationCallback callback) {
        // The callback runs on a pool thread. If the pool rejects the task, the exception is
        // printed and the callback gets null on the calling thread.
        try {
            executor.execute(new LocationTask(city, 1, callback));
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(null);
        }
    }


    /**
     * 获取城市编码，结果与传入的缓存数据一并回调
     */
    public void requestLocationWithCache(String city, FetchResult cache, final LocationPairCallback callback) {
        try {
            // Type 2 selects the traditional Chinese URL and the pair-callback branch of run. On
            // rejection the cache is still handed back, paired with a null result.
            executor.execute(new LocationTask(city, 2, cache, callback));
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(cache, null);
        }
    }


    /**
     * Invoked on a pool thread after the task runs, or on the caller's thread with null when
     * submission fails.
     */
    public interface LocationCallback {

        public void onResult(FetchResult data);
    }

    /**
     * The first argument is the cache given to requestLocationWithCache and the second is the
     * fresh result, which may be null.
     */
    public interface LocationPairCallback {

        public void onResult(FetchResult cache, FetchResult data);
    }

}

/*
 * Looks up the city for a latitude and longitude by calling a geoposition search endpoint off the
 * caller's thread, through one shared singleton. locateCn and locateDual each wrap the request in
 * a SyncRunnable and submit it to a bounded pool. The runnable builds its URL when it is created,
 * fetch performs the HTTP GET and turns the response into a FetchResult, and run hands that
 * result, or null, to the callback on a pool thread. When the first result is invalid and carries
 * code 1003, run rebuilds the URL with that result's date and fetches once more. Some failures in
 * fetch empty the shared queue of waiting tasks.
 */
package app.weather;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.weather.data.WeatherApiImpl;
import app.log.DataLog;

/**
 * 城市定位同步服务（异步执行）
 */
public class CityLocationService {
    /**
     * Result code that triggers the single retry in run; once a runnable has seen it, fetch
     * reports it in place of the HTTP status.
     */
    private static final int ALT_APIKEY_EXPIRED_ERROR = 1003;
    private static final long MAX_TIMESTAMP_OFFSET_MILES = 600000L;
    private static final byte[] LOCK = new byte[0];
    private ScheduledExecutorService scheduler;
    private ExecutorService executor;
    /**
     * Work queue of the pool, shared with fetch, which clears it on some failures; tasks removed
     * that way never run and their callbacks are never called.
     */
    private ArrayBlockingQueue queue;
    private static volatile CityLocationService instance;

    private CityLocationService() {
        queue = new ArrayBlockingQueue(10);
        // One thread runs until the queue holds 10 tasks, then up to 4 more threads start; with 5
        // running and 10 waiting, the next execute throws RejectedExecutionException. Extra
        // threads end after 10 ms idle.
        executor = new ThreadPoolExecutor(1, 5, 10, TimeUnit.MILLISECONDS, queue, new ThreadPoolExecutor.AbortPolicy());
        scheduler = Executors.newScheduledThreadPool(8);
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static CityLocationService getInstance() {
        if (instance == null) {
            synchronized (CityLocationService.class) {
                if (instance == null) {
                    instance = new CityLocationService();
                }
            }
        }
        return instance;
    }
    /**
     * Builds the zh-hant search URL, used for type 2; apikey and an access key derived from the
     * "locations" input and requestDate travel in the query, which is why the URL is logged only
     * through hideQuery.
     */
    private String buildTwUrl(double lat, double lng, long requestDate) {
        return  WeatherApiImpl.baseUrl + "locations/v1/cities/geoposition/search.json?q=" + lat + "," + lng +
                "&apikey=" + WeatherApiImpl.apiKey + "&requestDate=" + WeatherApiImpl.formatRequestDate(requestDate) + "&accessKey=" +
                WeatherApiImpl.buildAccessKey(WeatherApiImpl.buildAccessKeyInput("locations", requestDate))
                + "&language=zh-hant";
    }
    /**
     * Same request as buildTwUrl but with language zh-CN, used for type 1.
     */
    private String buildCnUrl(double lat, double lng, long requestDate) {
        return WeatherApiImpl.baseUrl + "locations/v1/cities/geoposition/search.json?q=" + lat + "," + lng +
                "&apikey=" + WeatherApiImpl.apiKey + "&requestDate=" + WeatherApiImpl.formatRequestDate(requestDate) + "&accessKey=" +
                WeatherApiImpl.buildAccessKey(WeatherApiImpl.buildAccessKeyInput("locations", requestDate)) + "&language=zh-CN";
    }

    /**
     * 去掉链接中的查询参数，避免密钥写入日志
     */
    private static String hideQuery(String url) {
        // Keeps everything before the first '?': "a/b?q=1" becomes "a/b"; a string with no '?',
        // and null, come back unchanged.
        int index = url == null ? -1 : url.indexOf('?');
        return index < 0 ? url : url.substring(0, index);
    }

    /**
     * 从定位信息查询城市（单一模式）
     *
     * @param lat      纬度
     * @param lng      经度
     * @param callback 异步执行回调
     */
    public void locateCn(double lat, double lng, CityCallback callback) {
        // A rejected submission is printed, and the callback gets null for it.
        try {
            SyncRunnable task = new SyncRunnable(lat, lng, 1, callback);
            executor.execute(task);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(null);
        }
    }

    /**
     * 从定位信息查询城市（双向模式）
     *
     * @param lat      纬度
     * @param lng      经度
     */
    public void locateDual(double lat, double lng, FetchResult fetchResult, CityDualCallback callback) {
        try {
            // Type 2 selects the zh-hant URL; fetchResult is only carried through as the first
            // argument of onDualResult, and a rejected submission gets null as the second.
            SyncRunnable task = new SyncRunnable(lat, lng, 2, fetchResult, callback);
            executor.execute(task);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onDualResult(fetchResult, null);
        }

    }

    /**
     * Handles one lookup; date, code and url change during run, so a second run would start from
     * the retry state.
     */
    private class SyncRunnable implements Runnable {
        private double lat, lng;
        private int type;
        /**
         * -1 is the request date for the first attempt; run replaces it with the date from a
         * failed result before the retry.
         */
        private long date = -1l;
        /**
         * Set to 1003 before the retry so that a successful retry is reported with code 1003
         * instead of the HTTP status.
         */
        private int code = 200;
        private String url;
        private CityCallback singleCallback = null;
        private CityDualCallback dualCallback = null;
        private FetchResult result = null;

        private SyncRunnable(double lat, double lng, int type, CityCallback callback) {
            this.lat = lat;
            this.lng = lng;
            this.singleCallback = callback;
            this.type = type;

            if (this.type == 1) {
                this.url = buildCnUrl(lat, lng, date);
                Log.e("CityLocationService", "SyncRunnable 22222: getCnUrl: " + hideQuery(url));
            } else {
                this.url = buildTwUrl(lat, lng, date);
                Log.e("CityLocationService", "SyncRunnable 22222: getTwUrl: " + hideQuery(url));
            }
        }

        private SyncRunnable(double lat, double lng, int type, FetchResult result, CityDualCallback callback) {
            this.lat = lat;
            this.lng = lng;
            this.dualCallback = callback;
            this.result = result;
            this.type = type;
            if (this.type == 1) {
                this.url = buildCnUrl(lat, lng, -1l);
                Log.e("CityLocationService", "SyncRunnable 11111: getCnUrl: " + hideQuery(url));
            } else {
                this.url = buildTwUrl(lat, lng, -1l);
                Log.e("CityLocationService", "SyncRunnable 11111: getTwUrl: " + hideQuery(url));
            }

        }

        /**
         * Returns null when any exception is thrown, a valid result holding the body when the
         * status is 200 and the body is non-empty, and an invalid result otherwise.
         */
        private FetchResult fetch(String url) {
            HttpURLConnection connection = null;
            FetchResult cityFetchResult = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // 不保持长连接
                connection.setRequestProperty("connection", "close");
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);
                // getResponseCode sends the request; this local code shadows the field of the same
                // name.
                int code = connection.getResponseCode();
                DataLog.logDataDebugAlt("CityLocationService NetworkResponse code:" + code);
                if (code == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                    String jsonStr = NetUtils.readStream(inputStream);
                    if (TextUtils.isEmpty(jsonStr)) {
                        DataLog.logDataWarnAlt("result is empty! request url: " + hideQuery(url));
                    }
                    inputStream.close();
                    cityFetchResult = new FetchResult();
                    if (this.code != ALT_APIKEY_EXPIRED_ERROR) {
                        cityFetchResult.setCode(connection.getResponseCode());
                    } else {
                        cityFetchResult.setCode(ALT_APIKEY_EXPIRED_ERROR);
                    }

                    if (!TextUtils.isEmpty(jsonStr)) {
                        cityFetchResult.setValid(true);
                        // A body that is exactly "null", in any letter case, still counts as valid
                        // but with null text.
                        cityFetchResult.setText(jsonStr.equalsIgnoreCase("null") ? null : jsonStr);
                    } else {
                        cityFetchResult.setValid(false);
                    }
                } else {
                    NetUtils.readErrorBody(connection);
                    // More than 5 waiting tasks are all removed, for example 6 waiting become 0;
                    // with 5 or fewer the queue is kept.
                    if (queue != null && queue.size() > 5) {
                        queue.clear();
                    }
                    cityFetchResult = new FetchResult();
                    cityFetchResult.setValid(false);
                    // getDate returns 0 when there is no Date header, which shows no skew. A
                    // clock gap over 600000 ms (10 minutes) counts as a mismatch.
                    long date = connection.getDate();
                    if (date != 0 && Math.abs(System.currentTimeMillis() - date) > MAX_TIMESTAMP_OFFSET_MILES) {
                        cityFetchResult.setCode(ErrorCode.LocalTimeNotMatchNetwork.getCode());
                        cityFetchResult.setDate(date);
                    }
                }
            } catch (java.net.SocketTimeoutException e) {
                DataLog.logDataWarnAlt("timeout...city location");
                if (queue != null && queue.size() > 5) {
                    queue.clear();
                }
                e.printStackTrace();
            } catch (javax.net.ssl.SSLHandshakeException e) {
                // A handshake failure empties the queue whatever its size.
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
            return cityFetchResult;
        }

        @Override
        public void run() {
            // Type 1 uses the single callback and any other type the dual one; with no callback of
            // the matching kind nothing is fetched or reported.
            if (this.type == 1) {
                if (singleCallback != null) {
                    Log.e("CityLocationService", "run: " + hideQuery(url));
                    FetchResult cityFetchResult = fetch(url);
                    if (cityFetchResult != null && !cityFetchResult.isValid()) {
                        int code = cityFetchResult.getCode();
                        // Only an invalid result with code 1003 causes a retry, and only one; the
                        // retry's result, valid or not, is what gets delivered.
                        if (code == ALT_APIKEY_EXPIRED_ERROR) {
                            date = cityFetchResult.getDate();
                            this.code = code;
                            if (this.type == 1) {
                                this.url = buildCnUrl(lat, lng, date);
                            } else {
                                this.url = buildTwUrl(lat, lng, date);
                            }
                            cityFetchResult = fetch(this.url);
                        }
                    }
                    // Runs on the pool thread, and receives null when fetch threw.
                    singleCallback.onResult(cityFetchResult);
                }
            } else {
                if (dualCallback != null) {
                    FetchResult cityFetchResult = fetch(url);
                    if (cityFetchResult != null && !cityFetchResult.isValid()) {
                        int code = cityFetchResult.getCode();
                        if (code == ALT_APIKEY_EXPIRED_ERROR) {
                            date = cityFetchResult.getDate();
                            this.code = code;
                            if (this.type == 1) {
                                this.url = buildCnUrl(lat, lng, date);
                            } else {
                                this.url = buildTwUrl(lat, lng, date);
                            }
                            cityFetchResult = fetch(this.url);
                        }
                    }
                    dualCallback.onDualResult(result, cityFetchResult);
                }
            }
        }
    }

    /**
     * Receives the lookup result, or null when the submission was rejected or the request threw.
     */
    public interface CityCallback {
        void onResult(FetchResult result);
    }

    public interface CityDualCallback {
        void onDualResult(FetchResult cnResult, FetchResult twResult);
    }
}

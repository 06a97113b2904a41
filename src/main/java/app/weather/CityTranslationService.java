/*
 * Translates a city name by calling a cities translate endpoint off the caller's thread, through
 * one shared singleton. translateCn and translateDual wrap the name in a TranslateRunnable and
 * submit it to a two-thread pool. The runnable builds its URL when created, fetch performs the GET
 * and turns the response into a FetchResult, and run hands that result, or null, to the callback
 * on a pool thread. An invalid first result with code 1003 leads to one more fetch with a URL
 * rebuilt from that result's date. Some network failures clear the shared queue, dropping tasks
 * still waiting in it.
 */
package app.weather;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.weather.data.WeatherApiImpl;
import app.log.DataLog;
import app.log.WeatherUtils;

/**
 * 城市翻译调用服务
 */
public class CityTranslationService {
    /**
     * Result code that triggers the single retry in run; after it is seen, fetch reports it in
     * place of the HTTP status.
     */
    private static final int ALT_APIKEY_EXPIRED_ERROR = 1003;
    private static final long MAX_TIMESTAMP_OFFSET_MILES = 600000L;
    private static final byte[] LOCK = new byte[0];
    private ExecutorService executor;
    /**
     * Shared with fetch, which clears it on some failures; removed tasks never run and their
     * callbacks are never called.
     */
    private ArrayBlockingQueue queue;
    private static volatile CityTranslationService instance;

    private CityTranslationService() {
        queue = new ArrayBlockingQueue(10);
        // Two fixed threads and a queue of 10, so with 2 running and 10 waiting the next
        // submission is rejected. The rejection is printed and its callback gets null.
        executor = new ThreadPoolExecutor(2, 2, 10, TimeUnit.MILLISECONDS, queue, new ThreadPoolExecutor.AbortPolicy());
    }

    public static CityTranslationService getInstance() {
        if (instance == null) {
            synchronized (CityTranslationService.class) {
                if (instance == null) {
                    instance = new CityTranslationService();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the zh-hant translate URL, used for type 2; value is appended to the query as given,
     * with no encoding here.
     */
    private String buildTwUrl(String value, long requestDate) {

        return WeatherApiImpl.baseUrl + "locations/v1/cities/translate?q=" + value +
                "&apikey=" + WeatherApiImpl.apiKey + "&requestDate=" + WeatherApiImpl.formatRequestDate(requestDate) + "&accessKey=" +
                WeatherApiImpl.buildAccessKey(WeatherApiImpl.buildAccessKeyInput("locations", requestDate))
                + "&alias=always&language=zh-hant";
    }

    private String buildCnUrl(String value, long requestDate) {
        // The international flag switches to the translate.json path and the language tag from
        // WeatherUtils; otherwise the language is fixed to zh-CN.
        if (WeatherApiImpl.isInternational) {
            return WeatherApiImpl.baseUrl + "locations/v1/cities/translate.json?q=" + value +
                    "&apikey=" + WeatherApiImpl.apiKey + "&requestDate=" + WeatherApiImpl.formatRequestDate(requestDate) + "&accessKey=" + WeatherApiImpl.buildAccessKey(WeatherApiImpl.buildAccessKeyInput("locations", requestDate))
                    + "&alias=always&language=" + WeatherUtils.getLanguageTag();
        } else {
            return WeatherApiImpl.baseUrl + "locations/v1/cities/translate?q=" + value +
                    "&apikey=" + WeatherApiImpl.apiKey + "&requestDate=" + WeatherApiImpl.formatRequestDate(requestDate) + "&accessKey=" + WeatherApiImpl.buildAccessKey(WeatherApiImpl.buildAccessKeyInput("locations", requestDate))
                    + "&alias=always&language=zh-CN";
        }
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
     * 城市翻译（单一模式）
     *
     * @param value              待翻译城市名
     * @param translateCallback 异步执行回调
     */
    public void translateCn(String value, TranslateCallback translateCallback) {
        try {
            // Type 1 selects buildCnUrl and the single callback.
            TranslateRunnable task = new TranslateRunnable(value, 1, translateCallback);
            executor.execute(task);
        } catch (Exception e) {
            e.printStackTrace();
            translateCallback.onResult(null);
        }
    }

    /**
     * 城市翻译（双向模式）
     *
     * @param value             待翻译城市名
     * @param fetchResult        需要绑定的查询城市实体
     * @param translateCallback 异步执行回调
     */
    public void translateDual(String value, FetchResult fetchResult, TranslateDualCallback translateCallback) {
        try {
            // Type 2 selects buildTwUrl; fetchResult is only carried through as the first argument
            // of onDualResult.
            TranslateRunnable task = new TranslateRunnable(value,  2, fetchResult, translateCallback);
            executor.execute(task);
        } catch (Exception e) {
            e.printStackTrace();
            translateCallback.onDualResult(fetchResult, null);
        }

    }


    /**
     * Handles one translation; date, code and url change during run, so a second run would start
     * from the retry state.
     */
    private class TranslateRunnable implements Runnable {
        private String url;
        private String text;
        private TranslateDualCallback dualCallback = null;
        private FetchResult result = null;
        /**
         * -1 is the request date for the first attempt; run replaces it with the date from a
         * failed result before the retry.
         */
        private long date = -1l;
        /**
         * Set to 1003 before the retry so a successful retry is tagged 1003 instead of the HTTP
         * status.
         */
        private int code = 200;
        private int type;
        private TranslateCallback callback = null;

        private TranslateRunnable(String value,  int type, TranslateCallback translateCallback) {
            this.text = value;
            this.callback = translateCallback;
            this.type = type;
            if (this.type == 1) {
                this.url = buildCnUrl(value, -1l);
            } else {
                this.url = buildTwUrl(value, -1l);
            }
        }

        private TranslateRunnable(String value, int type, FetchResult fetchResult, TranslateDualCallback dualCallback) {
            this.text = value;
            this.dualCallback = dualCallback;
            this.result = fetchResult;
            this.type = type;
            // A type other than 1 or 2 leaves url null; new URL then throws, fetch returns null
            // and the callback gets null.
            if (this.type == 1) {
                this.url = buildCnUrl(value, -1l);
            } else if (this.type ==2){
                this.url = buildTwUrl(value, -1l);
            }
        }

        private FetchResult fetch(String url) {
            HttpURLConnection connection = null;
            FetchResult cityFetchResult = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // 不保持长连接
                connection.setRequestProperty("connection", "close");
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);

                // getResponseCode sends the request; a status other than 200 leads to an invalid
                // result.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                    String jsonStr = NetUtils.readStream(inputStream);
                    if (TextUtils.isEmpty(jsonStr)) {
                        DataLog.logDataWarnAlt("result is empty !! request url: "+ hideQuery(url));
                    }
                    inputStream.close();
                    cityFetchResult = new FetchResult();
                    // After a 1003 retry the field holds 1003, so a success is tagged 1003 rather
                    // than 200.
                    if (this.code != ALT_APIKEY_EXPIRED_ERROR){
                        cityFetchResult.setCode(connection.getResponseCode());
                    } else {
                        cityFetchResult.setCode(ALT_APIKEY_EXPIRED_ERROR);
                    }

                    if (!TextUtils.isEmpty(jsonStr)) {
                        cityFetchResult.setValid(true);
                        // A body that is exactly "null", in any letter case, counts as valid with
                        // null text.
                        cityFetchResult.setText(jsonStr.equalsIgnoreCase("null") ? null : jsonStr);
                    } else {
                        cityFetchResult.setValid(false);
                    }
                } else {
                    String errorText = NetUtils.readErrorBody(connection);
                    DataLog.logDataWarnAlt("搜索城市失败： " + errorText);
                    // More than 5 waiting tasks are all removed, for example 6 become 0; with 5 or
                    // fewer the queue is kept.
                    if (queue != null && queue.size() > 5) {
                        queue.clear();
                    }
                    cityFetchResult = new FetchResult();
                    cityFetchResult.setValid(false);
                    // A missing Date header gives 0, which shows no skew.
                    long date = connection.getDate();
                    if (date != 0 && Math.abs(System.currentTimeMillis() - date) > MAX_TIMESTAMP_OFFSET_MILES) {
                        cityFetchResult.setCode(ErrorCode.LocalTimeNotMatchNetwork.getCode());
                        cityFetchResult.setDate(date);
                    }
                }
            } catch (java.net.SocketTimeoutException e) {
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
                // disconnect runs on every path, including after an exception, which is when fetch
                // returns null.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return cityFetchResult;
        }

        @Override
        public void run() {

            // Type 1 uses callback and any other type dualCallback; with no callback of the
            // matching kind nothing is fetched or reported.
            if (type == 1) {
                if (callback != null) {
                    FetchResult fetchResult = fetch(url);
                    if (fetchResult != null && !fetchResult.isValid()){
                        int code = fetchResult.getCode();
                        // Only an invalid result with code 1003 causes a retry, and only one; the
                        // retry's result, valid or not, is delivered.
                        if (code == ALT_APIKEY_EXPIRED_ERROR){
                            date = fetchResult.getDate();
                            this.code = code;
                            if (this.type == 1) {
                                this.url = buildCnUrl(text, date);
                            } else{
                                this.url = buildTwUrl(text, date);
                            }
                            fetchResult = fetch(url);
                        }
                    }
                    callback.onResult(fetchResult);
                }
            } else {
                if (dualCallback != null) {
                    FetchResult fetchResult = fetch(url);
                    if (fetchResult != null && !fetchResult.isValid()){
                        int code = fetchResult.getCode();
                        if (code == ALT_APIKEY_EXPIRED_ERROR) {
                            date = fetchResult.getDate();
                            this.code = code;
                            if (this.type==1){
                                this.url = buildCnUrl(text, date);
                            } else {
                                this.url = buildTwUrl(text, date);
                            }
                            fetchResult = fetch(url);
                        }
                    }
                    // The first argument is the FetchResult given to translateDual, unchanged.
                    dualCallback.onDualResult(result, fetchResult);
                }
            }
        }
    }

    /**
     * Receives the translation result, or null when the submission was rejected or the request
     * threw.
     */
    public interface TranslateCallback {
        void onResult(final FetchResult fetchResult);
    }

    public interface TranslateDualCallback {
        void onDualResult(FetchResult previousResult, FetchResult cityResult);
    }
}

/*
 * Fetches weather data for caller-built URLs on a bounded thread pool and returns each
 * FetchResult, together with the caller's listener, through a callback. requestWeather wraps the
 * URL in a WeatherTask, and its run method calls request once with no retry. request also stores
 * every response's Date header in NetworkTime, which LocationClient reads when it signs its URLs.
 * The singleton owns the executor and the queue that request clears on some failures.
 */
package app.weather;

import android.text.TextUtils;
import android.text.format.DateUtils;

import app.log.DataLog;
import app.log.NetworkTime;

import com.lenovo.weathercenter.IWeatherListener;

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

public class WeatherClient {

    private static final byte[] LOCK = new byte[0];
    private static volatile WeatherClient instance;
    private ArrayBlockingQueue queue;
    private ExecutorService executor;


    private WeatherClient() {
        // Ten core threads take work first, and threads beyond ten start only once all 30 queue
        // slots are full. With 20 running and 30 waiting, the 51st submission is rejected by
        // AbortPolicy.
        queue = new ArrayBlockingQueue<Runnable>(30);
        executor = new ThreadPoolExecutor(10, 20,
                10, TimeUnit.SECONDS,
                queue,
                new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * One fetch per instance, and the listener is handed back untouched to the callback.
     */
    private class WeatherTask implements Runnable {

        private String url;
        private IWeatherListener listener;
        private WeatherCallback callback;
        /**
         * Compared with the clock-skew code. When the caller passes 1003, a successful result
         * carries 1003 instead of the HTTP status.
         */
        private int type;


        /**
         * Returns null when any exception is thrown. On 200 the result is valid only with a
         * non-empty body and also carries the connection's expiration. Other statuses give an
         * invalid result whose code is 0 unless the clocks are skewed.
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

                int responseCode = connection.getResponseCode();
                // Runs for error statuses too, and passes 0 when the reply has no Date header.
                NetworkTime.setNetworkTime(connection.getDate());
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    InputStream in = new BufferedInputStream(connection.getInputStream());
                    String resultString = NetUtils.readStream(in);

                    if (TextUtils.isEmpty(resultString)) {
                        DataLog.logDataError("result is empty!request url: " + url);
                    }

                    in.close();
                    result = new FetchResult();

                    if (type != ErrorCode.LocalTimeNotMatchNetwork.getCode()) {
                        result.setCode(connection.getResponseCode());
                    } else {
                        result.setCode(ErrorCode.LocalTimeNotMatchNetwork.getCode());
                    }

                    result.setExpiration(connection.getExpiration());
                    if (!TextUtils.isEmpty(resultString)) {
                        result.setValid(true);
                        result.setText(resultString.equalsIgnoreCase("null") ? null : resultString);
                    } else {
                        result.setValid(false);
                    }

                } else {
                    String resultText = NetUtils.readErrorBody(connection);
                    DataLog.logDataError("url-->" + url + "  \n result:" + resultText);
                    // The threshold is 15 here against 5 in LocationClient, matching this pool's
                    // larger queue; cleared tasks never run.
                    if (queue != null && queue.size() > 15) {
                        queue.clear();
                    }
                    result = new FetchResult();
                    result.setValid(false);
                    // getDate gives 0 when the response has no Date header, which shows no skew.
                    long date = connection.getDate();
                    long localTime = System.currentTimeMillis();
                    // Same ten-minute window as LocationClient: for example, a server date 11
                    // minutes away from local time yields code 1003 and the server date.
                    if (date != 0 && Math.abs(localTime - date) > DateUtils.MINUTE_IN_MILLIS * 10) {
                        result.setCode(ErrorCode.LocalTimeNotMatchNetwork.getCode());
                        result.setDate(date);
                    }
                }

            } catch (SocketTimeoutException e) {
                if (queue != null && queue.size() > 15) {
                    queue.clear();
                }
                e.printStackTrace();
            } catch (SSLHandshakeException e) {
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
            // The catch keeps an exception thrown by the callback from escaping to the pool
            // thread. A null callback means the task does nothing.
            try {
                if (callback != null) {
                    FetchResult result = request(url);
                    callback.onResult(result, listener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        private WeatherTask(String url, int type, WeatherCallback callback, IWeatherListener listener) {
            this.url = url;
            this.type = type;
            this.callback = callback;
            this.listener = listener;
        }
    }

    /**
     * 可在主线程调用
     */
    public static WeatherClient getInstance() {
        if (instance == null) {
            synchronized (WeatherClient.class) {
                if (instance == null) {
                    instance = new WeatherClient();
                }
            }
        }
        return instance;
    }


    public void requestWeather(String url, int type, WeatherCallback callback, IWeatherListener listener) {
        // If the pool rejects the task, the exception is printed and the callback gets null.
        try {
            executor.execute(new WeatherTask(url, type, callback, listener));
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(null, listener);
        }
    }


    /**
     * The listener is whatever was passed to requestWeather, including on the null result given
     * back after a rejected submission.
     */
    public interface WeatherCallback {

        public void onResult(FetchResult data, IWeatherListener listener);
    }


}

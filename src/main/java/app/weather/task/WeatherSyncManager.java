/*
 * Fetches six kinds of weather data for a city, parses each reply, passes the parsed result to the
 * SyncCallback, and answers the caller's remote IWeatherListener. Each sync method starts a
 * request on the network client with a callback. On a valid reply, the callback records the
 * expiration in the cache, parses the text, and forwards a non-null result to the SyncCallback. A
 * reply flagged LocalTimeNotMatchNetwork is instead put back on the Handler through postSync,
 * which calls the same sync method again later. In the remaining cases the remote listener is
 * answered, provided its binder is alive and responds to a ping, with the fresh item or else the
 * cached one.
 */
package app.weather.task;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.lenovo.weathercenter.IWeatherListener;
import com.lenovo.weathercenter.entity.Air;
import com.lenovo.weathercenter.entity.Alert;
import com.lenovo.weathercenter.entity.Condition;
import com.lenovo.weathercenter.entity.Forecast;
import com.lenovo.weathercenter.entity.Index;
import com.lenovo.weathercenter.entity.TwentyHoursCondition;

import java.util.List;

import app.log.DataLog;
import app.log.NetworkTime;
import app.log.WeatherUtils;
import app.weather.ErrorCode;
import app.weather.FetchResult;
import app.weather.WeatherClient;
import app.weather.data.WeatherApiImpl;
import app.weather.data.WeatherJsonParser;
import app.weather.data.WeatherServiceFactory;

public class WeatherSyncManager {

    /**
     * Volatile so that the double-checked lock in getInstance cannot hand out a partly built
     * instance.
     */
    private static volatile WeatherSyncManager instance;
    private Context context;
    private WeatherApiImpl networkClient;
    private WeatherJsonParser responseParser;
    /**
     * Both the SyncCallback that receives parsed data and the cache used for sync times and
     * fallbacks are fixed by the first getInstance call.
     */
    private SyncCallback listener = null;
    private WeatherDataCache cache = null;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that creates this manager, and handleMessage runs on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages with no data bundle or no listener in obj are dropped, so only messages
            // shaped like those postSync builds are dispatched.
            BaseBundle bundle = msg.getData();
            if (bundle == null) return;

            Object obj = msg.obj;
            if (obj == null) return;

            IWeatherListener listener = (IWeatherListener) obj;

            String packageName = bundle.getString("package_name");
            String serverId = bundle.getString("server_id");
            // A fresh network time is read here; the "network_time" value that postSync puts in
            // the bundle is not read.
            long networkTime = NetworkTime.getNetworkTime();
            // These codes match those each sync method passes to postSync: 1 air, 2 alert, 3
            // condition, 4 forecast, 5 indices, 6 hourly. Any other value is ignored.
            switch (msg.what) {
                case 3:
                    syncCondition(packageName, serverId, networkTime, listener);
                    break;
                case 4:
                    syncForecast(packageName, serverId, networkTime, listener);
                    break;
                case 2:
                    syncAlert(packageName, serverId, networkTime, listener);
                    break;
                case 1:
                    syncAir(packageName, serverId, networkTime, listener);
                    break;
                case 5:
                    syncIndices(packageName, serverId, networkTime, listener);
                    break;
                case 6:
                    syncTwentyHours(packageName, serverId, networkTime, listener);
                    break;
            }
        }
    };

    private WeatherSyncManager(Context context, WeatherDataCache cache, SyncCallback listener) {
        this.context = context;
        // The network client and parser come from WeatherServiceFactory. The cache and listener
        // are the ones passed in, which WeatherDataCache sets to itself.
        networkClient = WeatherServiceFactory.getWeatherApi();
        responseParser = WeatherServiceFactory.getWeatherParser();
        this.cache = cache;
        this.listener = listener;
    }

    /**
     * Only the first call's arguments take effect. Later callers get the existing instance
     * whatever they pass.
     */
    public static WeatherSyncManager getInstance(Context context, WeatherDataCache dataCache, SyncCallback l) {
        if (instance == null) {
            synchronized (WeatherSyncManager.class) {
                if (instance == null) {
                    instance = new WeatherSyncManager(context, dataCache, l);
                }
            }
        }
        return instance;
    }

    /**
     * Implemented by WeatherDataCache. Each method receives the response code, which is -1 after a
     * parse failure, and a non-null parsed value. The exception is onAlertChanged, which may be
     * given null to mean there are no alerts.
     */
    public interface SyncCallback {

        void onConditionChanged(int code, String pkgName, String serverId, Condition condition);

        void onHourlyChanged(int code, String pkgName, String serverId, List<TwentyHoursCondition> twentyHoursConditionList);

        void onForecastChanged(int code, String pkgName, String serverId, List<Forecast> forecastList);

        void onAlertChanged(int code, String pkgName, String serverId, List<Alert> alertList);

        void onAirChanged(int code, String pkgName, String serverId, Air air);

        void onIndexChanged(int code, String pkgName, String serverId, Index index);
    }

    /**
     * 发送同步数据消息
     */

    private void postSync(int what, String pkgName, String serverId, long networkTime, IWeatherListener listener) {
        // The remote listener travels in msg.obj and the identifiers travel in the bundle, which
        // are exactly what handleMessage checks before dispatching.
        Message msg = handler.obtainMessage(what, listener);
        Bundle bundle = new Bundle();
        bundle.putLong("network_time", networkTime);
        bundle.putString("package_name", pkgName);
        bundle.putString("server_id", serverId);
        msg.setData(bundle);
        // sendMessage only queues the message, so the retry runs later on the Handler's thread,
        // not inside the network callback that asked for it.
        handler.sendMessage(msg);
    }

    public void syncAir(final String packname, final String serverId, final long networkTime, IWeatherListener listener) {

        DataLog.logHttpInfo("http --->>>> syncAir , key:" + serverId + ", package:" + packname);
        // The listener given here is passed to the client along with the request. The callback
        // answers whichever listener it is handed together with the result.
        networkClient.syncAirQuality(serverId, networkTime, new WeatherClient.WeatherCallback() {

            @Override
            public void onResult(FetchResult response, IWeatherListener weatherSyncListener) {
                Air item = null;
                // A valid reply records its expiration even if the body later turns out to be
                // empty or unparsable, so isRecentlySynced reports the data as fresh either way.
                if (response != null && response.isValid()) {
                    cache.recordSyncTime(serverId, "airquality", response.getExpiration());
                    String strAir = response.getText();
                    if (!TextUtils.isEmpty(strAir)) {
                        try {
                            long ts = System.currentTimeMillis();
                            // Any exception from parsing leaves item null and sets the response
                            // code to -1. That -1 later keeps the fallback from reporting 200.
                            item = responseParser.parseAir(serverId, strAir, ts);
                        } catch (Exception e) {
                            e.printStackTrace();

                            // 将解析失败的错误码定义为-1
                            response.setCode(-1);
                        }

                        // With an empty body nothing is parsed and the SyncCallback is not told.
                        // The remote listener still gets the cached value further down.
                        if (item != null && WeatherSyncManager.this.listener != null) {
                            WeatherSyncManager.this.listener.onAirChanged(response.getCode(), packname, serverId, item);
                        }
                    }
                } else if (response != null && response.getCode() == ErrorCode.LocalTimeNotMatchNetwork.getCode()) {
                    // Normally postSync retries through the Handler and this callback returns
                    // without replying, leaving the reply to the retried call. When
                    // isInternational is set, nothing is queued and the code falls through to
                    // answer the remote listener with cached data.
                    if (!WeatherApiImpl.isInternational) {
                        postSync(1, packname, serverId, response.getDate(), weatherSyncListener);
                        return;
                    } else {
                        DataLog.logDataInfo("This section in the Row version causes an endless loop, so skip it.");
                    }
                }

                // Both binder checks must pass before any remote call. A dead or unresponsive
                // listener gets nothing, and only an error is logged.
                if (weatherSyncListener != null && weatherSyncListener.asBinder().isBinderAlive() && weatherSyncListener.asBinder().pingBinder()) {
                    try {
                        // Fallback used by every sync method: when there is no fresh item, the
                        // cached one is sent and any code other than -1 is reported as 200.
                        // Example: an invalid reply with code 500 and a cached Air gives code 200
                        // with that Air, while a parse failure gives -1 with the cached Air. If
                        // nothing is cached, null is sent.
                        if (item == null) {
                            item = cache.getAir(serverId);
                            if (response != null && response.getCode() != -1) {
                                response.setCode(200);
                            }
                        }
                        DataLog.logDataInfo("DataManager ---> weatherSyncListener.onAirChanged");
                        // A null response is reported as code -1.
                        weatherSyncListener.onAir(response != null ? response.getCode() : -1, serverId, item);
                    } catch (RemoteException e) {
                        DataLog.logDataError("DataManager ---> weatherSyncListener.onAirChanged 失败");
                        e.printStackTrace();
                    }
                } else {
                    DataLog.logDataError("DataManager ---> 调用 weatherSyncListener.onAirChanged 失败！！！");
                }
            }
        }, listener);
    }

    /**
     * 同步alert , 首先 拿到数据 , 然后 发送消息
     */
    public void syncAlert(final String packname, final String serverId, final long networkTime, IWeatherListener listener) {
        DataLog.logDataInfo("http --->>> syncAlert, key:" + serverId);
        // Alerts behave differently from the other kinds: a parse that yields nothing clears the
        // cached alerts, and the remote reply may carry null instead of cached data.
        networkClient.syncAlerts(serverId, networkTime, new WeatherClient.WeatherCallback() {

            @Override
            public void onResult(FetchResult response, IWeatherListener weatherSyncListener) {
                List<Alert> alertList = null;
                String strResult = null;
                if (response != null && response.isValid()) {
                    cache.recordSyncTime(serverId, "alerts", response.getExpiration());
                    strResult = response.getText();

                    if (!TextUtils.isEmpty(strResult)) {
                        try {
                            long date = System.currentTimeMillis();
                            alertList = responseParser.parseAlerts(serverId, strResult, date);
                        } catch (Exception e) {
                            e.printStackTrace();

                            // 将解析失败的错误码定义为-1
                            response.setCode(-1);
                        }

                        // An empty list, a null list, or a parse failure is passed to the
                        // SyncCallback as null. WeatherDataCache stores that null, which replaces
                        // any earlier alerts for this city.
                        if (alertList != null && alertList.size() > 0) {
                            if (WeatherSyncManager.this.listener != null)
                                WeatherSyncManager.this.listener.onAlertChanged(response.getCode(), packname, serverId, alertList);
                        } else {
                            if (WeatherSyncManager.this.listener != null)
                                WeatherSyncManager.this.listener.onAlertChanged(response.getCode(), packname, serverId, null);
                        }
                    }
                } else {
                    // Unlike syncAir, this retry does not look at isInternational.
                    if (response != null && response.getCode() == ErrorCode.LocalTimeNotMatchNetwork.getCode()) {
                        postSync(2, packname, serverId, response.getDate(), weatherSyncListener);
                        return;
                    }
                }

                if (weatherSyncListener != null && weatherSyncListener.asBinder().isBinderAlive() && weatherSyncListener.asBinder().pingBinder()) {
                    try {
                        if (alertList == null) {
                            // Reached only when parsing produced no list at all. Cached alerts are
                            // used only if the reply had a body other than "[]". An empty body, an
                            // explicit "[]", or a failed request leaves alertList null, so the
                            // listener is told there are no alerts. A successfully parsed empty
                            // list skips this block and is sent as it is.
                            if (!TextUtils.isEmpty(strResult) && !strResult.equals("[]")) {
                                alertList = cache.getAlerts(serverId);
                            }
                            if (response != null && response.getCode() != -1) {
                                response.setCode(200);
                            }
                        }

                        weatherSyncListener.onAlerts(response != null ? response.getCode() : -1, serverId, alertList);
                        // After the remote reply, a null result is passed to the SyncCallback once
                        // more, which clears the cached alerts for this city even when the request
                        // failed. This happens only when the remote listener was reachable and a
                        // response exists.
                        if (alertList == null && WeatherSyncManager.this.listener != null && response != null) {
                            WeatherSyncManager.this.listener.onAlertChanged(response.getCode(), packname, serverId, null);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, listener);
    }

    public void syncCondition(final String packname, final String serverId, final long networkTime, IWeatherListener listener) {
        DataLog.logHttpInfo("http --->>> syncCondition, key:" + serverId);
        networkClient.syncCurrentConditions(serverId, networkTime, new WeatherClient.WeatherCallback() {

            @Override
            public void onResult(FetchResult response, IWeatherListener weatherSyncListener) {
                Condition item = null;
                if (response != null && response.isValid()) {
                    cache.recordSyncTime(serverId, "currentconditions", response.getExpiration());
                    String strCondition = response.getText();
                    if (!TextUtils.isEmpty(strCondition)) {
                        try {
                            long ts = System.currentTimeMillis();
                            item = responseParser.parseCondition(serverId, strCondition, ts);
                            // If the parser returns null, this log line throws a
                            // NullPointerException, and the catch turns it into code -1.
                            DataLog.logDataInfo("http -> syncCondition，key:" + serverId + " , 实时温度:" + item.getTemperature());
                        } catch (Exception e) {
                            e.printStackTrace();

                            // 将解析失败的错误码定义为-1
                            response.setCode(-1);
                        }

                        if (item != null && WeatherSyncManager.this.listener != null) {
                            WeatherSyncManager.this.listener.onConditionChanged(response.getCode(), packname, serverId, item);
                        }
                    }
                } else if (response != null && response.getCode() == ErrorCode.LocalTimeNotMatchNetwork.getCode()) {
                    // As with alerts, the condition retry is queued whether or not isInternational
                    // is set.
                    postSync(3, packname, serverId, response.getDate(), weatherSyncListener);
                    return;
                }

                if (weatherSyncListener != null && weatherSyncListener.asBinder().isBinderAlive() && weatherSyncListener.asBinder().pingBinder()) {
                    try {
                        if (item == null) {
                            // Unlike the other kinds, the cached condition itself is restamped
                            // with the current time before it is sent. The code is forced to 200
                            // only when a cached condition exists; if none exists, the original
                            // code goes out with a null item.
                            item = cache.getCondition(serverId);
                            if (item != null) {
                                item.setUpdateTime(System.currentTimeMillis());
                                if (response != null && response.getCode() != -1) {
                                    response.setCode(200);
                                }
                            }
                        }
                        DataLog.logDataInfo("DataManager ---> weatherSyncListener.onConditionChanged");
                        weatherSyncListener.onCondition(response != null ? response.getCode() : -1, serverId, item);
                    } catch (RemoteException e) {
                        DataLog.logDataError("DataManager ---> weatherSyncListener.onConditionChanged 失败");
                        e.printStackTrace();
                    }
                } else {
                    DataLog.logDataError("DataManager ---> 调用 weatherSyncListener.onConditionChanged 失败！！");
                }
            }
        }, listener);
    }

    /**
     * 同步 forecast, 首先 拿到数据, 然后调用接口
     */
    public void syncForecast(final String packname, final String serverId, final long networkTime, IWeatherListener listener) {
        // Forecasts follow the same sequence, recorded under the "forecasts" task path and
        // answered through onForecast.
        DataLog.logHttpInfo("http --->>> syncForecast, key:" + serverId);
        networkClient.syncDailyForecast(serverId, networkTime, new WeatherClient.WeatherCallback() {

            @Override
            public void onResult(FetchResult response, IWeatherListener weatherSyncListener) {
                List<Forecast> forecastList = null;

                if (response != null && response.isValid()) {
                    cache.recordSyncTime(serverId, "forecasts", response.getExpiration());
                    String strForecasts = response.getText();
                    DataLog.logDataInfo("serverId = " + serverId + ", Forecast 同步当前天气---> " + strForecasts);
                    if (!TextUtils.isEmpty(strForecasts)) {
                        try {
                            long ts = System.currentTimeMillis();
                            forecastList = responseParser.parseForecasts(serverId, strForecasts, ts);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // 将解析失败的错误码定义为-1
                            response.setCode(-1);
                        }

                        // The full parsed list goes to the SyncCallback, where WeatherDataCache
                        // stores it and later adjusts its first element from live conditions.
                        if (forecastList != null && WeatherSyncManager.this.listener != null) {
                            WeatherSyncManager.this.listener.onForecastChanged(response.getCode(), packname, serverId, forecastList);
                        }
                    }
                } else if (response != null && response.getCode() == ErrorCode.LocalTimeNotMatchNetwork.getCode()) {
                    postSync(4, packname, serverId, response.getDate(), weatherSyncListener);
                    return;
                }

                if (weatherSyncListener != null && weatherSyncListener.asBinder().isBinderAlive() && weatherSyncListener.asBinder().pingBinder()) {
                    try {
                        if (forecastList == null) {
                            forecastList = cache.getForecasts(serverId);
                            if (response != null && response.getCode() != -1) {
                                response.setCode(200);
                            }
                        }
                        // The remote listener receives the list after
                        // WeatherUtils.trimForecastList, while the cache keeps the full list. A
                        // null list is sent as null without trimming.
                        List<Forecast> trimmedForecasts = forecastList != null ? WeatherUtils.trimForecastList(forecastList) : null;
                        DataLog.logDataInfo("DataManager ---> weatherSyncListener.onForecastChanged");
                        weatherSyncListener.onForecast(response != null ? response.getCode() : -1, serverId, trimmedForecasts);
                    } catch (RemoteException e) {
                        DataLog.logDataError("DataManager ---> weatherSyncListener.onForecastChanged, 失败");
                        e.printStackTrace();
                    }
                } else {
                    DataLog.logDataError("DataManager --->调用 weatherSyncListener.onForecastChanged 失败！！！");
                }
            }
        }, listener);
    }

    /**
     * Indices follow the same sequence as syncAir, except that the request is not logged and an
     * unreachable remote listener is not logged either.
     */
    public void syncIndices(final String packname, final String serverId, final long networkTime, IWeatherListener listener) {
        networkClient.syncIndices(serverId, networkTime, new WeatherClient.WeatherCallback() {

            @Override
            public void onResult(FetchResult response, IWeatherListener weatherSyncListener) {
                Index item = null;
                if (response != null && response.isValid()) {
                    cache.recordSyncTime(serverId, "indices", response.getExpiration());
                    String strIndex = response.getText();
                    if (!TextUtils.isEmpty(strIndex)) {
                        try {
                            long ts = System.currentTimeMillis();
                            item = responseParser.parseIndex(serverId, strIndex, ts);
                        } catch (Exception e) {
                            e.printStackTrace();

                            // 将解析失败的错误码定义为-1
                            response.setCode(-1);
                        }

                        if (item != null && WeatherSyncManager.this.listener != null) {
                            WeatherSyncManager.this.listener.onIndexChanged(response.getCode(), packname, serverId, item);
                        }
                    }
                } else if (response != null && response.getCode() == ErrorCode.LocalTimeNotMatchNetwork.getCode()) {
                    // Re-queued with code 5, which handleMessage maps back to syncIndices.
                    postSync(5, packname, serverId, response.getDate(), weatherSyncListener);
                    return;
                }

                if (weatherSyncListener != null && weatherSyncListener.asBinder().isBinderAlive() && weatherSyncListener.asBinder().pingBinder()) {

                    try {
                        if (item == null) {
                            item = cache.getIndex(serverId);
                            if (response != null && response.getCode() != -1) {
                                response.setCode(200);
                            }
                        }
                        weatherSyncListener.onIndex(response != null ? response.getCode() : -1, serverId, item);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, listener);
    }

    /**
     * Hourly data follows the same sequence, recorded under the "hourly" task path and reported
     * through onHourlyChanged and onHourly.
     */
    public void syncTwentyHours(final String packname, final String serverId, final long networkTime, IWeatherListener listener) {
        DataLog.logDebug("http --->>> syncTwentyHours, key:" + serverId);
        DataLog.discardLog("http --->>> syncTwentyHours, key:" + serverId);

        networkClient.syncHourlyForecast(serverId, networkTime, new WeatherClient.WeatherCallback() {

            @Override
            public void onResult(FetchResult response, IWeatherListener weatherSyncListener) {
                List<TwentyHoursCondition> twentyHoursConditionList = null;
                DataLog.discardLog("syncTwentyHours: " + (response != null) + " isIsSuccess: " + (response != null && response.isValid()));
                if (response != null && response.isValid()) {
                    cache.recordSyncTime(serverId, "hourly", response.getExpiration());
                    String strTwentyHours = response.getText();
                    if (!TextUtils.isEmpty(strTwentyHours)) {
                        try {
                            long ts = System.currentTimeMillis();
                            twentyHoursConditionList = responseParser.parseTwentyHoursConditions(serverId, strTwentyHours, ts);
                            // If the parser returns null, this size call throws a
                            // NullPointerException, which the catch turns into code -1, as in
                            // syncCondition.
                            DataLog.discardLog("responseItem: " + twentyHoursConditionList.size());
                        } catch (Exception e) {
                            e.printStackTrace();
                            DataLog.discardLog("Exception: " + e);
                            // 将解析失败的错误码定义为-1
                            response.setCode(-1);
                        }
                        if (twentyHoursConditionList != null && WeatherSyncManager.this.listener != null) {
                            DataLog.discardLog("mChenageListener: ");
                            WeatherSyncManager.this.listener.onHourlyChanged(response.getCode(), packname, serverId, twentyHoursConditionList);
                        }
                    }
                } else if (response != null && response.getCode() == ErrorCode.LocalTimeNotMatchNetwork.getCode()) {
                    postSync(6, packname, serverId, response.getDate(), weatherSyncListener);
                    return;
                }

                // On the fallback path, an empty cache sends null with code 200 unless parsing
                // failed with -1.
                if (weatherSyncListener != null && weatherSyncListener.asBinder().isBinderAlive() && weatherSyncListener.asBinder().pingBinder()) {
                    try {
                        if (twentyHoursConditionList == null) {
                            twentyHoursConditionList = cache.getTwentyHours(serverId);
                            if (response != null && response.getCode() != -1) {
                                response.setCode(200);
                            }
                        }
                        if (response != null)
                            DataLog.discardLog("weatherSyncListener: syncTwentyHours:  NetworkResponse.getCode: " + response.getCode());

                        weatherSyncListener.onHourly(response != null ? response.getCode() : -1, serverId, twentyHoursConditionList);
                    } catch (RemoteException e) {
                        DataLog.discardLog("syncTwentyHours: RemoteException: " + e);
                        e.printStackTrace();
                    }
                }
            }
        }, listener);
    }
}

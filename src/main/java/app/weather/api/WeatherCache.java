/*
 * Serves weather data for a city in one of two ways: from a shared WeatherDataCache, or by handing
 * the request to that store for a refresh. It also passes refreshed results on to remote
 * listeners. Each request method reads the stored value and answers the caller at once with code
 * 200 when the value is present and the store reports it recently synced for that data kind;
 * otherwise it passes target, city and callback to the store. The matching notify method is the
 * return path: it gives the result to the store first, then delivers it to the listener registered
 * under the target. The listener map is the only state the two paths share; registerCallback fills
 * it and unregisterCallback empties it.
 */
package app.weather.api;

import android.content.Context;
import android.os.RemoteException;

import app.log.DataLog;
import app.log.WeatherUtils;
import app.weather.task.WeatherDataCache;

import com.lenovo.weathercenter.IWeatherListener;
import com.lenovo.weathercenter.entity.Air;
import com.lenovo.weathercenter.entity.Alert;
import com.lenovo.weathercenter.entity.Condition;
import com.lenovo.weathercenter.entity.Forecast;
import com.lenovo.weathercenter.entity.Index;
import com.lenovo.weathercenter.entity.TwentyHoursCondition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherCache {
    /**
     * Double-checked locking reads this field without a lock. Being volatile, a thread that sees
     * it non-null also sees the finished constructor.
     */
    private static volatile WeatherCache instance;
    /**
     * Obtained once in the constructor; every read, freshness check, fetch and result hand-off
     * goes through this store.
     */
    private WeatherDataCache dataStore;
    private Context context;
    /**
     * Maps a target string to exactly one listener. The first listener registered for a target is
     * kept, and later ones for the same target are ignored. Synchronized, so the notify methods'
     * lookups never see the map in the middle of a change.
     */
    private Map<String,IWeatherListener> callbacks = Collections.synchronizedMap(new HashMap<>());


    /**
     * The city listener is handed on to the store and not kept in this object.
     */
    private WeatherCache(Context context, WeatherDataCache.CityChangeListener listener) {
        this.context = context;
        dataStore = WeatherDataCache.getInstance(context,listener);
    }

    /**
     * Only the first call builds the instance; later calls return it and ignore their context and
     * listener arguments. WidgetManager passes a null listener, so the order of first callers
     * decides what listener reaches the store.
     */
    public static WeatherCache getInstance(Context context,WeatherDataCache.CityChangeListener listener) {
        if (instance == null) {
            synchronized (WeatherCache.class) {
                if (instance == null) {
                    instance = new WeatherCache(context,listener);
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized on the instance so that a check and the put or remove after it act as one step;
     * the synchronized map alone makes only each single call atomic. Adding keeps any entry that
     * already exists for the target. Removing runs only when the callback is mapped under some
     * target, and then drops the entry for the given target.
     */
    private synchronized void updateCallback(boolean add, String target, IWeatherListener callback) {
        if (add) {
            if (!callbacks.containsKey(target)) {
                callbacks.put(target, callback);
            }
        } else {
            if (callbacks.containsValue(callback)) {
                callbacks.remove(target);
            }
        }
    }

    public void registerCallback(String filterTarget, IWeatherListener callback) {
        updateCallback(true, filterTarget, callback);
    }

    /**
     * Example: a non-null Air recently synced under "airquality" goes straight to callback.onAir
     * with 200. A null Air, or one not recently synced, goes to the store's requestAir. When the
     * value is fresh but the callback is null, dead or does not answer a ping, nothing is sent and
     * no fetch is made.
     */
    public void requestAir(String target, String cityId, IWeatherListener callback) {
        Air air = dataStore.getAir(cityId);
        boolean cached = air != null;
        if (cached) {
            if (dataStore.isRecentlySynced(cityId, "airquality")) {
                // Both binder checks must pass; the null test comes first so asBinder is never
                // called on null.
                if ((callback != null && callback.asBinder().isBinderAlive()) && callback.asBinder().pingBinder()) {
                    try {
                        callback.onAir(200, cityId, air);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                dataStore.requestAir(target, cityId, callback);
            }
        } else {
            dataStore.requestAir(target, cityId, callback);
        }
    }

    public void requestAlerts(String target, String cityId, IWeatherListener callback) {
        List<Alert> alerts = dataStore.getAlerts(cityId);
        // An empty list counts as not cached, so a city with no stored alerts is fetched again on
        // every request.
        boolean cached = (alerts != null && alerts.size() > 0);
        if (cached) {
            if (dataStore.isRecentlySynced(cityId, "alerts")) {
                if ((callback != null && callback.asBinder().isBinderAlive()) && callback.asBinder().pingBinder()) {
                    try {
                        callback.onAlerts(200, cityId, alerts);
                        DataLog.logDataInfo("Alert \u8fd4\u56de\u7f13\u5b58\u6570\u636e, id:" + cityId);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                dataStore.requestAlert(target, cityId, callback);
            }
        } else {
            dataStore.requestAlert(target, cityId, callback);
        }
    }

    public void requestCondition(String target, String cityId, IWeatherListener callback) {
        Condition condition = dataStore.getCondition(cityId);
        boolean cached = condition != null;
        if (cached) {
            if (dataStore.isRecentlySynced(cityId, "currentconditions")) {
                if ((callback != null && callback.asBinder().isBinderAlive()) && callback.asBinder().pingBinder()) {
                    try {
                        callback.onCondition(200, cityId, condition);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                DataLog.logDataInfoAlt("Condition\u8fc7\u671f \u8bf7\u6c42\u7f51\u7edc\u6570\u636e...");
                dataStore.requestCondition(target, cityId, callback);
            }
        } else {
            dataStore.requestCondition(target, cityId, callback);
        }
    }

    public void requestForecast(String target, String cityId, IWeatherListener callback) {
        List<Forecast> forecasts = dataStore.getForecasts(cityId);
        boolean cached = forecasts != null && forecasts.size() > 0;
        if (cached) {
            if (dataStore.isRecentlySynced(cityId, "forecasts")) {
                if ((callback != null && callback.asBinder().isBinderAlive()) && callback.asBinder().pingBinder()) {
                    try {
                        // The cached list goes through WeatherUtils.trimForecastList before
                        // delivery, the same step notifyForecast applies to fetched lists.
                        callback.onForecast(200, cityId, WeatherUtils.trimForecastList(forecasts));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Safe to read the first element here, because the cached test already required at
                // least one forecast.
                DataLog.logDataDebug("Forecast \u8bf7\u6c42\u7f51\u7edc\u6570\u636e...   time:" + forecasts.get(0).getTimestamp());
                dataStore.requestForecast(target, cityId, callback);
            }
        } else {
            DataLog.logDataDebug("getForcast:onlne_2 "+cityId);
            dataStore.requestForecast(target, cityId, callback);
        }
    }

    public void requestIndices(String target, String cityId, IWeatherListener callback) {
        Index index = dataStore.getIndex(cityId);
        // Same freshness rule as the other kinds, keyed on "indices".
        boolean cached = index != null;
        if (cached) {
            if (dataStore.isRecentlySynced(cityId, "indices")) {
                if ((callback != null && callback.asBinder().isBinderAlive()) && callback.asBinder().pingBinder()) {
                    try {
                        callback.onIndex(200, cityId, index);
                        DataLog.logDataInfo("indices, \u8fd4\u56de\u7f13\u5b58\u7684\u6570\u636e, key:" + cityId);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                dataStore.requestIndices(target, cityId, callback);
            }
        } else {
            dataStore.requestIndices(target, cityId, callback);
        }
    }

    public void requestTwentyHours(String target, String cityId, IWeatherListener callback) {
        List<TwentyHoursCondition> twentyHoursConditionList = dataStore.getTwentyHours(cityId);
        boolean cached = (twentyHoursConditionList != null && twentyHoursConditionList.size() > 0);
        if (cached) {
            // Read once into a local so the same value is both logged and tested.
            boolean recent = dataStore.isRecentlySynced(cityId, "hourly");
            DataLog.discardLog("getTwentyHours:  1111: " + recent);
            if (recent) {
                if ((callback != null && callback.asBinder().isBinderAlive()) && callback.asBinder().pingBinder()) {
                    try {
                        callback.onHourly(200, cityId, twentyHoursConditionList);
                        DataLog.discardLog("24hour, \u8fd4\u56de\u7f13\u5b58\u7684\u6570\u636e, key:");
                    } catch (RemoteException e) {
                        DataLog.discardLog("getTwentyHours: RemoteException: " + e);
                        e.printStackTrace();
                    }
                }
            } else {
                DataLog.discardLog("getTwentyHours: 2222: ");
                dataStore.requestTwentyHours(target, cityId, callback);
            }
        } else {
            DataLog.discardLog("getTwentyHours: 3333");
            dataStore.requestTwentyHours(target, cityId, callback);
        }
    }

    public void unregisterCallback(String filterTarget, IWeatherListener callback) {
        updateCallback(false, filterTarget, callback);
    }

    /**
     * Called with a fetch result for a request made under target. The store gets the raw value,
     * null included, before any listener sees it; the listener then gets an empty Air in place of
     * null, with the error code unchanged.
     */
    public void notifyAir(int errorCode, String target, String cityId, Air air) {
        dataStore.onAirChanged(errorCode,target, cityId, air);

        if (null == air) {
            air = new Air();
        }
        // This looks up the listener registered under target, not the callback given to
        // requestAir, so nothing is sent when no listener is registered for that target.
        IWeatherListener callback = callbacks.get(target);
        if ((callback != null && callback.asBinder().isBinderAlive()) && callback.asBinder().pingBinder()) {
            try {
                callback.onAir(errorCode, cityId, air);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void notifyAlerts(int errorCode,String target, String cityId, List<Alert> alerts) {

        // Alerts are stored before the null list is replaced, so the store sees the value exactly
        // as it arrived.
        dataStore.onAlertChanged(errorCode,target, cityId, alerts);

        if (null == alerts) {
            alerts = new ArrayList<Alert>();
        }

        IWeatherListener callback = callbacks.get(target);
        if ((callback != null && callback.asBinder().isBinderAlive()) && callback.asBinder().pingBinder()) {
            try {
                callback.onAlerts(errorCode, cityId, alerts);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void notifyCondition(int errorCode,String target, String cityId, Condition condition) {
        dataStore.onConditionChanged(errorCode,target, cityId, condition);

        if (null == condition) {
            condition = new Condition();
        }

        IWeatherListener callback = callbacks.get(target);
        if ((callback != null && callback.asBinder().isBinderAlive()) && callback.asBinder().pingBinder()) {
            try {
                callback.onCondition(errorCode, cityId, condition);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Unlike the other notify methods, a null list is not replaced before delivery, and any
     * Exception, not only RemoteException, is caught and printed.
     */
    public void notifyForecast(int errorCode,String target, String cityId, List<Forecast> forecasts) {
        dataStore.onForecastChanged(errorCode,target, cityId, forecasts);

        IWeatherListener callback = callbacks.get(target);
        if ((callback != null && callback.asBinder().isBinderAlive()) && callback.asBinder().pingBinder()) {
            try {
                callback.onForecast(errorCode, cityId, WeatherUtils.trimForecastList(forecasts));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void notifyIndices(int errorCode, String target, String cityId, Index index) {
        dataStore.onIndexChanged(errorCode,target, cityId, index);

        if (null == index) {
            index = new Index();
        }

        IWeatherListener callback = callbacks.get(target);
        if ((callback != null && callback.asBinder().isBinderAlive()) && callback.asBinder().pingBinder()) {
            try {
                callback.onIndex(errorCode, cityId, index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    public void notifyTwentyHours(int errorCode,String target, String cityId, List<TwentyHoursCondition> twentyHoursConditionList) {
        // Hourly results are stored through onHourlyChanged; a null list reaches the listener as
        // an empty list.
        dataStore.onHourlyChanged(errorCode,target, cityId, twentyHoursConditionList);

        if (null == twentyHoursConditionList) {
            twentyHoursConditionList = new ArrayList<TwentyHoursCondition>();
        }

        IWeatherListener callback = callbacks.get(target);
        if ((callback != null && callback.asBinder().isBinderAlive()) && callback.asBinder().pingBinder()) {
            try {
                callback.onHourly(errorCode, cityId, twentyHoursConditionList);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

}

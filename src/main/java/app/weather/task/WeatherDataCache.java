/*
 * Caches the latest weather data for each city, keyed by server id, and answers whether a city's
 * data of a given kind is still fresh. Requests go out through the shared WeatherSyncManager,
 * which is built with this object as both its cache and its SyncCallback. Each parsed result comes
 * back through one of the synchronized on...Changed methods, is stored in its map, and is
 * announced to the CityChangeListener. A new current condition can also widen today's forecast
 * range. Sync expiry times are kept per city and task path; the sync manager writes them through
 * recordSyncTime and callers read them through isRecentlySynced.
 */
package app.weather.task;

import android.content.Context;

import com.lenovo.weathercenter.IWeatherListener;
import com.lenovo.weathercenter.entity.Air;
import com.lenovo.weathercenter.entity.Alert;
import com.lenovo.weathercenter.entity.Condition;
import com.lenovo.weathercenter.entity.Forecast;
import com.lenovo.weathercenter.entity.Index;
import com.lenovo.weathercenter.entity.TwentyHoursCondition;

import java.util.HashMap;
import java.util.List;

import app.log.DataLog;
import app.log.NetworkTime;

public class WeatherDataCache implements WeatherSyncManager.SyncCallback {

    /**
     * Volatile so that the double-checked lock in getInstance cannot hand out a partly built
     * instance to another thread.
     */
    private static volatile WeatherDataCache instance;
    private Context context;
    private WeatherSyncManager syncManager;
    /**
     * Set once in the constructor and may be null, in which case notifyChange does nothing.
     */
    private CityChangeListener changeListener;

    public interface CityChangeListener {
        void onCityChanged(String pkgName, String serverId);
    }

    /**
     * Each map holds the last value delivered for a server id. A later delivery overwrites it, and
     * a delivered null replaces any earlier value.
     */
    private HashMap<String, Air> airCache = new HashMap<String, Air>();
    private HashMap<String, List<Alert>> alertCache = new HashMap<String, List<Alert>>();
    private HashMap<String, Condition> conditionCache = new HashMap<String, Condition>();
    private HashMap<String, List<Forecast>> forecastCache = new HashMap<String, List<Forecast>>();
    private HashMap<String, Index> indexCache = new HashMap<String, Index>();
    private HashMap<String, List<TwentyHoursCondition>> twentyHoursCache = new HashMap<String, List<TwentyHoursCondition>>();
    /**
     * Keyed by "serverId|taskPath", for example "123|airquality". The values are the expiration
     * times that WeatherSyncManager takes from each valid reply, and isRecentlySynced compares
     * them with NetworkTime.getNetworkTime().
     */
    private final HashMap<String, Long> syncTimes = new HashMap<String, Long>();

    private WeatherDataCache(Context context, CityChangeListener listener) {
        this.context = context;
        // Passes itself twice: once as the store that sync results are recorded in and once as the
        // callback that receives parsed data. If a sync manager already exists, getInstance
        // returns it unchanged, and it keeps the cache and callback it was first built with.
        syncManager = WeatherSyncManager.getInstance(context, this, this);
        this.changeListener = listener;
    }

    /**
     * Only the first call's context and listener are used. Later calls return the existing
     * instance and ignore both arguments.
     */
    public static WeatherDataCache getInstance(Context context, CityChangeListener listener) {
        if (instance == null) {
            synchronized (WeatherDataCache.class) {
                if (instance == null) {
                    instance = new WeatherDataCache(context, listener);
                }
            }
        }
        return instance;
    }

    private void notifyChange(String pkgName, String serverId) {
        if (changeListener != null) {
            changeListener.onCityChanged(pkgName, serverId);
        }
    }

    private void updateForecastRange(String serverId, Condition condition) {
        // Nothing is adjusted until a forecast list has been cached. A condition that arrives
        // before any forecast is stored without touching a range.
        List<Forecast> forecasts = forecastCache.get(serverId);
        // 第一次还没有数据时返回
        if (forecasts == null || forecasts.size() <= 0) {
            return;
        }

        // Element 0 is treated as today's entry. The list is the cached object itself, so changing
        // it also changes what getForecasts returns. Example: with today's max 25 and min 15, a
        // live temperature of 27 raises the max to 27 and leaves the min alone, while 12 would
        // lower the min to 12.
        Forecast today = forecasts.get(0);
        if (condition.getTemperature() > today.getMaxTemp()) {
            // 当获取的实时温度超过最高温时，更新最高温
            forecasts.get(0).setMaxTemp(condition.getTemperature());
        }
        if (condition.getTemperature() < today.getMinTemp()) {
            // 当获取的实时温度低于最低温时，更新最低温
            forecasts.get(0).setMinTemp(condition.getTemperature());
        }
        // Puts the same list back under the same key, which the map already held.
        forecastCache.put(serverId, forecasts);
    }

    @Override
    synchronized public void onConditionChanged(int result, String pkg, String serverId, Condition condition) {
        // The condition is stored and the forecast adjusted before the listener is notified, so
        // the listener reads a cache in which the condition and today's range already agree.
        conditionCache.put(serverId, condition);
        updateForecastRange(serverId, condition);
        DataLog.logDataWarnAlt("onConditionChenaged----------->>sendCityDataAdd :" + serverId + "[" + pkg + "]");
        notifyChange(pkg, serverId);
    }

    @Override
    synchronized public void onHourlyChanged(int result, String pkgName, String serverId, List<TwentyHoursCondition> twentyHoursConditionList) {
        twentyHoursCache.put(serverId, twentyHoursConditionList);
        DataLog.logDataWarnAlt("onTwentyHoursChenaged----------->>sendCityDataAdd :" + serverId + "[" + pkgName + "]");
        notifyChange(pkgName, serverId);
    }

    @Override
    synchronized public void onForecastChanged(int result, String pkg, String serverId, List<Forecast> forecastList) {
        forecastCache.put(serverId, forecastList);
        DataLog.logDataWarnAlt("onForecastChenaged----------->>sendCityDataAdd :" + serverId + "[" + pkg + "]");
        notifyChange(pkg, serverId);
    }

    @Override
    synchronized public void onAlertChanged(int result, String pkg, String serverId, List<Alert> alertList) {
        alertCache.put(serverId, alertList);
        DataLog.logDataWarnAlt("onAlertChenaged----------->>sendCityDataAdd :" + serverId + "[" + pkg + "]");
        notifyChange(pkg, serverId);
    }

    @Override
    synchronized public void onAirChanged(int result, String pkg, String serverId, Air air) {
        airCache.put(serverId, air);
        DataLog.logDataWarnAlt("onAirChenaged----------->>sendCityDataAdd :" + serverId + "[" + pkg + "]");
        notifyChange(pkg, serverId);
    }

    /**
     * Returns true only while a recorded expiration is strictly in the future. With a stored value
     * of 1000, a network time of 999 gives true. A time of 1000 or later gives false, and so does
     * a key for which no sync was ever recorded.
     */
    public boolean isRecentlySynced(String serverId, String taskPath) {
        long currentTimeInMillis = NetworkTime.getNetworkTime();

        String cityTask = serverId + "|" + taskPath;
        if (syncTimes.containsKey(cityTask) && currentTimeInMillis < syncTimes.get(cityTask)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    synchronized public void onIndexChanged(int result, String pkgName, String serverId, Index index) {
        indexCache.put(serverId, index);
        DataLog.logDataWarnAlt("onIndexChenaged----------->>sendCityDataAdd :" + serverId + "[" + pkgName + "]");
        notifyChange(pkgName, serverId);
    }

    /**
     * Each getter returns the stored object itself, not a copy, or null when nothing was delivered
     * for that id.
     */
    public Air getAir(String serverId) {
        return airCache.get(serverId);
    }

    public List<Alert> getAlerts(String serverId) {
        return alertCache.get(serverId);
    }

    public Condition getCondition(String serverId) {
        return conditionCache.get(serverId);
    }

    public List<Forecast> getForecasts(String serverId) {
        return forecastCache.get(serverId);
    }

    public Index getIndex(String serverId) {
        return indexCache.get(serverId);
    }

    public List<TwentyHoursCondition> getTwentyHours(String serverId) {
        return twentyHoursCache.get(serverId);
    }

    /**
     * Called by WeatherSyncManager after each valid reply, with that reply's expiration as
     * nextSyncTime. Any earlier entry for the same city and path is replaced.
     */
    public void recordSyncTime(String serverId, String taskPath, long nextSyncTime) {
        String cityTask = serverId + "|" + taskPath;
        syncTimes.put(cityTask, nextSyncTime);
    }

    /**
     * Each request method stamps the call with the current network time and hands it to the sync
     * manager. The parsed data comes back later through the on...Changed callbacks, and the sync
     * manager sends its own reply to the remote listener l.
     */
    public void requestAir(String pkgName, String serverId, IWeatherListener l) {
        syncManager.syncAir(pkgName, serverId, NetworkTime.getNetworkTime(), l);
    }

    public void requestAlert(String pkgName, String serverId, IWeatherListener l) {
        syncManager.syncAlert(pkgName, serverId, NetworkTime.getNetworkTime(), l);
    }

    public void requestCondition(String pkgName, String serverId, IWeatherListener l) {
        syncManager.syncCondition(pkgName, serverId, NetworkTime.getNetworkTime(), l);
    }

    public void requestForecast(String pkgName, String serverId, IWeatherListener l) {
        syncManager.syncForecast(pkgName, serverId, NetworkTime.getNetworkTime(), l);
    }

    public void requestIndices(String pkgName, String serverId, IWeatherListener l) {
        syncManager.syncIndices(pkgName, serverId, NetworkTime.getNetworkTime(), l);
    }

    public void requestTwentyHours(String pkgName, String serverId, IWeatherListener l) {
        syncManager.syncTwentyHours(pkgName, serverId, NetworkTime.getNetworkTime(), l);
    }

}

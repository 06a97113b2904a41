/*
 * Keeps registered widget listeners supplied with air, current condition and forecast for a single
 * current city. This object is the callback for WeatherCache requests, the location widget
 * listener and the CityManager weather listener. Results from all three paths end in a notify
 * method that sends them to each live widget listener, but only when the city id matches
 * CityManager's current city. refreshWeather chooses between locating again and requesting data
 * for the default city, gated by a flag that a content provider and two broadcast receivers keep
 * current. The constructor sets up the receivers, location manager and retry handler; destroy
 * tears them down and drops the singleton.
 */
package app.weather.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import app.log.DataLog;
import app.log.DataSwitch;
import app.weather.ipc.WidgetWeatherListener;

import com.lenovo.weathercenter.IWeatherListener;
import com.lenovo.weathercenter.entity.Air;
import com.lenovo.weathercenter.entity.Alert;
import com.lenovo.weathercenter.entity.CityDetail;
import com.lenovo.weathercenter.entity.Condition;
import com.lenovo.weathercenter.entity.Forecast;
import com.lenovo.weathercenter.entity.Index;
import com.lenovo.weathercenter.entity.TwentyHoursCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * As a binder stub this object is passed to WeatherCache as the IWeatherListener, so results come
 * back through onAir, onCondition and onForecast. Index, alert and hourly results are received but
 * not forwarded.
 */
public class WidgetManager extends IWeatherListener.WeatherListenerStub implements LocationManagerApi.WidgetListener, CityManager.WeatherListener {
    private static volatile WidgetManager instance = null;
    /**
     * Time of the last startLocating call from refreshWeather, used to keep such calls at least 30
     * seconds apart.
     */
    private long lastLocateTime;
    /**
     * Time of the last provider query made while the flag was off, limiting those queries to one a
     * minute.
     */
    private long lastCheckTime;
    /**
     * Gate for refreshWeather. Set true by a confirmed enable broadcast, a non-null default city
     * or a successful provider query; set false when the weather app package is removed or its
     * data cleared.
     */
    private boolean weatherEnabled;
    /**
     * Public, but each add, remove and notify loop here holds the manager's lock while using it.
     */
    public List<WidgetWeatherListener> callbacks = new ArrayList<>();

    private Context context;
    private CityManager cityManager;
    private WeatherCache cache;
    /**
     * Passed as the cache target when a location arrives; set to null after a request when the
     * weather app is not installed.
     */
    private String lastCityId = null;
    private LocationManagerApi locationManager = null;
    private PackageChangeReceiver packageReceiver = null;
    private WeatherEnableReceiver enableReceiver;

    /**
     * Retries scheduled in the current run of failed locations, capped at three.
     */
    private int retryCount = 0;
    private boolean pending = false;
    private boolean locationReady = false;
    private boolean forecastReady = false;

    /**
     * The provider row whose first column reads 1 when weather is enabled.
     */
    public static final Uri WEATHER_ENABLE_URI = Uri.parse("content://com.zui.weather.PreferencesProvider/" + "WeatherEnable");
    // Message 1 retries locating after no usable location was received
    private Handler retryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The null check covers a message handled after destroy has cleared locationManager.
            if (msg.what == 1 && locationManager != null) {
                locationManager.startLocating();
            }
        }
    };

    /**
     * Wires the singletons together: this object becomes CityManager's weather listener and the
     * location manager's widget listener, and WeatherCache is fetched with a null city listener.
     * Both receivers stay registered on the given context until destroy.
     */
    private WidgetManager(Context context) {
        this.context = context;
        weatherEnabled = DataSwitch.isEnabled(context);
        DataLog.logDataInfoAlt("isWeatherEnable ------->>>> " + weatherEnabled);
        cityManager = CityManager.getInstance(this.context);
        cityManager.setWeatherListener(this);
        cache = WeatherCache.getInstance(this.context, null);
        locationManager = LocationManagerApi.getInstance(this.context);
        locationManager.setWidgetListener(this);
        packageReceiver = new PackageChangeReceiver();
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
        // Package broadcasts carry the package name in a package: URI, so the filter needs this
        // scheme to match them.
        packageFilter.addDataScheme("package");
        this.context.registerReceiver(packageReceiver, packageFilter);
        enableReceiver = new WeatherEnableReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zui.weather.WEATHER_ENABLE");
        this.context.registerReceiver(enableReceiver, filter);
    }


    // Fills any empty name field from one of the others that is set
    private void fillCityNames(CityDetail cityDetail) {
        // Order matters: the name fills first, then the English name, then the province. Example:
        // with only province P set, name and English name both become P. With name N and province
        // P but no English name, the English name becomes N, because the name step runs first.
        if (cityDetail != null) {
            if (TextUtils.isEmpty(cityDetail.getCityNameEn()) || TextUtils.isEmpty(cityDetail.getCityName()) || TextUtils.isEmpty(cityDetail.getProvince())) {
                if (!TextUtils.isEmpty(cityDetail.getCityName())) {
                    if (TextUtils.isEmpty(cityDetail.getCityNameEn())) {
                        cityDetail.setCityNameEn(cityDetail.getCityName());
                    }
                    if (TextUtils.isEmpty(cityDetail.getProvince())) {
                        cityDetail.setProvince(cityDetail.getCityName());
                    }
                }

                if (!TextUtils.isEmpty(cityDetail.getCityNameEn())) {
                    if (TextUtils.isEmpty(cityDetail.getCityName())) {
                        cityDetail.setCityName(cityDetail.getCityNameEn());
                    }
                    if (TextUtils.isEmpty(cityDetail.getProvince())) {
                        cityDetail.setProvince(cityDetail.getCityNameEn());
                    }
                }

                if (!TextUtils.isEmpty(cityDetail.getProvince())) {
                    if (TextUtils.isEmpty(cityDetail.getCityName())) {
                        cityDetail.setCityName(cityDetail.getProvince());
                    }
                    if (TextUtils.isEmpty(cityDetail.getCityNameEn())) {
                        cityDetail.setCityNameEn(cityDetail.getProvince());
                    }
                }
            }
        }
    }

    /**
     * Acts only when the weather app package is removed or has its data cleared. It forgets the
     * last location and the default and current city, and turns the switch and flag off. It then
     * tells each live widget listener that the update is done and sends that package a
     * data-cleared broadcast.
     */
    public class PackageChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && null != intent.getData() && !TextUtils.isEmpty(intent.getAction())) {
                // For a package: URI the scheme-specific part is the package name.
                String packageName = intent.getData().getSchemeSpecificPart();
                if (packageName.equalsIgnoreCase("com.zui.weather")) {
                    if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(intent.getAction()) ||
                            Intent.ACTION_PACKAGE_DATA_CLEARED.equalsIgnoreCase(intent.getAction())) {
                        LocationManagerApi.lastLocation = null;
                        DataLog.logDataDebug("=WidgetManagerApi= ACTION_PACKAGE_REMOVED");
                        cityManager.setDefaultCityId(null);
                        cityManager.setCurrentCity(null);
                        DataSwitch.setEnabled(WidgetManager.this.context, false);
                        weatherEnabled = false;
                        // Under the lock that guards the list's changes; an exception is caught per
                        // listener, so one failing listener does not stop the rest.
                        synchronized (WidgetManager.this) {
                            for (int i = 0; i < callbacks.size(); i++) {
                                try {
                                    if ((callbacks.get(i).asBinder().isBinderAlive()) && callbacks.get(i).asBinder().pingBinder()) {
                                        DataLog.logDataDebugAlt("onDefaultCityRemoved --> " + callbacks.get(i));
                                        callbacks.get(i).onUpdateDone();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        sendDataClearedBroadcast();
                    }
                }
            }
        }
    }

    /**
     * Any exception from the lookup, such as a package that is not found, yields false.
     */
    public static boolean isWeatherAppInstalled(Context context) {
        boolean installed = false;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.zui.weather", 0);
            if (null != info) {
                installed = true;
            }
        } catch (Exception ex) {
            installed = false;
        }

        return installed;
    }


    /**
     * Reads the first column of the first row and is true only when that value is exactly 1. A
     * null cursor, an empty result or any Exception from the query gives false.
     */
    public static boolean queryWeatherEnabled(Context context) {
        boolean enabled = false;
        try {
            Cursor cursor = context.getContentResolver().query(WEATHER_ENABLE_URI, null, null, null, null);
            try {
                if (cursor == null) {
                    DataLog.logDataWarn("cursor == null , \u6ca1\u6709\u5929\u6c14\u57ce\u5e02\u6570\u636e");
                } else if (cursor.moveToFirst()) {
                    int value = cursor.getInt(0);
                    DataLog.logDataDebugAlt("ZuiWeather enable--->>> " + value);
                    enabled = (value == 1);
                }
            } catch (Throwable t) {
                // Works like try-with-resources: on a failure the cursor is closed, any close
                // error is attached as suppressed, and the original is rethrown to the outer
                // catch.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable closeError) {
                        t.addSuppressed(closeError);
                    }
                }
                throw t;
            }

            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            DataLog.logDataWarn(e.getMessage());
        }
        return enabled;
    }

    public class WeatherEnableReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // This only ever turns the flag on, and only after the provider confirms; if the
            // provider says disabled, the broadcast changes nothing.
            if (intent != null && "com.zui.weather.WEATHER_ENABLE".equals(intent.getAction()) && queryWeatherEnabled(context)) {
                DataLog.logDataDebugAlt("weather\u540c\u610f\u6743\u9650");
                weatherEnabled = true;
                DataSwitch.setEnabled(context, true);
            }
        }
    }

    /**
     * Sends each live listener an empty city, air, condition and forecast list with code 200, so
     * the widgets show no data. A failure at one listener is swallowed and the loop goes on.
     */
    private synchronized void clearWidgets() {
        for (WidgetWeatherListener callback : callbacks) {
            try {
                if ((callback.asBinder().isBinderAlive()) && callback.asBinder().pingBinder()) {
                    DataLog.logDataWarnAlt("\u901a\u77e5\u684c\u9762\u6e05\u9664\u6570\u636e\uff01");
                    callback.onAirUpdated(200, new CityDetail(), new Air());
                    callback.onConditionUpdated(200, new CityDetail(), new Condition());
                    callback.onForecastUpdated(200, new CityDetail(), new ArrayList<Forecast>());
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Double-checked locking on the volatile instance; only the context from the first call is
     * used.
     */
    public static WidgetManager getInstance(Context context) {
        if (instance == null) {
            synchronized (WidgetManager.class) {
                if (instance == null) {
                    instance = new WidgetManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * List.contains refuses duplicates, so equal listeners are added once. Each new listener also
     * sets this object again as the location manager's widget listener.
     */
    private synchronized void updateCallback(boolean add, WidgetWeatherListener callback) {
        if (add) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
                locationManager.setWidgetListener(this);
            }
        } else {
            if (callbacks.contains(callback)) {
                callbacks.remove(callback);
            }
        }
    }

    /**
     * setPackage limits delivery to the weather app package.
     */
    private void sendDataClearedBroadcast() {
        Intent broadcastIntent = new Intent("com.zui.weather.ACTION_PACKAGE_DATA_CLEARED");
        broadcastIntent.setPackage("com.zui.weather");
        context.sendBroadcast(broadcastIntent);
    }

    /**
     * Sends nothing for any city other than the current one, comparing ids without regard to case;
     * cityId is dereferenced, so it must not be null. With no current city a new empty CityDetail
     * is compared, and a null Air is sent as an empty one.
     */
    private synchronized void notifyAirChanged(int errorCode, String cityId, Air air) {
        CityDetail currentCity = cityManager.getCurrentCity();

        if (null == currentCity) {
            currentCity = new CityDetail();
        }
        if (null == air) {
            air = new Air();
        }
        if (cityId.equalsIgnoreCase(currentCity.getCityId())) {
            for (WidgetWeatherListener callback : callbacks) {
                try {
                    if ((callback.asBinder().isBinderAlive()) && callback.asBinder().pingBinder()) {
                        callback.onAirUpdated(errorCode, currentCity, air);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Same city filter and null handling as notifyAirChanged, applied to conditions; the
     * temperature is logged before each delivery.
     */
    private synchronized void notifyConditionChanged(int errorCode, String cityId, Condition condition) {
        CityDetail currentCity = cityManager.getCurrentCity();
        if (null == currentCity) {
            currentCity = new CityDetail();
        }
        if (null == condition) {
            condition = new Condition();
        }

        if (cityId.equalsIgnoreCase(currentCity.getCityId())) {

            for (WidgetWeatherListener callback : callbacks) {
                try {
                    if ((callback.asBinder().isBinderAlive()) && callback.asBinder().pingBinder()) {
                        DataLog.logDataInfo("sendConditionChanged --\u300b\u8fdb\u5165sdk, \u901a\u77e5\u684c\u9762\u5c0f\u90e8\u4ef6, \u6e29\u5ea6:" + condition.getTemperature());
                        callback.onConditionUpdated(errorCode, currentCity, condition);
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Same city filter; a null list is sent as an empty list.
     */
    private synchronized void notifyForecastChanged(int errorCode, String cityId, List<Forecast> forecasts) {
        CityDetail currentCity = cityManager.getCurrentCity();
        if (null == currentCity) {
            currentCity = new CityDetail();
        }
        if (null == forecasts) {
            forecasts = new ArrayList<>();
        }

        if (cityId.equalsIgnoreCase(currentCity.getCityId())) {

            for (WidgetWeatherListener callback : callbacks) {
                try {
                    if ((callback.asBinder().isBinderAlive()) && callback.asBinder().pingBinder()) {
                        callback.onForecastUpdated(errorCode, currentCity, forecasts);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Hourly, alert and index changes from CityManager are ignored; the widgets show only air,
     * condition and forecast.
     */
    @Override
    public void onTwentyHoursChanged(int errorCode, String cityId, List<TwentyHoursCondition> twentyHoursConditionList) {
    }

    @Override
    public void onConditionChanged(int errorCode, String cityId, Condition condition) {
        // On this CityManager path a null condition is dropped, while onCondition sends it on as
        // an empty Condition.
        if (condition != null) {
            notifyConditionChanged(errorCode, cityId, condition);
        }
    }

    @Override
    public void onAlertChanged(int errorCode, String cityId, List<Alert> alerts) {
    }

    public void registerCallback(WidgetWeatherListener callback) {
        updateCallback(true, callback);
    }

    /**
     * Teardown runs in order: receivers, then the location manager's listener and the manager
     * itself, then any pending retry. Nulling the fields makes a second call skip what is already
     * gone, and clearing instance lets the next getInstance build a new manager.
     */
    public void destroy(Context context) {
        DataLog.logDataWarnAlt("WidgetManagerApi------------> destroy");
        if (packageReceiver != null) {
            context.unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
        if (enableReceiver != null) {
            context.unregisterReceiver(enableReceiver);
            enableReceiver = null;
        }
        if (locationManager != null) {
            locationManager.clearWidgetListener();
            locationManager.onDestroy();
            locationManager = null;
        }
        if (retryHandler != null) {
            if (retryHandler.hasMessages(1)) {
                retryHandler.removeMessages(1);
            }
        }
        instance = null;
    }

    /**
     * A non-null city turns the flag on; a null one leaves it as it is. Nothing else happens
     * unless the weather app is installed. In that case the city becomes both default and current
     * before its air, condition and forecast are requested, and a null city clears the widgets
     * instead.
     */
    public void setDefaultCity(String target, CityDetail defaultCity) {
        if (defaultCity == null) {
            DataLog.logDataDebug("setDefaultCity----null");
        } else {
            weatherEnabled = true;
        }
        fillCityNames(defaultCity);
        if (isWeatherAppInstalled(context)) {
            cityManager.setDefaultCityId(defaultCity == null ? null : defaultCity.getCityId());
            cityManager.setCurrentCity(defaultCity);

            if (null != defaultCity) {
                cache.requestAir(target, defaultCity.getCityId(), this);
                cache.requestCondition(target, defaultCity.getCityId(), this);
                cache.requestForecast(target, defaultCity.getCityId(), this);
            } else {
                Log.e("weather-center", "defaultCityDetail is null ,\u6ca1\u6709\u9ed8\u8ba4\u57ce\u5e02\uff0c\u6e05\u9664\u684c\u9762\u5929\u6c14");
                clearWidgets();
            }
        }
    }

    @Override
    public void onCurrentLocationChanged(int errorCode, CityDetail newLocation) {
        DataLog.logDataWarnAlt("onWidgetLocationChanged..................");
        if (null != newLocation && newLocation.getCityId() != null) {
            retryCount = 0;
            fillCityNames(newLocation);
            if (!isWeatherAppInstalled(context)) {
                DataLog.logDataDebug("onWidgetLocationChanged....XXXXXX");
                cache.requestCondition(lastCityId, newLocation.getCityId(), this);
                cache.requestForecast(lastCityId, newLocation.getCityId(), this);
                lastCityId = null;
            } else {
                DataLog.logDataDebug("onWidgetLocationChanged...NNNNNNN");
                cache.requestCondition(lastCityId, newLocation.getCityId(), this);
                cache.requestForecast(lastCityId, newLocation.getCityId(), this);
            }

            if ("real".equals(newLocation.label)) {
                newLocation.setPublishTime("00000000");
                cityManager.setCurrentCity(newLocation);
            }
        } else {
            // Without a usable location, up to three retries are scheduled 5.1 seconds apart, and
            // only when none is pending. Example: the first three failures raise retryCount to 1,
            // 2 and 3, each scheduling message 1. The fourth finds 3 not below 3, schedules
            // nothing and resets the count to 0, so the next failure starts a new round.
            if (retryCount < 3) {
                if (!retryHandler.hasMessages(1)) {
                    final Message msg = retryHandler.obtainMessage(1);
                    retryHandler.sendMessageDelayed(msg, 5100);
                    retryCount++;
                }
            } else {
                retryCount = 0;
            }
        }
    }

    @Override
    public void onForecast(int errorCode, String cityId, List<Forecast> forecast) throws RemoteException {
        DataLog.logDataWarnAlt("---###---" + " errorCode:" + errorCode + ", cityId:" + cityId + "forecastList:" + forecast);
        // A non-null list replaces the incoming code with 200; a null list keeps the code and
        // reaches widgets as an empty list.
        errorCode = forecast != null ? 200 : errorCode;
        notifyForecastChanged(errorCode, cityId, forecast);
    }

    public void unregisterCallback(WidgetWeatherListener callback) {
        updateCallback(false, callback);
    }

    /**
     * Stops the weather cache from delivering to this widget id.
     */
    public void removeWidget(String widgetId) {
        DataLog.logDataWarnAlt("removeWidget --> " + widgetId);
        // The cache drops the entry for this widget id only when this manager is registered there
        // under some target.
        cache.unregisterCallback(widgetId, this);
    }

    @Override
    public void onAirChanged(int errorCode, String cityId, Air air) {
        if (air != null) {
            notifyAirChanged(errorCode, cityId, air);
        }
    }

    @Override
    public void onIndex(int errorCode, String cityId, Index index) throws RemoteException {
    }

    @Override
    public void onAlerts(int errorCode, String cityId, List<Alert> alerts) throws RemoteException {
    }

    @Override
    public void onHourly(int errorCode, String cityId, List<TwentyHoursCondition> twentyHoursCondition) throws RemoteException {
    }

    @Override
    public void onIndexChanged(int errorCode, String cityId, Index index) {
    }

    @Override
    public void onAir(int errorCode, String cityId, Air air) throws RemoteException {
        DataLog.logDataWarnAlt("---###---" + " errorCode:" + errorCode + ", cityId:" + cityId + "air:" + air);
        // Same override as onForecast: a non-null Air means code 200, and a null Air is sent on as
        // an empty one.
        errorCode = air != null ? 200 : errorCode;
        notifyAirChanged(errorCode, cityId, air);
    }

    @Override
    public void onForecastChanged(int errorCode, String cityId, List<Forecast> forecasts) {
        // This CityManager path ignores null and empty lists, while onForecast sends them on.
        if (null != forecasts && forecasts.size() > 0) {
            notifyForecastChanged(errorCode, cityId, forecasts);
        }
    }

    @Override
    public void onCondition(int errorCode, String cityId, Condition condition) throws RemoteException {
        DataLog.logDataWarnAlt("---###---" + " errorCode:" + errorCode + ", cityId:" + cityId + "condition:" + condition);
        // A non-null condition replaces the incoming code with 200; a null one keeps the code.
        errorCode = condition != null ? 200 : errorCode;
        notifyConditionChanged(errorCode, cityId, condition);
    }

    /**
     * While the flag is off, the provider is asked at most once a minute, and the call returns if
     * it still reports disabled. Example: two calls 20 s apart with the flag off make one query,
     * and the second call returns at once.
     */
    public void refreshWeather(String target) {
        if (!weatherEnabled) {
            Log.i("data-center", "\u5929\u6c14APP\u672a\u540c\u610f\u6743\u9650 --> " + target);

            if ((System.currentTimeMillis() - lastCheckTime) > DateUtils.MINUTE_IN_MILLIS) {
                weatherEnabled = queryWeatherEnabled(context);
                lastCheckTime = System.currentTimeMillis();
                if (weatherEnabled) {
                    Log.i("data-center", "\u5929\u6c14\u6743\u9650\u5df2\u6062\u590d\u6b63\u5e38");
                    DataSwitch.setEnabled(context, true);
                }
            }
            if (!weatherEnabled) {
                Log.i("data-center", "\u65e0\u6743\u9650,return");
                return;
            }
        }
        boolean weatherAppExist = isWeatherAppInstalled(context);
        DataLog.logDataDebug("checkWeatherAppExists-->" + weatherAppExist);
        int locationMode = 0;

        try {
            // If reading the setting fails, locationMode stays 0, which equals LOCATION_MODE_OFF,
            // so location counts as unavailable.
            locationMode = Settings.Secure.getInt(context.getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE);
        } catch (Exception e) {
        }
        // Location is used only when its mode is not off and background location permission is
        // granted.
        boolean locationAvailable = locationMode != android.provider.Settings.Secure.LOCATION_MODE_OFF
                && context.checkSelfPermission("android.permission.ACCESS_BACKGROUND_LOCATION") == PackageManager.PERMISSION_GRANTED;
        if (locationAvailable) {
            // When CityManager asks for a new fix, locating starts at most once every 30 seconds,
            // and no data is requested in this call.
            if (cityManager.needLocate()) {
                DataLog.logDataDebugAlt("\u9700\u8981\u91cd\u65b0\u5b9a\u4f4d\u57ce\u5e02...");
                if ((System.currentTimeMillis() - lastLocateTime) > 30000) {
                    locationManager.startLocating();
                    lastLocateTime = System.currentTimeMillis();
                }
            } else {
                String defaultCityId = cityManager.getDefaultCityId();
                // With location on but no default city set, nothing is requested.
                if (TextUtils.isEmpty(defaultCityId)) {
                    DataLog.logDataDebugAlt("\u5f53\u524d\u6ca1\u6709\u8bbe\u7f6e\u9ed8\u8ba4\u57ce\u5e02\uff01");
                    return;
                }
                cache.requestCondition(target, defaultCityId, this);
                cache.requestForecast(target, defaultCityId, this);
            }
        } else {
            DataLog.logDataDebugAlt("\u5b9a\u4f4d\u4e0d\u53ef\u7528");
            String defaultCityId = cityManager.getDefaultCityId();
            // Without location, the default city is requested whenever its id is not null.
            if (defaultCityId != null) {
                cache.requestCondition(target, defaultCityId, this);
                cache.requestForecast(target, defaultCityId, this);
            }
        }
    }
}

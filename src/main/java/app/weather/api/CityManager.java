/*
 * Tracks which client packages follow which city ids, looks up city details and passes weather
 * updates on to clients. updateServerIdsByPackageName feeds each id into onCityChanged, which
 * records the package against the id in cityPackages and, if no detail is cached yet, starts an
 * asynchronous lookup that later stores a merged CityDetail in cityDetails. Each weather callback
 * goes to WeatherCache only when the package is registered for that id, and to the single
 * in-process WeatherListener for every id. Register and request calls go straight to WeatherCache.
 * needLocate decides whether a new location fix is needed, using lastLocateTime from
 * recordLocateTime and defaultCityId.
 */
package app.weather.api;

import android.content.Context;
import android.text.TextUtils;

import app.log.DataLog;
import app.log.WeatherUtils;
import app.weather.FetchResult;
import app.weather.LocationClient;
import app.weather.data.WeatherApiImpl;
import app.weather.data.WeatherJsonParser;
import app.weather.data.WeatherServiceFactory;
import app.weather.ipc.HotCityData;
import app.weather.task.WeatherDataCache;
import app.weather.task.WeatherSyncManager;

import com.lenovo.weathercenter.IWeatherListener;
import com.lenovo.weathercenter.entity.Air;
import com.lenovo.weathercenter.entity.Alert;
import com.lenovo.weathercenter.entity.CityDetail;
import com.lenovo.weathercenter.entity.Condition;
import com.lenovo.weathercenter.entity.Forecast;
import com.lenovo.weathercenter.entity.HotCity;
import com.lenovo.weathercenter.entity.Index;
import com.lenovo.weathercenter.entity.TwentyHoursCondition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CityManager implements WeatherDataCache.CityChangeListener, WeatherSyncManager.SyncCallback {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile CityManager instance;
    private final WeatherApiImpl cityApi;
    private final WeatherCache weatherCache;
    private final WeatherJsonParser cityParser;
    /**
     * Keyed by city id. Filled only by the asynchronous lookup in searchCityByServerId, so an id
     * can be registered in cityPackages well before its detail appears here.
     */
    private final HashMap<String, CityDetail> cityDetails = new HashMap();
    /**
     * City id to the package names that asked for it. The on*Changed callbacks read this list to
     * decide which packages WeatherCache should notify. onCityChanged adds each package at most
     * once per id.
     */
    private final HashMap<String, List<String>> cityPackages = new HashMap();
    /**
     * Epoch milliseconds of the last successful fix. It stays 0 until recordLocateTime is called,
     * and needLocate counts failures only while it is 0.
     */
    private long lastLocateTime;
    /**
     * Counts needLocate calls made while no fix has ever been recorded. It is reset to 0 when it
     * reaches 3.
     */
    private int locateFailCount;
    /**
     * Set by the first id that reaches onCityChanged unless setDefaultCityId has already set it.
     */
    private String defaultCityId;
    private CityDetail currentCity;
    /**
     * Loaded lazily by getHotCities. It stays null if loading throws, so the load is retried on
     * the next call.
     */
    private List<HotCity> hotCities = null;
    private WeatherListener weatherListener = null;

    private CityManager(Context context) {
        this.cityApi = WeatherServiceFactory.getWeatherApi();
        this.cityParser = WeatherServiceFactory.getWeatherParser();
        // Hands this instance to WeatherCache together with the context.
        this.weatherCache = WeatherCache.getInstance(context, this);
        this.cityDetails.clear();
        this.cityPackages.clear();
    }

    /**
     * Builds a new city detail from targetCity, falling back to sourceCity for empty values.
     */
    public static CityDetail mergeCityDetail(CityDetail sourceCity, CityDetail targetCity) {
        // If either argument is null the result is null, not a partial copy. TextUtils.isEmpty
        // treats both null and "" as empty, so a null or "" field in targetCity takes sourceCity's
        // value. For example, a target with no city id and a source with id "x" gives a merged id
        // of "x".
        if (sourceCity != null && targetCity != null) {
            CityDetail mergedCity = new CityDetail();
            if (TextUtils.isEmpty(targetCity.getCityId())) {
                mergedCity.setCityId(sourceCity.getCityId());
            } else {
                mergedCity.setCityId(targetCity.getCityId());
            }

            // Latitude and longitude are always copied from targetCity, with no fallback to
            // sourceCity.
            mergedCity.setLatitude(targetCity.getLatitude());
            mergedCity.setLongitude(targetCity.getLongitude());
            if (TextUtils.isEmpty(targetCity.getAdminArea())) {
                mergedCity.setAdminArea(sourceCity.getAdminArea());
            } else {
                mergedCity.setAdminArea(targetCity.getAdminArea());
            }

            if (TextUtils.isEmpty(targetCity.getAdminAreaEn())) {
                mergedCity.setAdminAreaEn(sourceCity.getAdminAreaEn());
            } else {
                mergedCity.setAdminAreaEn(targetCity.getAdminAreaEn());
            }

            if (TextUtils.isEmpty(targetCity.getCityName())) {
                mergedCity.setCityName(sourceCity.getCityName());
            } else {
                mergedCity.setCityName(targetCity.getCityName());
            }

            if (TextUtils.isEmpty(targetCity.getCityNameEn())) {
                mergedCity.setCityNameEn(sourceCity.getCityNameEn());
            } else {
                mergedCity.setCityNameEn(targetCity.getCityNameEn());
            }

            if (TextUtils.isEmpty(targetCity.getCountryName())) {
                mergedCity.setCountryName(sourceCity.getCountryName());
            } else {
                mergedCity.setCountryName(targetCity.getCountryName());
            }

            if (TextUtils.isEmpty(targetCity.getCountryCode())) {
                mergedCity.setCountryCode(sourceCity.getCountryCode());
            } else {
                mergedCity.setCountryCode(targetCity.getCountryCode());
            }

            if (TextUtils.isEmpty(targetCity.getCountryEn())) {
                mergedCity.setCountryEn(sourceCity.getCountryEn());
            } else {
                mergedCity.setCountryEn(targetCity.getCountryEn());
            }

            if (TextUtils.isEmpty(targetCity.getDistrict())) {
                mergedCity.setDistrict(sourceCity.getDistrict());
            } else {
                mergedCity.setDistrict(targetCity.getDistrict());
            }

            if (TextUtils.isEmpty(targetCity.getDistrictEn())) {
                mergedCity.setDistrictEn(sourceCity.getDistrictEn());
            } else {
                mergedCity.setDistrictEn(targetCity.getDistrictEn());
            }

            if (TextUtils.isEmpty(targetCity.getLocationKey())) {
                mergedCity.setLocationKey(sourceCity.getLocationKey());
            } else {
                mergedCity.setLocationKey(targetCity.getLocationKey());
            }

            if (TextUtils.isEmpty(targetCity.getLocalizedName())) {
                mergedCity.setLocalizedName(sourceCity.getLocalizedName());
            } else {
                mergedCity.setLocalizedName(targetCity.getLocalizedName());
            }

            if (TextUtils.isEmpty(targetCity.getEnglishName())) {
                mergedCity.setEnglishName(sourceCity.getEnglishName());
            } else {
                mergedCity.setEnglishName(targetCity.getEnglishName());
            }

            if (TextUtils.isEmpty(targetCity.getParentCity())) {
                mergedCity.setParentCity(sourceCity.getParentCity());
            } else {
                mergedCity.setParentCity(targetCity.getParentCity());
            }

            if (TextUtils.isEmpty(targetCity.getParentCityEn())) {
                mergedCity.setParentCityEn(sourceCity.getParentCityEn());
            } else {
                mergedCity.setParentCityEn(targetCity.getParentCityEn());
            }

            if (TextUtils.isEmpty(targetCity.getProvince())) {
                mergedCity.setProvince(sourceCity.getProvince());
            } else {
                mergedCity.setProvince(targetCity.getProvince());
            }

            if (TextUtils.isEmpty(targetCity.getProvinceEn())) {
                mergedCity.setProvinceEn(sourceCity.getProvinceEn());
            } else {
                mergedCity.setProvinceEn(targetCity.getProvinceEn());
            }

            if (TextUtils.isEmpty(targetCity.getRegion())) {
                mergedCity.setRegion(sourceCity.getRegion());
            } else {
                mergedCity.setRegion(targetCity.getRegion());
            }

            if (TextUtils.isEmpty(targetCity.getRegionEn())) {
                mergedCity.setRegionEn(sourceCity.getRegionEn());
            } else {
                mergedCity.setRegionEn(targetCity.getRegionEn());
            }

            if (TextUtils.isEmpty(targetCity.getPostalCode())) {
                mergedCity.setPostalCode(sourceCity.getPostalCode());
            } else {
                mergedCity.setPostalCode(targetCity.getPostalCode());
            }

            if (TextUtils.isEmpty(targetCity.getAreaCode())) {
                mergedCity.setAreaCode(sourceCity.getAreaCode());
            } else {
                mergedCity.setAreaCode(targetCity.getAreaCode());
            }

            if (TextUtils.isEmpty(targetCity.getGmtOffset())) {
                mergedCity.setGmtOffset(sourceCity.getGmtOffset());
            } else {
                mergedCity.setGmtOffset(targetCity.getGmtOffset());
            }

            if (TextUtils.isEmpty(targetCity.getFullName())) {
                mergedCity.setFullName(sourceCity.getFullName());
            } else {
                mergedCity.setFullName(targetCity.getFullName());
            }

            if (TextUtils.isEmpty(targetCity.getFullNameEn())) {
                mergedCity.setFullNameEn(sourceCity.getFullNameEn());
            } else {
                mergedCity.setFullNameEn(targetCity.getFullNameEn());
            }

            if (TextUtils.isEmpty(targetCity.getDataSource())) {
                mergedCity.setDataSource(sourceCity.getDataSource());
            } else {
                mergedCity.setDataSource(targetCity.getDataSource());
            }

            if (TextUtils.isEmpty(targetCity.getTimeZone())) {
                mergedCity.setTimeZone(sourceCity.getTimeZone());
            } else {
                mergedCity.setTimeZone(targetCity.getTimeZone());
            }

            return mergedCity;
        } else {
            return null;
        }
    }

    /**
     * Only the first call builds the instance, so the context passed on every later call is
     * ignored.
     */
    public static CityManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CityManager.class) {
                if (instance == null) {
                    instance = new CityManager(context);
                }
            }
        }
        return instance;
    }

    private void searchCityByServerId(String cityId) {
        DataLog.logDataWarnAlt("searchCityByServerId ====" + cityId);
        // The lookup returns two results at once. Each is parsed with its own mode (1 and 2), and
        // the first entry of each is merged with the second as the target, so its non-empty fields
        // win. If either result is missing or parses to an empty list, nothing is stored, and the
        // next onCityChanged for that id starts a new lookup.
        this.cityApi.getCityDetails(cityId, new LocationClient.LocationPairCallback() {
            @Override
            public void onResult(FetchResult primaryResult, FetchResult secondaryResult) {
                if (primaryResult != null && secondaryResult != null) {
                    try {
                        ArrayList<CityDetail> results = cityParser.parseCityResponse(primaryResult, 1);
                        ArrayList<CityDetail> results2 = cityParser.parseCityResponse(secondaryResult, 2);
                        if (results != null && results.size() > 0 && results2 != null && results2.size() > 0) {
                            CityDetail city = results.get(0);
                            CityDetail city2 = results2.get(0);
                            city = CityManager.mergeCityDetail(city, city2);
                            // Stored under the merged detail's id, which is the second result's id
                            // unless that is empty, so the key need not equal the requested
                            // cityId.
                            CityManager.this.cityDetails.put(city.getCityId(), city);
                        }
                    } catch (Exception e) {
                        // Parse failures are only printed, so the caller never learns that the
                        // lookup failed.
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    public void recordLocateTime() {
        this.lastLocateTime = System.currentTimeMillis();
    }

    public void updateServerIdsByPackageName(String packageName, List<String> serverIds) {
        DataLog.logDataWarnAlt("updateServerIdsByPackageName----->>>>> " + packageName + ", " + (serverIds == null ? "(⊙o⊙)" : Arrays.toString(serverIds.toArray())));
        // A null or empty package name or id list does nothing. Every id goes through
        // onCityChanged, which adds the package to the city's list and looks up only ids without a
        // cached detail.
        if (!TextUtils.isEmpty(packageName) && serverIds != null && serverIds.size() > 0) {
            for (String cityId : serverIds) {
                this.onCityChanged(packageName, cityId);
            }
        }

    }

    @Override
    public void onConditionChanged(int retCode, String packageName, String id, Condition condition) {
        // Only packages registered for this id through onCityChanged get the update from
        // WeatherCache. The in-process listener below is called for every id without that check.
        if (cityPackages.get(id).contains(packageName)) {
            weatherCache.notifyCondition(retCode, packageName, id, condition);
        }

        if (weatherListener != null) {
            weatherListener.onConditionChanged(retCode, id, condition);
        }

    }

    @Override
    public void onHourlyChanged(int retCode, String packageName, String id, List<TwentyHoursCondition> conditions) {
        // Same routing as for conditions: WeatherCache for registered packages, the listener for
        // every id.
        if (cityPackages.get(id).contains(packageName)) {
            weatherCache.notifyTwentyHours(retCode, packageName, id, conditions);
        }

        if (weatherListener != null) {
            weatherListener.onTwentyHoursChanged(retCode, id, conditions);
        }

    }

    @Override
    public void onForecastChanged(int retCode, String packageName, String id, List<Forecast> forecasts) {
        DataLog.logDataInfo("CityManagerApi ------- onForecastChenaged ,--" + id + "  packageName: " + packageName);
        // WeatherCache receives the full forecast list, while the in-process listener receives the
        // list from WeatherUtils.trimForecastList.
        if (cityPackages.get(id).contains(packageName)) {
            weatherCache.notifyForecast(retCode, packageName, id, forecasts);
        }

        if (weatherListener != null) {
            List<Forecast> filtered = WeatherUtils.trimForecastList(forecasts);
            weatherListener.onForecastChanged(retCode, id, filtered);
        }

    }

    @Override
    public void onAlertChanged(int retCode, String packageName, String id, List<Alert> alerts) {
        // Same routing as for conditions: WeatherCache for registered packages, the listener for
        // every id.
        if (cityPackages.get(id).contains(packageName)) {
            weatherCache.notifyAlerts(retCode, packageName, id, alerts);
        }

        if (weatherListener != null) {
            weatherListener.onAlertChanged(retCode, id, alerts);
        }

    }

    @Override
    public void onAirChanged(int retCode, String packageName, String id, Air air) {
        // Same routing as for conditions: WeatherCache for registered packages, the listener for
        // every id.
        if (cityPackages.get(id).contains(packageName)) {
            weatherCache.notifyAir(retCode, packageName, id, air);
        }

        if (weatherListener != null) {
            weatherListener.onAirChanged(retCode, id, air);
        }

    }

    @Override
    public synchronized void onCityChanged(String packageName, String id) {
        DataLog.logDataDebugAlt("onCityDataAdd....... packageName:" + packageName + ", id:" + id);
        CityDetail city = cityDetails.get(id);
        // With no cached detail, a lookup is started. Its result arrives later on its own path, so
        // this call cannot use it.
        if (city == null) {
            this.searchCityByServerId(id);
        }

        if (defaultCityId == null) {
            DataLog.logDataInfo("mDefaultCityId is null, set it = " + id);
            defaultCityId = id;
        }

        // On an id's first arrival city is still null because the lookup has not finished, so
        // currentCity stays null until a later call finds a cached detail or setCurrentCity sets
        // it.
        if (currentCity == null) {
            currentCity = city;
        }

        List<String> packages = cityPackages.get(id);

        // Adds the package only if it is not already listed, which keeps each package at most once
        // per id.
        if (packages == null || !packages.contains(packageName)) {
            try {
                if (packages == null) {
                    packages = new ArrayList();
                }

                packages.add(packageName);
                cityPackages.put(id, packages);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onIndexChanged(int retCode, String packageName, String id, Index index) {
        // Same routing as for conditions: WeatherCache for registered packages, the listener for
        // every id.
        if (cityPackages.get(id).contains(packageName)) {
            weatherCache.notifyIndices(retCode, packageName, id, index);
        }
        if (weatherListener != null) {
            weatherListener.onIndexChanged(retCode, id, index);
        }

    }

    /**
     * Holds one listener. A new call replaces the previous one, and passing null stops all
     * listener callbacks.
     */
    public void setWeatherListener(WeatherListener listener) {
        weatherListener = listener;
    }

    /**
     * This method and the request* methods below pass the caller's package and listener straight
     * to WeatherCache. CityManager adds no state of its own for them.
     */
    public void registerCallback(String packageName, IWeatherListener listener) {
        weatherCache.registerCallback(packageName, listener);
    }

    public void requestAir(String packageName, String cityId, IWeatherListener listener) {
        weatherCache.requestAir(packageName, cityId, listener);
    }

    public void requestAlerts(String packageName, String cityId, IWeatherListener listener) {
        weatherCache.requestAlerts(packageName, cityId, listener);
    }

    public void requestCondition(String packageName, String cityId, IWeatherListener listener) {
        weatherCache.requestCondition(packageName, cityId, listener);
    }

    public CityDetail getCurrentCity() {
        return currentCity;
    }

    public String getDefaultCityId() {
        return defaultCityId;
    }

    public void requestForecast(String packageName, String cityId, IWeatherListener listener) {
        weatherCache.requestForecast(packageName, cityId, listener);
    }

    public List<HotCity> getHotCities() {
        // Loads the list once and returns the same list reference after that.
        if (hotCities == null) {
            try {
                hotCities = HotCityData.getHotCities();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hotCities;
    }

    public void requestIndex(String packageName, String cityId, IWeatherListener listener) {
        // The method name says index, but it forwards to WeatherCache.requestIndices.
        weatherCache.requestIndices(packageName, cityId, listener);
    }

    public void requestTwentyHours(String packageName, String cityId, IWeatherListener listener) {
        weatherCache.requestTwentyHours(packageName, cityId, listener);
    }

    /**
     * Locating is needed when there is no default city or the last fix is older than five minutes;
     * after three attempts without any fix the default city is used instead.
     */
    public boolean needLocate() {
        boolean needLocate = true;
        // Trace with no fix ever recorded: calls one to three raise locateFailCount to 1, 2 and 3,
        // and each returns true because currentTimeMillis minus 0 is far above 300000. The fourth
        // call resets the count to 0 and returns false, so the cycle then starts again.
        if (lastLocateTime == 0L) {
            if (locateFailCount == 3) {
                locateFailCount = 0;
                DataLog.logDataWarn("已连续3次定位失败！使用默认cityId");
                return false;
            }
            locateFailCount++;
        }

        // 300000 ms is five minutes. A fix recorded 200000 ms ago with a default city set gives
        // false. With no default city, the result is true no matter how recent the fix is.
        if (defaultCityId != null && System.currentTimeMillis() - lastLocateTime <= 300000L) {
            needLocate = false;
        }
        return needLocate;
    }

    public void unregisterCallback(String packageName, IWeatherListener listener) {
        weatherCache.unregisterCallback(packageName, listener);
    }

    /**
     * This overrides the id taken from the first registration. Setting null lets the next
     * onCityChanged call claim the default again.
     */
    public void setDefaultCityId(String cityId) {
        defaultCityId = cityId;
    }

    /**
     * Replaces whatever onCityChanged may have set. A null value is allowed and lets the next
     * onCityChanged call set currentCity from its cache lookup.
     */
    public void setCurrentCity(CityDetail detail) {
        currentCity = detail;
    }

    /**
     * The in-process counterpart of the per-package client callbacks. It receives each update with
     * no package name and for every city id, and forecasts arrive already trimmed.
     */
    public interface WeatherListener {
        void onConditionChanged(int retCode, String id, Condition condition);

        void onTwentyHoursChanged(int retCode, String id, List<TwentyHoursCondition> conditions);

        void onForecastChanged(int retCode, String id, List<Forecast> forecasts);

        void onAlertChanged(int retCode, String id, List<Alert> alerts);

        void onAirChanged(int retCode, String id, Air air);

        void onIndexChanged(int retCode, String id, Index index);
    }
}

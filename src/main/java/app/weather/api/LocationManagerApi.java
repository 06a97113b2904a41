/*
 * Turns a device position into a city record, delivers it to remote listeners and one in-process
 * widget listener, and also runs city-name searches. startLocating checks the network and a
 * 3-second throttle, then requestLocation asks each enabled provider for a single fix. That fix
 * arrives through locationConsumer or locationListener, and both feed onCityLocated. onCityLocated
 * answers from a coordinate-keyed cache or queries two regional results, merges them and stores
 * the current city, then calls notifyCurrentLocation. A network receiver resumes a locate deferred
 * while offline, and onDestroy unregisters both receivers and drops the lazily built singleton.
 */
package app.weather.api;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import app.log.DataLog;
import app.weather.CityLocationService;
import app.weather.CityTranslationService;
import app.weather.FetchResult;
import app.weather.NetUtils;
import app.weather.data.WeatherApiImpl;
import app.weather.data.WeatherJsonParser;
import app.weather.data.WeatherServiceFactory;
import app.weather.ipc.CitySearchListener;
import app.weather.ipc.GeoLocation;
import app.weather.ipc.LocationDataListener;

import com.lenovo.weathercenter.entity.CityDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class LocationManagerApi {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile LocationManagerApi instance;
    private Context context;
    private WeatherApiImpl cityApi;
    private WeatherJsonParser cityParser;
    private GeoLocation currentLocation;
    /**
     * Cache of located cities keyed by the string "latitude|longitude" built from the raw doubles,
     * e.g. 31.2 and 121.5 give "31.2|121.5", so only bit-identical coordinates hit.
     */
    private ConcurrentHashMap<String, CityDetail> cityDetailMap;
    private CityManager cityStore;
    private BroadcastReceiver networkReceiver;
    // Copied on write, so a delivery loop never sees a list that another thread is changing.
    private List<LocationDataListener> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Reset by requestLocation and set by the first onLocationChanged, so when both network and
     * GPS answer on the pre-R path only the first fix is resolved.
     */
    private boolean locationRequested;
    private WidgetListener widgetListener = null;
    /**
     * Wall-clock millis of the last accepted fix; startLocating refuses a new request within 3000
     * ms of it.
     */
    private long lastLocateTime = 0;
    /**
     * Set when a locate was skipped for lack of network; the network receiver clears it and
     * retries.
     */
    private boolean pendingLocate = false;
    private PackageReceiver packageReceiver;
    /**
     * Static so PackageReceiver, a static class, can clear it; holds the last coordinates passed
     * to onCityLocated and is replayed during the throttle window.
     */
    public static GeoLocation lastLocation;
    private LocationManager locationManager;

    /**
     * Receivers are registered here, so they live from the first getInstance until onDestroy.
     */
    private LocationManagerApi(Context app) {
        context = app;
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context1, Intent intent) {
                String action = intent.getAction();
                // Only the connectivity action is handled; the Wi-Fi and ethernet actions in the
                // filter reach this method but fall through.
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    // With no usable network nothing happens, and a pending locate waits for a
                    // later broadcast.
                    if(networkInfo == null || !networkInfo.isAvailable()){
                    } else {
                        int networkType = networkInfo.getType();
                        DataLog.logDataDebug("netReceiver , network type:" + networkType);
                        // Mobile, Wi-Fi and ethernet all resume the deferred locate; any other
                        // network type leaves it pending.
                        switch(networkType){
                            case ConnectivityManager.TYPE_MOBILE:
                                resumePendingLocate();
                                break;
                            case ConnectivityManager.TYPE_WIFI:
                                resumePendingLocate();
                                break;
                            case ConnectivityManager.TYPE_ETHERNET:
                                resumePendingLocate();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        };
        cityDetailMap = new ConcurrentHashMap<>();
        cityApi = WeatherServiceFactory.getWeatherApi();
        cityParser = WeatherServiceFactory.getWeatherParser();
        cityStore = CityManager.getInstance(context);
        registerReceivers(app);
    }


    /**
     * The context passed by the first caller is kept; contexts passed later are ignored.
     */
    public static LocationManagerApi getInstance(Context app) {
        if (instance == null) {
            synchronized (LocationManagerApi.class) {
                if (instance == null) {
                    instance = new LocationManagerApi(app);
                }
            }
        }
        return instance;
    }

    private void registerReceivers(Context app) {
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("android.net.ethernet.ETHERNET_STATE_CHANGED");
        intentFilter1.addAction("android.net.ethernet.STATE_CHANGE");
        intentFilter1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter1.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter1.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter1.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        app.registerReceiver(networkReceiver, intentFilter1);

        packageReceiver = new PackageReceiver();
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter2.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        intentFilter2.addDataScheme("package");
        app.registerReceiver(packageReceiver, intentFilter2);
    }

    /**
     * Synchronized so the contains check and the add or remove act as one step; duplicates are not
     * added and removing an unknown listener does nothing.
     */
    private synchronized void updateCallbacks(boolean register, LocationDataListener callback) {
        if(register) {
            if(!this.callbacks.contains(callback)) {
                this.callbacks.add(callback);
            }
        } else if(this.callbacks.contains(callback)) {
            this.callbacks.remove(callback);
        }

    }

    /**
     * Note the parameter order, longitude first, while GeoLocation takes latitude first; this
     * bypasses the providers, the throttle and lastLocateTime.
     */
    public void locateByCoordinates(double longitude, double latitude) {
        GeoLocation location = new GeoLocation(latitude, longitude,null,null,null,null);
        onCityLocated(location);
    }

    private void onCityLocated(final GeoLocation location) {
        Log.i("w-location", "step 5: cityLocated..." + location);
        if(location != null) {
            lastLocation = location;
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // The cache is only consulted when both coordinates are positive, so a fix with a
            // negative latitude or longitude always goes to the server.
            if(latitude > 0 && longitude > 0){
                if(cityDetailMap !=null){
                    CityDetail cachedCity = cityDetailMap.get(latitude+"|"+longitude);
                    // Only logs every cached entry; it does not affect the lookup.
                    Iterator<String> iter = cityDetailMap.keySet().iterator();
                    while(iter.hasNext()){
                        String key = iter.next();
                        CityDetail detail = cityDetailMap.get(key);
                        DataLog.logWithTag("LocationFail", "2222222222: cityLocated: key: " +key+" cityDetail1:getCityNameCN:  "+detail.getCityNameEn());
                    }
                    if(cachedCity ==null){
                        Log.i("w-location","cityDetail is null");
                    }else{
                        Log.i("w-location","cityDetail getServerId="+cachedCity.getCityId());
                    }
                    // A hit needs exactly equal coordinates and a non-null id, and is reported
                    // with a synthetic code 200 without any network call.
                    if (cachedCity != null &&
                            cachedCity.getLatitude() == latitude &&
                            cachedCity.getLongitude() == longitude && cachedCity.getCityId()!=null) {
                        FetchResult result = new FetchResult();
                        result.setCode(200);
                        notifyCurrentLocation(result, cachedCity);
                        Log.i("w-location", "city located from mCitySaveMaps, return!");
                        return;
                    }else{
                        String searchingId = "null";
                        if(cachedCity!=null)
                            searchingId = cachedCity.getCityId();
                        DataLog.logWithTag("LocationFail", "onSyncCompleted__55555555 "+searchingId);
                    }
                }
            }
            Calendar calendar = Calendar.getInstance();
            String year = ""+calendar.get(Calendar.YEAR);
            // Calendar months are zero-based, so January logs as 0.
            String month = ""+calendar.get(Calendar.MONTH);
            String day = ""+calendar.get(Calendar.DAY_OF_MONTH);
            String hour = ""+calendar.get(Calendar.HOUR_OF_DAY);
            String minute = ""+calendar.get(Calendar.MINUTE);
            String second = ""+calendar.get(Calendar.SECOND);
            String time = "year: "+year+" month: "+month+" day: "+day+" hour: "+hour+" minute: "+minute+" second: "+second;
            Log.i("w-location", "searchCityByLocation time: " + time);

            cityApi.searchCityByLocation(latitude, longitude,new CityLocationService.CityDualCallback() {
                @Override
                public void onDualResult(FetchResult countryCnResponse, FetchResult countryTwResponse) {
                    try{
                        Log.i("w-location", "onSyncCompleted... Cn-code="
                                +(countryCnResponse==null?-1:countryCnResponse.getCode())
                                +",Tw-code="+(countryTwResponse==null?-1:countryTwResponse.getCode()));
                        DataLog.logWithTag("LocationFail", "onSyncCompleted: "+countryCnResponse.getCode()+" getJsonString: "+countryCnResponse.getText());
                        DataLog.logWithTag("LocationFail", "onSyncCompleted: "+countryTwResponse.getCode()+" getJsonString: "+countryTwResponse.getText());
                        // Each response is parsed with its own region selector; the parser result
                        // is used without a null check, and any failure lands in the catch below.
                        List<CityDetail> detailCnList = cityParser.parseCityResponse(countryCnResponse,1);
                        List<CityDetail> detailTwList = cityParser.parseCityResponse(countryTwResponse,2);
                        Log.i("w-location", "detailCnList:" + detailCnList.size() + ", detailTwList:" + detailTwList.size());
                        FetchResult response = null;
                        CityDetail allCityDetail = null;
                        // Merging needs two non-empty lists of equal size; otherwise no city is
                        // produced and one response is chosen for its code. Example: Cn 200 with
                        // one city and Tw 404 with none differ in size and code, Cn is 200, so
                        // Tw's 404 is reported. Cn 500 and Tw 200 report Cn's 500.
                        if(detailCnList.size() != detailTwList.size() || detailCnList.size()<=0) {
                            //cn,tw返回码相同或cn返回码不是200时取cn,否则取tw
                            if(countryCnResponse.getCode()==countryTwResponse.getCode()){
                                response = countryCnResponse;
                            }else{
                                if(countryCnResponse.getCode()!= 200){
                                    response = countryCnResponse;
                                }else{
                                    response = countryTwResponse;
                                }
                            }
                        }else {
                            //cn,tw都能搜到的话，优先中国
                            allCityDetail = CityManager.mergeCityDetail(detailCnList.get(0), detailTwList.get(0));
                            if (allCityDetail != null) {
                                Log.i("w-location", "allCityDetail is not null");
                                DataLog.logWithTag("LocationFail","onSyncCompleted: getCityNameCN: "+allCityDetail.getCityNameEn());
                                response = countryCnResponse;
                                // The fix coordinates, not the server's, are stored so a later
                                // identical fix hits the cache key built from them.
                                allCityDetail.setLatitude(location.getLatitude());
                                allCityDetail.setLongitude(location.getLongitude());
                                Log.i("w-location", "setCurrentDefaultCityId="+allCityDetail.getCityId());
                                allCityDetail.setPublishTime("00000000");
                                // The merged city becomes both default and current in CityManager
                                // before any listener is notified.
                                cityStore.setDefaultCityId(allCityDetail.getCityId());
                                cityStore.setCurrentCity(allCityDetail);

                            }
                        }
                        DataLog.logDataDebug("---->>> code: " + ((response == null) ? -1 : response.getCode()));
                        if (allCityDetail != null && allCityDetail.getCityId() != null) {
                            double aLatitude = allCityDetail.getLatitude();
                            double aLongitude = allCityDetail.getLongitude();
                            // Same positive-coordinate rule as the lookup, so cities at negative
                            // coordinates are never cached.
                            if(aLatitude > 0 && aLongitude > 0){
                                String key1 = aLatitude+"|"+aLongitude;
                                if(cityDetailMap !=null) {
                                    cityDetailMap.put(key1, allCityDetail);
                                }else{
                                    cityDetailMap = new ConcurrentHashMap<>();
                                    cityDetailMap.put(key1,allCityDetail);
                                }
                            }
                        }
                        // Without a merged city the chosen response is reported with an empty one.
                        if (allCityDetail != null) {
                            // The same object was just put in the cache, so later cache hits
                            // deliver it with this label too.
                            allCityDetail.label = "real";
                        }
                        notifyCurrentLocation(response, allCityDetail);
                    }catch (Exception e){
                        // Any exception still ends in one notification, with the Cn response and
                        // an empty city.
                        Log.i("w-location", "e:"+e.getMessage());
                        notifyCurrentLocation(countryCnResponse, null);
                    }

                }
            });
        }else{
            DataLog.logDataWarnAlt("===cityLocated null");
            // A null location is reported as code -1 with an empty city.
            notifyCurrentLocation(null, null);
        }
    }

    /**
     * Listeners receive the response code, or -1 when it is null, and never a null city, because
     * an empty CityDetail is substituted. The locate time is recorded only for a real city with
     * code 200.
     */
    private void notifyCurrentLocation(FetchResult response, CityDetail cityDetail) {
        Log.i("w-location", "step 6: notifyCurrentLocation... code=" + (response == null ? "-1" : response.getCode()));
        if (cityDetail != null) {
            DataLog.logWithTag("LocationFail", ": ----####------notifyCurrentLocation--->>>>" + cityDetail.getCityName());
        }
        if (cityDetail != null && response.getCode() == 200) {
            Log.i("w-location", "setLocationSuccess");
            CityManager.getInstance(context).recordLocateTime();
        }
        if (cityDetail == null) {
            cityDetail = new CityDetail();
        }
        // Iterates a snapshot of the copy-on-write list; a dead binder is skipped but stays
        // registered, and one listener's exception does not stop the rest.
        for(LocationDataListener mCallback : callbacks){
            try{
                if(mCallback.asBinder().isBinderAlive() && mCallback.asBinder().pingBinder()){
                    DataLog.logWithTag("LocationFail", "-----通知桌面小部件, 调用onCurrentLocationChanged方法-----" + "[" + mCallback + "]");
                    mCallback.onDetailUpdated(response != null ? response.getCode() : -1, cityDetail);
                }else{
                    Log.i("LocationFail", "isBinderAlive:"+mCallback.asBinder().isBinderAlive()+" pingBinder:"+ mCallback.asBinder().pingBinder());
                }
            }catch (Exception e) {
                DataLog.logWithTag("LocationFail", "Exception:" + e);
                e.printStackTrace();
            }
        }
        // The widget listener is called after all remote listeners.
        if(widgetListener !=null){
            widgetListener.onCurrentLocationChanged(response != null ? response.getCode() : -1, cityDetail);
        }else{
            DataLog.logDataWarnAlt("mWidgetListener is null");
        }
    }

    /**
     * A single slot: setting a new listener replaces the previous one.
     */
    public synchronized void setWidgetListener(WidgetListener listener) {
        this.widgetListener = listener;
    }

    public synchronized void clearWidgetListener() {
        this.widgetListener = null;
    }

    private void resumePendingLocate() {
        // The flag is cleared before starting so a second connectivity broadcast does not start
        // another locate.
        if(pendingLocate) {
            pendingLocate = false;
            startLocating();
        }
    }

    public void startLocating() {
        Log.i("w-location", "startLocating...");
        // Offline only when both checks fail.
        if(!NetUtils.isNetworkAvailable(this.context) && !NetUtils.isWifiConnected(this.context)) {
            Log.i("w-location", "network is not connected, do not call locating");
            // Deferral applies only in the first 1000 seconds since boot: offline at 600 s sets
            // pendingLocate, offline at 1200 s drops the request with no retry.
            if(SystemClock.elapsedRealtime() / 1000L < 1000L) {
                pendingLocate = true;
            }
        } else if(Math.abs(System.currentTimeMillis() - lastLocateTime) > 3000L) {//3秒内不重复定位
            try {
                Log.i("w-location", "step 1: check permission");
                // The permission checks only log; the request goes ahead, and the
                // SecurityException the platform throws without permission is caught below.
                if (context.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Log.i("w-location", "no permission: " + "BACKGROUND");
                }
                if(context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Log.i("w-location", "no permission: " + "FINE");
                }
                if(context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Log.i("w-location", "no permission: " + "COARSE");
                }
                requestLocation();
            }catch(Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.i("w-location", "return lastLocationInfo");
            if(lastLocation != null) {
                this.onCityLocated(lastLocation);
            }
        }
    }

    /**
     * Requests a fix from every enabled provider, so up to two fixes may arrive; with no provider
     * enabled no callback comes and listeners are not notified.
     */
    private void requestLocation() {
        Log.i("w-location", "step 2: requestLocation...");
        if(this.locationManager == null) {
            this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        }
        Log.d("data-center","" + Arrays.toString(this.locationManager.getAllProviders().toArray()));
        boolean permissionNetWork = this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean permissionGps = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Log.i("w-location", "network:" + permissionNetWork + ",gps:" + permissionGps);
        this.locationRequested = false;
        if(permissionNetWork) {
            Log.i("w-location", "NETWORK_PROVIDER");
            this.requestSingleLocation(LocationManager.NETWORK_PROVIDER);
        }

        if(permissionGps) {
            this.requestSingleLocation(LocationManager.GPS_PROVIDER);
        }

    }
    CancellationSignal.OnCancelListener cancelListener = new  CancellationSignal.OnCancelListener() {
        @Override
        public void onCancel() {
            Log.e("LocationFail", "onCancel: OnCancelListener");
        }
    };

    /**
     * Used from API 30; a null result is dropped without notifying anyone, and there is no
     * locationRequested guard, so network and GPS fixes can each reach onCityLocated.
     */
    private final Consumer<Location> locationConsumer = new Consumer<Location>() {
        @Override
        public void accept(Location location) {
            Log.i("w-location", "step 4: Consumer accept..." + "location=" + (location == null ? "null" : "not null"));
            if(location != null) {
                // The time is set before onCityLocated, so a startLocating call made from a
                // listener falls inside the 3-second throttle.
                lastLocateTime = System.currentTimeMillis();
                GeoLocation locationInfo = new GeoLocation(location.getLatitude(), location.getLongitude(),null,null,null,null);
                currentLocation = new GeoLocation(location.getLatitude(), location.getLongitude(),null,null,null,null);
                onCityLocated(locationInfo);
            }
        }
    };
    /**
     * From API 30 this uses getCurrentLocation, delivered to locationConsumer on the main
     * executor; below that, requestSingleUpdate delivers to locationListener on the main looper.
     * The background-permission check only logs.
     */
    @SuppressLint("MissingPermission")
    private void requestSingleLocation(String locationProvider) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean hasBackgroundLocationPermission = this.context.checkSelfPermission("android.permission.ACCESS_BACKGROUND_LOCATION") == PackageManager.PERMISSION_GRANTED;
            DataLog.logWithTag("LocationFail","requestSingleLocation, permission:"+hasBackgroundLocationPermission);
        }
        Log.i("w-location", "step 3: requestSingleLocation...");

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            CancellationSignal cancellationSignal = new CancellationSignal();
            cancellationSignal.setOnCancelListener(cancelListener);
            this.locationManager.getCurrentLocation(locationProvider,null,context.getMainExecutor(),locationConsumer);
        }else{
            this.locationManager.requestSingleUpdate(locationProvider, this.locationListener, Looper.getMainLooper());
        }
    }

    /**
     * Resolves only the first fix after requestLocation, and the time is set after onCityLocated.
     * removeUpdates runs on every call, including ignored ones, so each provider's registration
     * ends after its first fix.
     */
    private final LocationListener locationListener = new EmptyLocationListener() {
        public void onLocationChanged(Location location) {
            DataLog.logWithTag("LocationFail","onLocationChanged...");
            if(!locationRequested) {
                locationRequested = true;
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                DataLog.logWithTag("LocationFail","onLocationChanged: latitude: "+latitude+" longitude: "+longitude);
                GeoLocation geoLocationLocal = new GeoLocation(latitude, longitude,null,null,null,null);
                currentLocation = new GeoLocation(location.getLatitude(), location.getLongitude(),null,null,null,null);
                onCityLocated(geoLocationLocal);
                lastLocateTime = System.currentTimeMillis();
            }

            locationManager.removeUpdates(this);
            DataLog.logWithTag("LocationFail","removeUpdates...");
            Log.w("data-center", "removeUpdates.....");
        }
    };

    /**
     * Every LocationListener method is a no-op here, so a subclass overrides only what it needs.
     */
    static class EmptyLocationListener implements LocationListener {
        public void onLocationChanged(Location location) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    }
    public void removeCallback(LocationDataListener callback) {
        this.updateCallbacks(false, callback);
    }

    public void addCallback(LocationDataListener callback) {
        this.updateCallbacks(true, callback);
    }

    /**
     * Description:搜索城市
     * @param searchString 搜索条件
     * @param listener 搜索回调
     */
    public void searchCityByString(String searchString, final CitySearchListener listener) {
        DataLog.logDataDebug("=searchCityByString searchString=[" + searchString + "]");
        DataLog.discardLog("=searchCityByString searchString=[" + searchString + "] listener!=null "+(listener != null)+" isBinderAlive: "+(listener != null && listener.asBinder().isBinderAlive())+" pingBinder: "+(listener != null &&listener.asBinder().pingBinder()));
        // A dead listener or empty search string returns without any callback.
        if (listener != null && listener.asBinder().isBinderAlive()
                && listener.asBinder().pingBinder() && !TextUtils.isEmpty(searchString)) {

            cityApi.searchCityByName(searchString, new CityTranslationService.TranslateDualCallback() {

                @Override
                public void onDualResult(FetchResult countryCnResponse, FetchResult countryTwResponse) {
                    // Checked again because the binder may have died during the network request.
                    if(listener == null || !listener.asBinder().isBinderAlive() || !listener.asBinder().pingBinder()) return;
                    int responseCode = -1;
                    List<CityDetail> detailCnList = null;
                    List<CityDetail> detailTwList = null;
                    // Both responses present and neither text "[]": parse both, and a parse
                    // exception leaves the lists null and the code -1. A null text reports Cn's
                    // code with no cities. A "[]" text reports Cn's code with an empty list. A
                    // missing response reports -1.
                    if(countryCnResponse!=null && countryTwResponse!=null
                            && !"[]".equals(countryCnResponse.getText())
                            && !"[]".equals(countryTwResponse.getText())) {
                        if(countryCnResponse.getText() != null
                                && countryTwResponse.getText() != null) {
                            try{
                                detailCnList = cityParser.parseCityResponse(countryCnResponse,1);
                                detailTwList = cityParser.parseCityResponse(countryTwResponse,2);
                            }catch(Exception e) {
                                DataLog.discardLog("parseSearchCityResult: Exception" + e);
                                e.printStackTrace();
                            }
                        }else{
                            responseCode = countryCnResponse.getCode();
                        }
                    }else if(countryCnResponse!=null && countryTwResponse!=null){
                        responseCode = countryCnResponse.getCode();
                    }
                    DataLog.discardLog("=searchCityByString responseCode=[" + responseCode + "]");
                    List<CityDetail> allCityDetail = new ArrayList<CityDetail>();
                    // Cities are merged pairwise by index, and the code becomes Cn's only here.
                    // Example: 3 and 3 cities give 3 merged with Cn's code; 3 and 2 give -1 and an
                    // empty list.
                    if(detailCnList != null && detailTwList != null && detailCnList.size() == detailTwList.size()
                            && detailCnList.size()>0) {
                        //遍历所有城市
                        for(int i=0;i<detailCnList.size();i++){
                            CityDetail detailCn = detailCnList.get(i);
                            CityDetail detailTw = detailTwList.get(i);
                            responseCode = countryCnResponse.getCode();
                            CityDetail cityDetail = CityManager.mergeCityDetail(detailCn, detailTw);
                            allCityDetail.add(cityDetail);
                        }
                        DataLog.discardLog("=searchCityByString responseCn.responseCode=[" + responseCode + "]");
                    }
                    try{
                        // The listener always gets a non-null list, possibly empty.
                        listener.onSearchResult(responseCode, searchString, allCityDetail);
                    }catch (Exception e) {
                        DataLog.discardLog("onSearchResult: Exception: " + e);
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Each receiver is unregistered at most once, because the field is nulled afterwards. The
     * singleton is cleared too, so the next getInstance builds one with fresh receivers.
     */
    public void onDestroy() {
        try{
            DataLog.logDataInfo("LocationManagerApi enter onDestroy");
            // Remote listeners in callbacks are not cleared here.
            if(this.widgetListener != null) {
                this.widgetListener = null;
            }
            if(packageReceiver !=null){
                this.context.unregisterReceiver(packageReceiver);
                packageReceiver = null;
            }
            if(networkReceiver !=null){
                this.context.unregisterReceiver(networkReceiver);
                networkReceiver = null;
            }
            // A holder that outlived an earlier teardown must not clear a newer instance.
            if (instance == this) {
                instance = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Static, so it can touch only static state. When one package name fixed in the code is
     * removed or has its data cleared, it clears lastLocation so the throttle path has nothing to
     * replay.
     */
    public static class PackageReceiver extends BroadcastReceiver {
        public PackageReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            if(null != intent && null != intent.getData() && !TextUtils.isEmpty(intent.getAction()) && intent.getData().getSchemeSpecificPart().equalsIgnoreCase("com.zui.weather") && ("android.intent.action.PACKAGE_REMOVED".equalsIgnoreCase(intent.getAction()) || "android.intent.action.PACKAGE_DATA_CLEARED".equalsIgnoreCase(intent.getAction()))) {
                DataLog.logDataDebug("=LocationManagerApi= ACTION_PACKAGE_REMOVED");
                lastLocation = null;
            }

        }
    }

    /**
     * In-process counterpart of the remote listeners; it receives the same code and non-null city
     * after them.
     */
    public interface WidgetListener {
        void onCurrentLocationChanged(int code, CityDetail cityDetail);
    }
}

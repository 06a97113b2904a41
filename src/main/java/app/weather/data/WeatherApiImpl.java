/*
 * Builds the signed request URLs for each weather resource and sends them through WeatherClient,
 * while city lookups go through the location and translation services in two chained steps. The
 * static fields hold process-wide settings: the host sets baseUrl first, fetchClientKey fills
 * apiKey, and only then do the sync calls carry a key the server accepts. Each signed URL holds a
 * minute-precision UTC date and a SHA-256 digest over the service name, the key and that same
 * date.
 */
package app.weather.data;

import com.lenovo.weathercenter.CenterApplication;
import com.lenovo.weathercenter.IWeatherListener;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.log.DataLog;
import app.log.NetworkTime;
import app.log.WeatherUtils;
import app.weather.CityLocationService;
import app.weather.CityTranslationService;
import app.weather.FetchResult;
import app.weather.LocationClient;
import app.weather.WeatherClient;

/**
 * Client of the weather API and of the client-key service. Every request carries apikey, a
 * requestDate (UTC, to the minute) and an accessKey digest of the service path, apikey and that
 * date.
 */
public class WeatherApiImpl {

    /**
     * Address of the weather API and the client-key service, ending in "/"; set by the host.
     */
    public static String baseUrl = "";
    /**
     * The client key; fetchClientKey sets it.
     */
    public static String apiKey = "";
    /**
     * true sends the device locale's language tag with each weather request, and false always
     * sends zh-CN.
     */
    public static boolean isInternational = false;

    /**
     * t <= 0 means the current network time.
     */
    public static String formatRequestDate(long t) {
        // Minute precision means any two calls within the same UTC minute produce the same date
        // string and the same access key.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
        // UTC keeps the string independent of the device zone. For example, t = 90,000 ms lies in
        // the first minute after the epoch, so the string ends in 0001 and the seconds are
        // dropped.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(t <= 0 ? NetworkTime.getNetworkTime() : t));
    }

    public static String buildAccessKeyInput(String path, long t) {
        // The three parts are joined with no separator, and t goes through the same
        // formatRequestDate as the query's requestDate, so both carry the same minute.
        return path + apiKey + formatRequestDate(t);
    }

    /**
     * SHA-256 of the input, as lower-case hex.
     */
    public static String buildAccessKey(String input) {
        try {
            // A SHA-256 digest is always 32 bytes, so the hex string is 64 characters long.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(input.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Formatter treats a Byte as unsigned for %x, so a byte of -1 becomes "ff" rather
                // than a sign-extended value, and %02x pads 10 to "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Asks the client-key service for a key on a pool thread. On success the key becomes apiKey
     * and CenterApplication.clientKey, which stops further requests.
     */
    public static void fetchClientKey() {
        DataLog.logHttpInfo("http --->>> fetchClientKey");
        // The listener argument is null because this request serves no client.
        WeatherClient.getInstance().requestWeather(baseUrl + "clientkey/v1/key", 0, new WeatherClient.WeatherCallback() {
            @Override
            public void onResult(FetchResult data, IWeatherListener listener) {
                // A missing, invalid or textless result leaves apiKey and clientKey as they were
                // and only logs an error.
                if (data != null && data.isValid() && data.getText() != null) {
                    // trim() drops surrounding whitespace or a trailing newline from the response
                    // body, so it can't end up in the later apikey query values.
                    apiKey = data.getText().trim();
                    CenterApplication.clientKey = apiKey;
                } else {
                    DataLog.logDataError("fetchClientKey failed");
                }
            }
        }, null);
    }

    /**
     * The city with this key, in simplified and then traditional Chinese.
     */
    public void getCityDetails(final String key, final LocationClient.LocationPairCallback callback) {
        LocationClient.getInstance().requestLocation(key, new LocationClient.LocationCallback() {
            @Override
            public void onResult(FetchResult data) {
                // The first lookup's result is passed on to the second step, which also gets the
                // caller's pair callback, so the caller hears only from that step.
                LocationClient.getInstance().requestLocationWithCache(key, data, callback);
            }
        });
    }

    public void searchCityByLocation(final double lat, final double lng, final CityLocationService.CityDualCallback callback) {
        CityLocationService.getInstance().locateCn(lat, lng, new CityLocationService.CityCallback() {
            @Override
            public void onResult(FetchResult result) {
                // Like getCityDetails, the first result (from locateCn) feeds locateDual, which
                // answers the caller.
                CityLocationService.getInstance().locateDual(lat, lng, result, callback);
            }
        });
    }

    /**
     * The name goes into the query URL-encoded as UTF-8.
     */
    public void searchCityByName(String name, final CityTranslationService.TranslateDualCallback callback) {
        final String encoded;
        try {
            encoded = URLEncoder.encode(name, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // When encoding fails, the method returns without sending anything and the callback is
            // never called.
            return;
        }
        CityTranslationService.getInstance().translateCn(encoded, new CityTranslationService.TranslateCallback() {
            @Override
            public void onResult(FetchResult fetchResult) {
                // The same encoded name is used for both steps, so the second lookup searches the
                // same query as the first.
                CityTranslationService.getInstance().translateDual(encoded, fetchResult, callback);
            }
        });
    }

    public void syncAirQuality(String serverId, long networkTime, WeatherClient.WeatherCallback callback, IWeatherListener listener) {
        requestWeather("airquality", "airquality/v1/observations/" + serverId + ".json", networkTime, callback, listener);
    }

    public void syncAlerts(String serverId, long networkTime, WeatherClient.WeatherCallback callback, IWeatherListener listener) {
        requestWeather("alerts", "alerts/v1/" + serverId + ".json", networkTime, callback, listener);
    }

    public void syncCurrentConditions(String serverId, long networkTime, WeatherClient.WeatherCallback callback, IWeatherListener listener) {
        // This path and the daily forecast path already carry a query, so requestWeather joins its
        // parameters with "&" instead of "?".
        requestWeather("currentconditions", "currentconditions/v1/" + serverId + ".json?details=true", networkTime, callback, listener);
    }

    public void syncDailyForecast(String serverId, long networkTime, WeatherClient.WeatherCallback callback, IWeatherListener listener) {
        requestWeather("forecasts", "forecasts/v1/daily/15day/" + serverId + ".json?details=true", networkTime, callback, listener);
    }

    public void syncIndices(String serverId, long networkTime, WeatherClient.WeatherCallback callback, IWeatherListener listener) {
        requestWeather("indices", "indices/v1/daily/1day/" + serverId + ".json", networkTime, callback, listener);
    }

    public void syncHourlyForecast(String serverId, long networkTime, WeatherClient.WeatherCallback callback, IWeatherListener listener) {
        // The hourly path signs with the service name "forecasts", the same as the daily path, so
        // both produce the same access key within a minute.
        requestWeather("forecasts", "forecasts/v1/hourly/24hour/" + serverId + ".json", networkTime, callback, listener);
    }

    /**
     * service is the path's first segment, which the access key covers.
     */
    private void requestWeather(String service, String path, long networkTime, WeatherClient.WeatherCallback callback, IWeatherListener listener) {
        // The language is sent in the query only; it is not part of the signed access key input.
        String language = isInternational ? WeatherUtils.getLanguageTag() : "zh-CN";
        // Example: "alerts/v1/X.json" gets "?apikey=...", while
        // "currentconditions/v1/X.json?details=true" gets "&apikey=...". Both hash only the
        // service name, apiKey and the date, so the city id and the other parameters are not
        // signed.
        String url = baseUrl + path + (path.contains("?") ? "&" : "?") + "apikey=" + apiKey
                + "&requestDate=" + formatRequestDate(networkTime)
                + "&accessKey=" + buildAccessKey(buildAccessKeyInput(service, networkTime))
                + "&language=" + language;
        WeatherClient.getInstance().requestWeather(url, 0, callback, listener);
    }
}

/*
 * Checks the weather service through its same-process IWeather interface, with one
 * RecordingWeatherListener collecting callbacks and the shared WeatherApiStub logging every
 * request path. Each load call is answered by callbacks that next pulls one at a time, and request
 * counts per path prefix show whether the server or the cache answered. Some tests edit the
 * server's stored Beijing weather to force a failed parse or an empty alerts list and restore it
 * in finally, because the server object outlives the test. Private state of WeatherCache and
 * CityManager is read by reflection.
 */
package com.lenovo.weathercenter;

import static com.lenovo.weathercenter.TestHost.CLIENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.lenovo.weathercenter.entity.Condition;
import com.lenovo.weathercenter.entity.Forecast;
import com.lenovo.weathercenter.entity.HotCity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import app.weather.api.CityManager;
import app.weather.api.WeatherCache;
import stubs.WeatherApiStub;

@RunWith(RobolectricTestRunner.class)
public class WeatherDataServiceTest {
    private WeatherApiStub server;
    private IWeather weather;
    private final TestHost.RecordingWeatherListener client = new TestHost.RecordingWeatherListener();

    @Before
    public void setUp() throws Exception {
        server = TestHost.start();
        TestHost.fetchKey();
        weather = TestHost.bind(WeatherDataService.class, "com.lenovo.weathercenter.IWeather");
    }

    /**
     * Counts logged paths starting with the prefix, holding the list's monitor during the stream.
     */
    private long requests(String prefix) {
        synchronized (server.requests) {
            return server.requests.stream().filter(path -> path.startsWith(prefix)).count();
        }
    }

    /**
     * The first entry of an onForecast payload is today's forecast; the cast is unchecked.
     */
    private static Forecast today(TestHost.Event event) {
        return ((List<Forecast>) event.payload).get(0);
    }

    /**
     * The returned JSON object is live, so changing it alters what the server answers next.
     */
    private JSONObject beijingWeather() throws Exception {
        return server.cities.getJSONObject(0).getJSONObject("weather");
    }

    @Test
    public void loadWeatherSendsTheSixSectionsAndSetsTheDefaultCity() throws Exception {
        // One full load must yield six callbacks, one per section, each with 200 and the requested
        // id; they arrive in any order, so they are keyed by name.
        weather.loadWeather(CLIENT, "101924", client);
        Map<String, TestHost.Event> events = new HashMap<>();
        for (int i = 0; i < 6; i++) {
            TestHost.Event event = client.next();
            assertEquals(event.name, 200, event.code);
            assertEquals("101924", event.cityId);
            events.put(event.name, event);
        }
        assertEquals(new HashSet<>(Arrays.asList("onForecast", "onAir", "onCondition", "onHourly", "onAlerts", "onIndex")), events.keySet());
        assertEquals(3, ((Condition) events.get("onCondition").payload).getTemperature());
        assertEquals(8, today(events.get("onForecast")).getMaxTemp());
        assertEquals(-4, today(events.get("onForecast")).getMinTemp());
        assertEquals(24, ((List<?>) events.get("onHourly").payload).size());
        assertEquals(1, ((List<?>) events.get("onAlerts").payload).size());
        // The air entity is read back from its parcel: a string and a long are skipped, and the
        // int after them must be 55.
        Parcel air = TestHost.parcel((android.os.Parcelable) events.get("onAir").payload);
        air.readString();
        air.readLong();
        assertEquals(55, air.readInt());
        // Loading weather also makes the city the default in CityManager.
        assertEquals("101924", CityManager.getInstance(TestHost.app()).getDefaultCityId());
    }

    @Test
    public void eachSingleSectionAnswersAsTheCodeWiresIt() throws Exception {
        // Each load is followed by exactly one callback; the names asserted record which callback
        // each method produces, and later tests rely on this pairing, such as loadAlerts answering
        // with onCondition.
        weather.loadForecast(CLIENT, "101924", client);
        assertEquals("onForecast", client.next().name);
        weather.loadIndex(CLIENT, "101924", client);
        assertEquals("onIndex", client.next().name);
        weather.loadCondition(CLIENT, "101924", client);
        assertEquals("onAir", client.next().name);
        weather.loadAir(CLIENT, "101924", client);
        assertEquals("onHourly", client.next().name);
        weather.loadHourly(CLIENT, "101924", client);
        assertEquals("onAlerts", client.next().name);
        weather.loadAlerts(CLIENT, "101924", client);
        TestHost.Event condition = client.next();
        assertEquals("onCondition", condition.name);
        assertEquals(200, condition.code);
    }

    @Test
    public void aRepeatedRequestBeforeExpiryIsAnsweredFromTheCache() throws Exception {
        // Within the 300-second expiry the second request must return the same forecast with 200
        // while the daily forecast path is requested only once.
        weather.loadForecast(CLIENT, "101924", client);
        assertEquals(200, client.next().code);
        weather.loadForecast(CLIENT, "101924", client);
        TestHost.Event cached = client.next();
        assertEquals(200, cached.code);
        assertEquals(8, today(cached).getMaxTemp());
        assertEquals(1, requests("forecasts/v1/daily"));
    }

    @Test
    public void queryCitiesRegistersAndLooksUpUnknownIdsAndLoadCityWeatherUnregisters() throws Exception {
        // queryCities returns 1.0, and registering an unknown id starts lookups that the wait
        // expects as two requests on that city's path.
        assertEquals("1.0", weather.queryCities(CLIENT, Arrays.asList("315078"), client));
        TestHost.waitFor(() -> requests("locations/v1/315078") == 2);
        TestHost.settle();
        weather.queryCities(CLIENT, Arrays.asList("315078"), client);
        TestHost.settle();
        // The looked-up city is kept, so a second registration asks for nothing.
        assertEquals(2, requests("locations/v1/315078"));

        // callbacks is private and keyed by package, so reflection is used to check the listener
        // was stored under the client package.
        Field field = WeatherCache.class.getDeclaredField("callbacks");
        field.setAccessible(true);
        Map<?, ?> callbacks = (Map<?, ?>) field.get(WeatherCache.getInstance(TestHost.app(), null));
        assertEquals(client, callbacks.get(CLIENT));
        // loadCityWeather must leave the callback map empty.
        weather.loadCityWeather(CLIENT, client);
        assertTrue(callbacks.isEmpty());

        // Another package registering the kept city joins its package list.
        weather.queryCities("com.zui.weather.widget", Arrays.asList("315078"), client);
        // cityPackages maps a city id to the packages that registered it, in registration order.
        Field packages = CityManager.class.getDeclaredField("cityPackages");
        packages.setAccessible(true);
        Map<String, List<String>> cityPackages = (Map<String, List<String>>) packages.get(CityManager.getInstance(TestHost.app()));
        assertEquals(Arrays.asList(CLIENT, "com.zui.weather.widget"), cityPackages.get("315078"));
    }

    @Test
    public void getHotCitiesGivesThePopularCities() throws Exception {
        // A fresh service binder is driven through transact, the path a remote client takes,
        // rather than the local interface.
        IBinder binder = Robolectric.buildService(WeatherDataService.class).create().get().onBind(new Intent());
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.lenovo.weathercenter.IWeather");
        binder.transact(IWeather.TRANSACTION_getHotCities, data, reply, 0);
        reply.setDataPosition(0);
        // readException must come first: it consumes the reply's exception header and throws if
        // the call failed, leaving the typed list next.
        reply.readException();
        List<HotCity> cities = reply.createTypedArrayList(HotCity.CREATOR);
        assertEquals(33, cities.size());
        // HotCity writes cityName first, then cityId, province name, country name, pinyin.
        Parcel first = TestHost.parcel(cities.get(0));
        assertEquals("北京", first.readString());
        assertEquals("101924", first.readString());
        assertEquals("Beijing", first.readString());
        assertEquals("北京", first.readString());
        assertEquals("Beijing", first.readString());
    }

    @Test
    public void aBrokenAnswerGivesCodeMinusOneWithTheCachedValue() throws Exception {
        // Expiry 0 sends every request to the server, so the second call sees the edited data
        // rather than a cached answer.
        server.expiresSeconds = 0;
        weather.loadAlerts(CLIENT, "101924", client);
        assertEquals(200, client.next().code);
        // Without humidity the answer fails, and the callback must carry -1 together with the
        // cached condition at temperature 3.
        Object humidity = beijingWeather().remove("humidity");
        try {
            weather.loadAlerts(CLIENT, "101924", client);
            TestHost.Event broken = client.next();
            assertEquals(-1, broken.code);
            assertEquals(3, ((Condition) broken.payload).getTemperature());
        } finally {
            // Restored in finally because later tests reuse the same server data.
            beijingWeather().put("humidity", humidity);
        }
    }

    @Test
    public void anEmptyAlertsAnswerClearsTheCachedAlerts() throws Exception {
        // loadHourly answers with onAlerts here; with expiry 0 the second call reaches the server,
        // and its empty list must replace the one cached alert, delivered as a null payload with
        // 200.
        server.expiresSeconds = 0;
        weather.loadHourly(CLIENT, "101924", client);
        assertEquals(1, ((List<?>) client.next().payload).size());
        JSONArray alerts = beijingWeather().getJSONArray("alerts");
        beijingWeather().put("alerts", new JSONArray());
        try {
            weather.loadHourly(CLIENT, "101924", client);
            TestHost.Event cleared = client.next();
            assertEquals(200, cleared.code);
            assertNull(cleared.payload);
        } finally {
            beijingWeather().put("alerts", alerts);
        }
    }

    @Test
    public void theCurrentConditionWidensTodaysForecastRange() throws Exception {
        // Taipei's forecast max is 25 until a condition of 27 is loaded; the next forecast must
        // report 27, so today's range is stretched to include the current temperature.
        weather.loadForecast(CLIENT, "315078", client);
        assertEquals(25, today(client.next()).getMaxTemp());
        weather.loadAlerts(CLIENT, "315078", client);
        assertEquals(27, ((Condition) client.next().payload).getTemperature());
        weather.loadForecast(CLIENT, "315078", client);
        assertEquals(27, today(client.next()).getMaxTemp());
    }
}

/*
 * Shared setup and waiting helpers for the service tests. start wipes the app's static singletons
 * by reflection, points the API client at one WeatherApiStub kept across tests and clears the
 * client key; fetchKey then sends the broadcast that gets a new key, so the two must run in that
 * order before a service is bound. bind creates a service through Robolectric and returns its
 * same-process interface. waitFor, settle and RecordingWeatherListener.next all make progress by
 * idling the main looper between short sleeps or polls.
 */
package com.lenovo.weathercenter;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.lenovo.weathercenter.entity.Air;
import com.lenovo.weathercenter.entity.Alert;
import com.lenovo.weathercenter.entity.Condition;
import com.lenovo.weathercenter.entity.Forecast;
import com.lenovo.weathercenter.entity.Index;
import com.lenovo.weathercenter.entity.TwentyHoursCondition;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.log.NetworkTime;
import app.weather.data.WeatherApiImpl;
import stubs.WeatherApiStub;
import stubs.WeatherPreferencesProvider;

/**
 * What the tests and the example share: the stand-in server, the host's part (services, the client
 * weather app) and waiting for results that arrive on other threads or through the main looper.
 */
public class TestHost {
    /**
     * Package whose install and removal the tests simulate, also passed as the caller's package in
     * weather calls.
     */
    public static final String CLIENT = "com.zui.weather";
    /**
     * Built on the first start and reused afterwards, so a test that changes its data must put it
     * back itself.
     */
    private static WeatherApiStub server;

    /**
     * Resets the app's process-wide singletons, which outlive one test in the same sandbox, and
     * points the app at the stand-in server with its client key.
     */
    public static WeatherApiStub start() throws Exception {
        // Each listed class must declare a static field named instance; otherwise setStatic throws
        // NoSuchFieldException and setup fails.
        for (String name : new String[] {"app.weather.api.CityManager", "app.weather.api.WeatherCache",
                "app.weather.task.WeatherDataCache", "app.weather.task.WeatherSyncManager", "app.weather.api.WidgetManager",
                "app.weather.api.LocationManagerApi", "app.weather.api.TravelManagerApi"}) {
            setStatic(Class.forName(name), "instance", null);
        }
        setStatic(Class.forName("app.weather.api.LocationManagerApi"), "lastLocation", null);
        // The devices this app serves keep China's time, in which the cities' forecast days begin.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        if (server == null) {
            server = new WeatherApiStub();
        }
        // Tests that set expiresSeconds to 0 rely on this reset to restore the 300-second expiry
        // for the next test.
        server.expiresSeconds = 300;
        // Cleared so request counts inside a test see only that test's calls.
        server.requests.clear();
        NetworkTime.setNetworkTime(System.currentTimeMillis());
        WeatherApiImpl.baseUrl = server.baseUrl();
        WeatherApiImpl.apiKey = "";
        // Cleared so fetchKey waits for a key set during this test, not one left by an earlier
        // test.
        CenterApplication.clientKey = null;
        return server;
    }

    /** The client key, fetched by the app on the client weather app's CTA broadcast. */
    public static void fetchKey() throws InterruptedException {
        app().sendBroadcast(new Intent("com.zui.weather.CTAisTrue"));
        // waitFor does not fail on timeout, so this returns even when no key arrived within 10
        // seconds.
        waitFor(() -> CenterApplication.clientKey != null);
    }

    private static void setStatic(Class<?> type, String field, Object value) throws Exception {
        // getDeclaredField sees only fields declared on that exact class, not inherited ones; the
        // null receiver in set works because the field is static.
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Creates the service through Robolectric and binds it, as Android does for a client. */
    @SuppressWarnings("unchecked")
    public static <T> T bind(Class<? extends Service> service, String descriptor) {
        // onBind gets an empty intent; queryLocalInterface then yields the in-process
        // implementation for a matching descriptor, so calls skip parcelling, or null for a wrong
        // one, which the unchecked cast passes on.
        IBinder binder = Robolectric.buildService(service).create().get().onBind(new Intent());
        return (T) binder.queryLocalInterface(descriptor);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Marks the client weather app installed and gives its preferences provider the switch value. */
    public static void installClient(int weatherEnable) {
        PackageInfo info = new PackageInfo();
        info.packageName = CLIENT;
        // Installing the package info makes the package manager report the client package as
        // present.
        shadowOf(app().getPackageManager()).installPackage(info);
        // Registers the preferences provider under its authority and sets the switch on that
        // provider instance.
        Robolectric.setupContentProvider(WeatherPreferencesProvider.class, WeatherPreferencesProvider.AUTHORITY).weatherEnable = weatherEnable;
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round costs the idle plus about 10 ms, so the condition is checked at most about a
        // thousand times before giving up silently.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lets pending work run: anything the app would still do shows by then. */
    public static void settle() throws InterruptedException {
        // Fifty rounds of idling and 10 ms sleeps give background threads and posted work at least
        // 500 ms.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A parcel holding the entity, read from the start. */
    public static Parcel parcel(Parcelable entity) {
        Parcel parcel = Parcel.obtain();
        entity.writeToParcel(parcel, 0);
        // Rewinding to 0 lets callers read fields back in the order writeToParcel wrote them.
        parcel.setDataPosition(0);
        return parcel;
    }

    /** One callback as the client got it. */
    public static class Event {
        public final String name;
        public final int code;
        public final String cityId;
        /**
         * The list or entity exactly as the callback received it.
         */
        public final Object payload;

        Event(String name, int code, String cityId, Object payload) {
            this.name = name;
            this.code = code;
            this.cityId = cityId;
            this.payload = payload;
        }
    }

    /** A client's IWeatherListener that records every callback. */
    public static class RecordingWeatherListener extends IWeatherListener.WeatherListenerStub {
        /**
         * A blocking queue, since callbacks may arrive on threads other than the test's.
         */
        public final LinkedBlockingQueue<Event> events = new LinkedBlockingQueue<>();

        /** The next callback, which must come within ten seconds. */
        public Event next() throws InterruptedException {
            // Same loop as nextCity in the location test: idle the main looper, poll for 10 ms,
            // repeat until an event arrives or 10 seconds pass, then fail on null.
            Event event = null;
            long end = System.currentTimeMillis() + 10000;
            while (event == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                event = events.poll(10, TimeUnit.MILLISECONDS);
            }
            assertNotNull("no callback arrived", event);
            return event;
        }

        @Override
        public void onForecast(int code, String cityId, List<Forecast> forecast) {
            events.add(new Event("onForecast", code, cityId, forecast));
        }

        @Override
        public void onAir(int code, String cityId, Air air) {
            events.add(new Event("onAir", code, cityId, air));
        }

        @Override
        public void onCondition(int code, String cityId, Condition condition) {
            events.add(new Event("onCondition", code, cityId, condition));
        }

        @Override
        public void onHourly(int code, String cityId, List<TwentyHoursCondition> hourly) {
            events.add(new Event("onHourly", code, cityId, hourly));
        }

        @Override
        public void onAlerts(int code, String cityId, List<Alert> alert) {
            events.add(new Event("onAlerts", code, cityId, alert));
        }

        @Override
        public void onIndex(int code, String cityId, Index index) {
            events.add(new Event("onIndex", code, cityId, index));
        }
    }
}

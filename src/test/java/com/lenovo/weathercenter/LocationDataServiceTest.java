/*
 * Drives the location service through the interface its binder hands to a same-process client,
 * with the WeatherApiStub server answering every network call. Each test starts from
 * TestHost.start and a freshly fetched client key, binds a new service and registers recorder,
 * which appends every result code to codes and every city to located. Results arrive on other
 * threads or through the main looper, so nextCity idles the looper while it polls. The tests cover
 * device fixes and their caching, explicit coordinates, a listener removing itself during
 * delivery, a service recreated after destroy, and city search from the same and from another
 * process.
 */
package com.lenovo.weathercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.SystemClock;

import com.lenovo.weathercenter.entity.CityDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.weather.api.LocationManagerApi;
import app.weather.ipc.CitySearchListener;
import app.weather.ipc.LocationData;
import app.weather.ipc.LocationDataListener;
import stubs.WeatherApiStub;

@RunWith(RobolectricTestRunner.class)
public class LocationDataServiceTest {
    /**
     * TestHost keeps one server object and hands it back on each start, after clearing its request
     * log.
     */
    private WeatherApiStub server;
    private LocationData location;
    /**
     * Filled by the listener and drained by nextCity, so it is a blocking queue; cities come out
     * in arrival order.
     */
    private final LinkedBlockingQueue<CityDetail> located = new LinkedBlockingQueue<>();
    /**
     * The last entry is the code of the most recent delivery, which the caching test reads after
     * its second nextCity.
     */
    private final List<Integer> codes = new ArrayList<>();
    /**
     * asBinder returns the stub itself, so the service holds a local binder and calls
     * onDetailUpdated directly.
     */
    private final LocationDataListener recorder = new LocationDataListener.LocationDataListenerStub() {
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void onDetailUpdated(int code, CityDetail detail) {
            // The code is added before the city, so by the time nextCity sees a city its code is
            // already in codes.
            codes.add(code);
            located.add(detail);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Order matters: start resets the singletons and points the app at the server before the
        // key is fetched and the service is created.
        server = TestHost.start();
        TestHost.fetchKey();
        location = TestHost.bind(LocationDataService.class, "com.lenovo.weathercenter.ILocationData");
        location.registerListener(recorder);
    }

    /**
     * Returns the next delivered city within 10 seconds; each round idles the main looper so
     * posted callbacks run, then waits 10 ms on the queue, and a timeout fails the test with "no
     * city arrived" rather than returning null.
     */
    private CityDetail nextCity() throws InterruptedException {
        CityDetail city = null;
        long end = System.currentTimeMillis() + 10000;
        while (city == null && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            city = located.poll(10, TimeUnit.MILLISECONDS);
        }
        assertNotNull("no city arrived", city);
        return city;
    }

    /**
     * Counts logged request paths containing geoposition, holding the list's monitor while
     * streaming over it.
     */
    private long geopositionRequests() {
        synchronized (server.requests) {
            return server.requests.stream().filter(path -> path.contains("geoposition")).count();
        }
    }

    @Test
    public void getCurrentLocationTurnsTheDeviceFixIntoACityAndCachesIt() throws Exception {
        // Both location permissions are granted and the location switch and network provider are
        // turned on before the fix is simulated, so the service can read it.
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) TestHost.app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.9042);
        fix.setLongitude(116.4074);
        // Wall-clock and elapsed-realtime stamps are both set to now, so the fix carries current
        // times.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);

        // The fix at Beijing's coordinates must resolve to city 101924, with its Chinese and
        // English names, its province and a 200 code.
        location.getCurrentLocation();
        CityDetail city = nextCity();
        assertEquals("101924", city.getCityId());
        assertEquals("北京", city.getCityName());
        assertEquals("Beijing", city.getCityNameEn());
        assertEquals("北京市", city.getProvince());
        assertEquals(200, (int) codes.get(0));
        // settle lets late requests land before the geoposition count is taken as the baseline.
        TestHost.settle();
        long searched = geopositionRequests();

        // A second call must return the same city with 200 while sending no further geoposition
        // request, so the resolved city is served from a cache.
        location.getCurrentLocation();
        assertEquals("101924", nextCity().getCityId());
        assertEquals(200, (int) codes.get(codes.size() - 1));
        assertEquals(searched, geopositionRequests());
    }

    @Test
    public void setCurrentLocationFindsTheCityAtThatPoint() throws Exception {
        // No permission or device fix is set up here: the coordinates are passed directly and must
        // resolve to 101924.
        location.setCurrentLocation(39.9042, 116.4074);
        assertEquals("101924", nextCity().getCityId());
    }

    @Test
    public void aListenerThatUnregistersOnItsResultLeavesTheNextOneToldToo() throws Exception {
        LocationDataListener oneShot = new LocationDataListener.LocationDataListenerStub() {
            @Override
            public IBinder asBinder() {
                return this;
            }

            @Override
            public void onDetailUpdated(int code, CityDetail detail) throws android.os.RemoteException {
                location.unregisterListener(this);
            }
        };
        // Unregistering and registering recorder again puts it after oneShot, which unregisters
        // itself inside its callback; recorder must still get Taipei's id 315078.
        location.unregisterListener(recorder);
        location.registerListener(oneShot);
        location.registerListener(recorder);
        location.setCurrentLocation(25.033, 121.5654);
        assertEquals("315078", nextCity().getCityId());
    }

    @Test
    public void theServiceStartedAgainAfterDestroyStillHearsTheClientAppRemoved() throws Exception {
        // A first instance is created and destroyed before a second is bound, so whatever the
        // service registers on create must work again after the earlier destroy.
        Robolectric.buildService(LocationDataService.class).create().destroy();
        LocationData again = TestHost.bind(LocationDataService.class, "com.lenovo.weathercenter.ILocationData");
        again.setCurrentLocation(39.9042, 116.4074);
        // Setting a location stores LocationManagerApi.lastLocation; the package-removed broadcast
        // for the client package must clear it.
        assertNotNull(LocationManagerApi.lastLocation);
        TestHost.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + TestHost.CLIENT)));
        TestHost.settle();
        assertNull(LocationManagerApi.lastLocation);
    }

    @Test
    public void searchCitySendsTheMatchesMergedPairwiseAndNothingForAnEmptyQuery() throws Exception {
        final LinkedBlockingQueue<List<CityDetail>> results = new LinkedBlockingQueue<>();
        CitySearchListener listener = new CitySearchListener.CitySearchListenerStub() {
            @Override
            public IBinder asBinder() {
                return this;
            }

            @Override
            public void onSearchResult(int code, String keywords, List<CityDetail> cities) {
                results.add(cities);
            }
        };
        // One character matches two cities, and the merged list must hold Beijing first and Taipei
        // second.
        location.searchCity("北", listener);
        TestHost.waitFor(() -> !results.isEmpty());
        List<CityDetail> cities = results.poll();
        assertEquals(2, cities.size());
        assertEquals("101924", cities.get(0).getCityId());
        assertEquals("315078", cities.get(1).getCityId());
        assertEquals("台北", cities.get(1).getCityName());
        assertEquals("Taipei", cities.get(1).getCityNameEn());

        // An empty query must produce no callback; settle gives a late one time to arrive before
        // the queue is checked.
        location.searchCity("", listener);
        TestHost.settle();
        assertTrue(results.isEmpty());
    }

    @Test
    public void aSearchListenerInAnotherProcessGetsTheResult() throws Exception {
        final LinkedBlockingQueue<List<CityDetail>> results = new LinkedBlockingQueue<>();
        CitySearchListener.CitySearchListenerStub remote = new CitySearchListener.CitySearchListenerStub() {
            // Seen from another process, so the service reaches it through the proxy.
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            public void onSearchResult(int code, String keywords, List<CityDetail> cities) {
                results.add(cities);
            }
        };
        // The parcel is written in the order the stub reads it: interface token, then the keyword,
        // then the listener as a strong binder.
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.lenovo.weathercenter.ILocationData");
        data.writeString("北");
        data.writeStrongBinder(remote);
        // Flags 0 make this a two-way call; the reply parcel is passed but never read.
        location.asBinder().transact(5, data, Parcel.obtain(), 0);
        TestHost.waitFor(() -> !results.isEmpty());
        List<CityDetail> cities = results.poll();
        assertEquals(2, cities.size());
        assertEquals("台北", cities.get(1).getCityName());
    }
}

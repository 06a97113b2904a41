/*
 * STAND-IN for the outside HTTP weather API and its client-key service, which cannot be reached
 * here. It serves the cities of stubs/resources/stubs/cities.json on 127.0.0.1 and computes every
 * answer from the request, that data and the clock.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Serves weather JSON over HTTP on a free loopback port, with four worker threads, until stop is
 * called. The clientkey/v1/key path answers clientKey as plain text and is not recorded. Every
 * other path is appended to requests and must then pass refusal, or it gets a 401. After that,
 * answer builds the body from cities.json and the city's current time: a 200 with an Expires
 * header expiresSeconds ahead, or a 404 when answer returns null. Any exception while handling
 * becomes a 500 text reply. Epoch times and the requestDate check follow the clock.
 */
public class WeatherApiStub {
    /** The client key this server hands out and accepts; made when it starts. */
    public final String clientKey = UUID.randomUUID().toString();
    /** The data the answers are computed from. */
    public final JSONArray cities;
    /** Path of every data request received, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** How long a data answer stays fresh (its Expires header). */
    public volatile int expiresSeconds = 300;

    private static final double NEAREST_KM = 100;
    private final HttpServer server;

    public WeatherApiStub() throws Exception {
        try (InputStream in = WeatherApiStub.class.getResourceAsStream("/stubs/cities.json")) {
            cities = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        try {
            if (path.equals("clientkey/v1/key")) {
                send(exchange, 200, clientKey, false);
                return;
            }
            requests.add(path);
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String refusal = refusal(path, query);
            if (refusal != null) {
                send(exchange, 401, refusal, false);
                return;
            }
            String body = answer(path, query, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/");
            if (body == null) {
                send(exchange, 404, "no such resource: " + path, false);
            } else {
                send(exchange, 200, body, true);
            }
        } catch (Exception e) {
            send(exchange, 500, "server error: " + e, false);
        }
    }

    /**
     * Why the request is refused, or null: the key must be this server's, the requestDate within
     * ten minutes of its clock, and the accessKey the SHA-256 hex of service, key and requestDate.
     */
    private String refusal(String path, Map<String, String> query) throws Exception {
        String apiKey = query.get("apikey");
        String requestDate = query.get("requestDate");
        if (!clientKey.equals(apiKey) || requestDate == null) {
            return "unknown apikey";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (Math.abs(System.currentTimeMillis() - format.parse(requestDate).getTime()) > 10 * 60 * 1000) {
            return "requestDate too far from server time";
        }
        String service = path.substring(0, path.indexOf('/'));
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((service + apiKey + requestDate).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString().equals(query.get("accessKey")) ? null : "bad accessKey";
    }

    /**
     * The JSON body for a path, or null for an unknown path or key.
     */
    private String answer(String path, Map<String, String> query, String site) throws Exception {
        String lang = "zh-CN".equals(query.get("language")) ? "zh" : "zh-hant".equals(query.get("language")) ? "hant" : "en";
        String prefix = path.substring(0, path.lastIndexOf('/') + 1);
        String key = path.substring(prefix.length()).replace(".json", "");
        if (prefix.equals("locations/v1/cities/geoposition/") && key.equals("search")) {
            String[] point = query.get("q").split(",");
            JSONObject nearest = nearest(Double.parseDouble(point[0]), Double.parseDouble(point[1]));
            return nearest == null ? "[]" : location(nearest, lang).toString();
        }
        if (prefix.equals("locations/v1/cities/") && key.equals("translate")) {
            String q = query.get("q").toLowerCase(Locale.ROOT);
            JSONArray found = new JSONArray();
            for (int i = 0; i < cities.length(); i++) {
                JSONObject name = cities.getJSONObject(i).getJSONObject("name");
                if (name.getString("zh").contains(q) || name.getString("hant").contains(q)
                        || name.getString("en").toLowerCase(Locale.ROOT).contains(q)) {
                    found.put(location(cities.getJSONObject(i), lang));
                }
            }
            return found.toString();
        }
        JSONObject city = city(key);
        if (city == null) {
            return null;
        }
        JSONObject weather = city.getJSONObject("weather");
        String link = site + "weather/" + key + "/";
        ZoneId zone = ZoneId.of(city.getString("timeZone"));
        ZonedDateTime now = ZonedDateTime.now(zone);
        switch (prefix) {
            case "locations/v1/":
                return location(city, lang).toString();
            case "currentconditions/v1/":
                return new JSONArray().put(condition(weather, lang, now, link)).toString();
            case "forecasts/v1/daily/15day/":
                return daily(weather, now, link).toString();
            case "forecasts/v1/hourly/24hour/":
                return hourly(weather, lang, now, link).toString();
            case "indices/v1/daily/1day/":
                return weather.getJSONArray("indices").toString();
            case "alerts/v1/":
                return alerts(weather, lang, now).toString();
            case "airquality/v1/observations/":
                return new JSONObject(weather.getJSONObject("air").toString()).put("EpochDate", now.toEpochSecond()).toString();
            default:
                return null;
        }
    }

    private JSONObject city(String key) throws Exception {
        for (int i = 0; i < cities.length(); i++) {
            if (cities.getJSONObject(i).getString("key").equals(key)) {
                return cities.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The city nearest the point, if one lies within NEAREST_KM (haversine distance).
     */
    private JSONObject nearest(double lat, double lng) throws Exception {
        JSONObject best = null;
        double bestKm = NEAREST_KM;
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = cities.getJSONObject(i);
            double dLat = Math.toRadians(city.getDouble("latitude") - lat);
            double dLng = Math.toRadians(city.getDouble("longitude") - lng);
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                    * Math.cos(Math.toRadians(city.getDouble("latitude"))) * Math.pow(Math.sin(dLng / 2), 2);
            double km = 2 * 6371 * Math.asin(Math.sqrt(a));
            if (km <= bestKm) {
                best = city;
                bestKm = km;
            }
        }
        return best;
    }

    private static JSONObject named(JSONObject names, String lang) throws Exception {
        return new JSONObject().put("LocalizedName", names.getString(lang)).put("EnglishName", names.getString("en"));
    }

    private static JSONObject location(JSONObject city, String lang) throws Exception {
        return named(city.getJSONObject("name"), lang)
                .put("Key", city.getString("key"))
                .put("Country", named(city.getJSONObject("country"), lang).put("ID", city.getJSONObject("country").getString("id")))
                .put("AdministrativeArea", named(city.getJSONObject("admin"), lang))
                .put("SupplementalAdminAreas", new JSONArray()
                        .put(named(city.getJSONObject("level2"), lang).put("Level", 2))
                        .put(named(city.getJSONObject("level3"), lang).put("Level", 3)))
                .put("ParentCity", named(city.getJSONObject("parent"), lang))
                .put("GeoPosition", new JSONObject().put("Latitude", city.getDouble("latitude")).put("Longitude", city.getDouble("longitude")))
                .put("TimeZone", new JSONObject().put("Name", city.getString("timeZone")));
    }

    /** Values the data leaves out are left out of the answer too (opt gives null, and put drops it). */
    private static JSONObject condition(JSONObject weather, String lang, ZonedDateTime now, String link) throws Exception {
        return new JSONObject()
                .put("EpochTime", now.toEpochSecond())
                .put("WeatherText", weather.getJSONObject("text").getString(lang))
                .put("WeatherIcon", weather.getInt("icon"))
                .put("IsDayTime", now.getHour() >= 6 && now.getHour() < 18)
                .put("Temperature", metric(weather.opt("temperature")))
                .put("RelativeHumidity", weather.opt("humidity"))
                .put("Wind", new JSONObject()
                        .put("Direction", new JSONObject().put("Degrees", weather.getInt("windDegrees")))
                        .put("Speed", metric(weather.getDouble("windSpeed"))))
                .put("Pressure", metric(weather.getDouble("pressure")))
                .put("MobileLink", link + "current");
    }

    private static JSONObject metric(Object value) throws Exception {
        return value == null ? null : new JSONObject().put("Metric", new JSONObject().put("Value", value).put("Unit", "C"));
    }

    /** A Celsius value in the city's unit. */
    private static JSONObject temperature(JSONObject weather, double celsius) throws Exception {
        boolean fahrenheit = weather.getString("unit").equals("F");
        return new JSONObject().put("Value", fahrenheit ? celsius * 9 / 5 + 32 : celsius).put("Unit", weather.getString("unit"));
    }

    private static JSONObject wind(JSONObject weather) throws Exception {
        return new JSONObject()
                .put("Direction", new JSONObject().put("Degrees", weather.getInt("windDegrees")))
                .put("Speed", new JSONObject().put("Value", weather.getDouble("windSpeed")));
    }

    /**
     * Fifteen days from today (city time), each dated 07:00; today's range is the data's high and
     * low, the days after vary around it.
     */
    private static JSONObject daily(JSONObject weather, ZonedDateTime now, String link) throws Exception {
        int[] swing = {0, 1, -1, 2, 0, -2, 1};
        JSONArray days = new JSONArray();
        ZonedDateTime today = now.truncatedTo(ChronoUnit.DAYS);
        for (int i = 0; i < 15; i++) {
            ZonedDateTime day = today.plusDays(i);
            days.put(new JSONObject()
                    .put("EpochDate", day.plusHours(7).toEpochSecond())
                    .put("Sun", new JSONObject()
                            .put("EpochRise", day.plusMinutes(390).toEpochSecond())
                            .put("EpochSet", day.plusMinutes(1050).toEpochSecond()))
                    .put("Temperature", new JSONObject()
                            .put("Maximum", temperature(weather, weather.getInt("high") + swing[i % 7]))
                            .put("Minimum", temperature(weather, weather.getInt("low") + swing[i % 7])))
                    .put("Day", new JSONObject().put("Icon", weather.getInt("icon")).put("Wind", wind(weather)))
                    .put("Night", new JSONObject().put("Icon", weather.getInt("nightIcon")).put("Wind", wind(weather)))
                    .put("AirAndPollen", new JSONArray().put(new JSONObject().put("Name", "AirQuality")
                            .put("Value", weather.getJSONObject("air").getInt("Index"))))
                    .put("MobileLink", link + "daily/" + i));
        }
        return new JSONObject().put("Headline", new JSONObject().put("MobileLink", link + "daily")).put("DailyForecasts", days);
    }

    /** Twenty-four hours from the next full hour. */
    private static JSONArray hourly(JSONObject weather, String lang, ZonedDateTime now, String link) throws Exception {
        JSONArray hours = new JSONArray();
        ZonedDateTime next = now.truncatedTo(ChronoUnit.HOURS).plusHours(1);
        for (int i = 0; i < 24; i++) {
            ZonedDateTime hour = next.plusHours(i);
            boolean day = hour.getHour() >= 6 && hour.getHour() < 18;
            hours.put(new JSONObject()
                    .put("EpochDateTime", hour.toEpochSecond())
                    .put("WeatherIcon", weather.getInt(day ? "icon" : "nightIcon"))
                    .put("IconPhrase", weather.getJSONObject("text").getString(lang))
                    .put("IsDaylight", day)
                    .put("Temperature", temperature(weather, weather.getDouble("temperature") + (i % 5) - 2))
                    .put("MobileLink", link + "hourly/" + i));
        }
        return hours;
    }

    /** The data's alerts, each running from an hour ago to six hours ahead. */
    private static JSONArray alerts(JSONObject weather, String lang, ZonedDateTime now) throws Exception {
        JSONArray result = new JSONArray();
        JSONArray alerts = weather.getJSONArray("alerts");
        for (int i = 0; i < alerts.length(); i++) {
            JSONObject alert = alerts.getJSONObject(i);
            result.put(new JSONObject()
                    .put("Type", alert.getString("type"))
                    .put("Level", alert.getString("level"))
                    .put("Area", new JSONArray().put(new JSONObject()
                            .put("Text", alert.getJSONObject("text").getString(lang))
                            .put("EpochStartTime", now.minusHours(1).toEpochSecond())
                            .put("EpochEndTime", now.plusHours(6).toEpochSecond()))));
        }
        return result;
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private void send(HttpExchange exchange, int status, String body, boolean data) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", data ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        if (data) {
            exchange.getResponseHeaders().set("Expires", DateTimeFormatter.RFC_1123_DATE_TIME
                    .format(Instant.now().plusSeconds(expiresSeconds).atOffset(ZoneOffset.UTC)));
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

/*
 * Stand-in for the outside weather, geocoding and IP services that the app calls: Dark Sky (api.forecast.io),
 * AccuWeather (dataservice.accuweather.com), Google geocoding (maps.googleapis.com), OpenWeatherMap
 * (api.openweathermap.org) and ip-api (ip-api.com), and the app's own update server (update.example:9092) and
 * promotion host (recommend.example). One in-process server answers for all of them on port 80 (http), 443 (https)
 * and 9092 (http); the JVM reaches it through -Djdk.net.hosts.file, which maps those host names to standin.ip.
 * Every answer is computed from the request and the cities of the data file cities.json (see Cities).
 *
 * To add an endpoint, add a route(...) line and its method; to listen on another port, add a listen(...) line in
 * start().
 */
package com.brivanix.weather.standin;

import com.brivanix.weather.standin.Cities.City;
import com.brivanix.weather.standin.Cities.Day;
import com.brivanix.weather.standin.Cities.Point;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

    private static final List<Route> ROUTES = new ArrayList<>();

    static {
        // api.forecast.io (https)
        route(null, "/forecast/", StandInServer::darkSky);
        // dataservice.accuweather.com
        route(null, "/locations/v1/cities/geoposition/search", StandInServer::accuLocation);
        route(null, "/currentconditions/v1/", StandInServer::accuCurrent);
        route(null, "/forecasts/v1/daily/10day/", StandInServer::accuDaily);
        route(null, "/forecasts/v1/hourly/12hour/", StandInServer::accuHourly);
        route(null, "/alerts/v1/", StandInServer::accuAlerts);
        route(null, "/imagery/v1/maps/radsat/", StandInServer::accuRadar);
        route(null, "/standin/radar/", StandInServer::radarFrame);
        // maps.googleapis.com
        route(null, "/maps/api/geocode/json", StandInServer::geocode);
        // api.openweathermap.org
        route(null, "/data/2.5/weather", StandInServer::openWeather);
        // ip-api.com: its path is generic, so it is also bound to the host
        route("ip-api.com", "/json", StandInServer::ipApi);
        // the app's update server (update.example:9092) and promotion host (recommend.example, https)
        route("update.example", "/checkupdate.action", StandInServer::checkUpdate);
        route("recommend.example", "/index.zip", StandInServer::recommendZip);
        route("recommend.example", "/icon.png", StandInServer::recommendIcon);
    }

    private static final List<HttpServer> servers = new ArrayList<>();
    private static ExecutorService executor;
    private static volatile boolean refusing;

    private StandInServer() {
    }

    /** Starts listening on standin.ip (default 127.0.0.1), port 80 and 443; does nothing when already started. */
    public static synchronized void start() {
        if (!servers.isEmpty()) return;
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "stand-in server");
            thread.setDaemon(true);
            return thread;
        });
        try {
            listen(80, false);
            listen(443, true);
            listen(9092, false);
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stand-in server cannot start", e);
        }
    }

    /** Closes every port; a later start() starts again. */
    public static synchronized void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
        if (executor != null) executor.shutdownNow();
        executor = null;
    }

    /** While true, every service answers as it does for a rejected key. */
    public static void setRefusing(boolean refusing) {
        StandInServer.refusing = refusing;
    }

    private static void listen(int port, boolean https) throws Exception {
        InetSocketAddress address = new InetSocketAddress(System.getProperty("standin.ip", "127.0.0.1"), port);
        HttpServer server;
        if (https) {
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            HttpsServer httpsServer = HttpsServer.create(address, 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(context));
            server = httpsServer;
        } else {
            server = HttpServer.create(address, 0);
        }
        server.setExecutor(executor);
        server.createContext("/", StandInServer::handle);
        server.start();
        servers.add(server);
    }

    // ---------------------------------------------------------------- dispatch

    /** One request, with its query decoded. */
    static final class Request {
        final String method, host, path, rawQuery;
        final Map<String, String> query = new HashMap<>();
        final HttpExchange exchange;

        Request(HttpExchange exchange) throws UnsupportedEncodingException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            host = hostHeader == null ? "" : hostHeader;
            path = exchange.getRequestURI().getRawPath();
            rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String name = eq < 0 ? pair : pair.substring(0, eq);
                    query.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }

        String query(String name) {
            String value = query.get(name);
            return value == null ? "" : value;
        }

        /** The path after the route's prefix, e.g. the location key. */
        String rest(String prefix) {
            return path.substring(prefix.length());
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Thrown by an endpoint to answer with an error reply. */
    static final class Refused extends Exception {
        final Reply reply;

        Refused(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    interface Endpoint {
        Reply serve(Request request) throws Exception;
    }

    private static final class Route {
        final String host, prefix;
        final Endpoint endpoint;

        Route(String host, String prefix, Endpoint endpoint) {
            this.host = host;
            this.prefix = prefix;
            this.endpoint = endpoint;
        }
    }

    /** Routes requests whose path starts with prefix (and whose Host is host, unless null) to the endpoint. */
    static void route(String host, String prefix, Endpoint endpoint) {
        ROUTES.add(new Route(host, prefix, endpoint));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            String hostName = request.host.replaceFirst(":\\d+$", "");
            Route found = null;
            for (Route route : ROUTES) {
                if (request.path.startsWith(route.prefix) && (route.host == null || route.host.equalsIgnoreCase(hostName))
                        && (found == null || route.prefix.length() > found.prefix.length())) {
                    found = route;
                }
            }
            reply = found == null ? text(404, "Not Found") : found.endpoint.serve(request);
        } catch (Refused e) {
            reply = e.reply;
        } catch (Exception e) {
            reply = text(500, e.toString());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static Reply text(int status, String body) {
        return new Reply(status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** A JSON object from name, value pairs (null values are left out). */
    static Map<String, Object> map(Object... namesAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] != null) map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    private static double round(double value, int decimals) {
        double scale = Math.pow(10, decimals);
        return Math.round(value * scale) / scale;
    }

    private static double parse(String number, Reply invalid) throws Refused {
        try {
            return Double.parseDouble(number.trim());
        } catch (NumberFormatException e) {
            throw new Refused(invalid);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String iso(long time, City city) {
        return ISO.format(Instant.ofEpochSecond(time).atZone(city.zone()));
    }

    // ---------------------------------------------------------------- Dark Sky

    /** GET /forecast/{key}/{lat},{lng}?units=us&lang=..[&exclude=..]: currently, 48 hours, 8 days, alerts. */
    private static Reply darkSky(Request request) throws Refused {
        String[] parts = request.rest("/forecast/").split("/", -1);
        if (refusing) throw new Refused(json(403, map("code", 403, "error", "daily usage limit exceeded")));
        if (parts[0].isEmpty()) throw new Refused(json(403, map("code", 403, "error", "permission denied")));
        Reply invalid = json(400, map("code", 400, "error", "The given location (or time) is invalid."));
        String[] latLng = parts.length > 1 ? parts[1].split(",") : new String[0];
        if (latLng.length < 2) throw new Refused(invalid);
        double lat = parse(latLng[0], invalid), lng = parse(latLng[1], invalid);
        City city = Cities.nearest(lat, lng);
        List<String> exclude = Arrays.asList(request.query("exclude").split(","));
        long now = now(), hour = now - now % 3600;

        Map<String, Object> response = map("latitude", lat, "longitude", lng, "timezone", city.timezone,
                "offset", city.zone().getRules().getOffset(Instant.ofEpochSecond(now)).getTotalSeconds() / 3600.0);
        if (!exclude.contains("currently")) response.put("currently", darkSkyPoint(city.at(now)));
        if (!exclude.contains("hourly")) {
            List<Object> hours = new ArrayList<>();
            for (int i = 0; i < 48; i++) {
                hours.add(darkSkyPoint(city.at(hour + i * 3600L)));
            }
            Point today = city.at(hour);
            response.put("hourly", map("summary", today.summary + " until tomorrow.", "icon", today.icon(), "data", hours));
        }
        if (!exclude.contains("daily")) {
            List<Object> days = new ArrayList<>();
            for (int d = 0; d < 8; d++) {
                days.add(darkSkyDay(city.day(d)));
            }
            response.put("daily", map("summary", "Mixed conditions throughout the week.", "icon", city.day(0).day.icon(), "data", days));
        }
        if (!exclude.contains("alerts") && city.alert != null) {
            response.put("alerts", Arrays.asList(map("title", city.alert.title, "regions", Arrays.asList(city.name + ", " + city.region),
                    "severity", "advisory", "time", hour - 3 * 3600, "expires", hour + 9 * 3600,
                    "description", city.alert.description, "uri", city.alert.uri)));
        }
        response.put("flags", map("units", "us", "sources", Arrays.asList("stand-in")));
        return json(200, response);
    }

    private static Map<String, Object> darkSkyPoint(Point p) {
        Map<String, Object> point = map("time", p.time, "summary", p.summary, "icon", p.icon(),
                "precipIntensity", round(p.precipIntensity, 4), "precipProbability", round(p.precipProbability, 2),
                "precipType", p.sky.precipType(),
                "temperature", round(p.temperature, 2), "apparentTemperature", round(p.apparentTemperature, 2),
                "dewPoint", round(p.dewPoint, 2), "humidity", round(p.humidity, 2), "pressure", round(p.pressure, 1),
                "windSpeed", round(p.windSpeed, 2), "windBearing", (int) p.windBearing, "cloudCover", p.cloudCover,
                "visibility", round(p.visibility, 2), "ozone", round(p.ozone, 1));
        point.put("nearestStormDistance", p.precipIntensity > 0 ? 0 : (int) (40 + p.ozone % 60));
        return point;
    }

    private static Map<String, Object> darkSkyDay(Day day) {
        Map<String, Object> point = darkSkyPoint(day.day);
        point.remove("temperature");
        point.remove("apparentTemperature");
        point.remove("nearestStormDistance");
        point.put("time", day.time);
        point.put("summary", day.day.summary + " throughout the day.");
        point.put("icon", day.day.sky.icon);
        point.put("sunriseTime", day.sunrise);
        point.put("sunsetTime", day.sunset);
        point.put("moonPhase", round(day.moonPhase, 2));
        point.put("precipIntensityMax", round(day.day.precipIntensity * 1.5, 4));
        point.put("precipIntensityMaxTime", day.day.time);
        point.put("temperatureMin", round(day.min, 2));
        point.put("temperatureMinTime", day.minTime);
        point.put("temperatureMax", round(day.max, 2));
        point.put("temperatureMaxTime", day.maxTime);
        point.put("apparentTemperatureMin", round(day.min - (day.min < 50 ? 0.3 * day.day.windSpeed : 0), 2));
        point.put("apparentTemperatureMinTime", day.minTime);
        point.put("apparentTemperatureMax", round(day.day.apparentTemperature, 2));
        point.put("apparentTemperatureMaxTime", day.maxTime);
        return point;
    }

    // ---------------------------------------------------------------- AccuWeather

    /** The city of the location key that ends the path, after checking the apikey. */
    private static City accuCity(Request request, String prefix) throws Refused {
        accuKey(request);
        String key = request.rest(prefix);
        City city = Cities.byKey(key);
        if (city == null) {
            throw new Refused(json(400, map("Code", "400", "Message", "Invalid location key: " + key,
                    "Reference", request.path)));
        }
        return city;
    }

    private static void accuKey(Request request) throws Refused {
        if (refusing || request.query("apikey").isEmpty()) {
            throw new Refused(json(401, map("Code", "Unauthorized", "Message", "Api Authorization failed",
                    "Reference", request.path + (request.rawQuery == null ? "" : "?" + request.rawQuery))));
        }
    }

    private static Map<String, Object> measure(double value, String unit, int unitType) {
        return map("Value", round(value, 2), "Unit", unit, "UnitType", unitType);
    }

    /** {"Metric": .., "Imperial": ..} of one quantity, given as a function of "metric?". */
    private static Map<String, Object> both(Function<Boolean, Object> measure) {
        return map("Metric", measure.apply(true), "Imperial", measure.apply(false));
    }

    private static Object temperature(double fahrenheit, boolean metric) {
        return metric ? measure((fahrenheit - 32) * 5 / 9, "C", 17) : measure(fahrenheit, "F", 18);
    }

    private static Object speed(double mph, boolean metric) {
        return metric ? measure(mph * 1.609344, "km/h", 7) : measure(mph, "mi/h", 9);
    }

    private static Object distance(double miles, boolean metric) {
        return metric ? measure(miles * 1.609344, "km", 6) : measure(miles, "mi", 2);
    }

    private static Object depth(double inches, boolean metric) {
        return metric ? measure(inches * 25.4, "mm", 3) : measure(inches, "in", 1);
    }

    private static Object pressure(double mbar, boolean metric) {
        return metric ? measure(mbar, "mb", 14) : measure(mbar * 0.02953, "inHg", 12);
    }

    private static Object ceiling(Point p, boolean metric) {
        double feet = p.cloudCover > 0.8 ? 3000 : 30000 - 20000 * p.cloudCover;
        return metric ? measure(feet * 0.3048, "m", 5) : measure(feet, "ft", 0);
    }

    private static Map<String, Object> wind(Point p, Object speed) {
        String[] points = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
        String compass = points[(int) Math.round(p.windBearing / 45) % 8];
        return map("Speed", speed, "Direction", map("Degrees", (int) p.windBearing, "Localized", compass, "English", compass));
    }

    private static String accuLink(City city) {
        return "http://www.accuweather.com/en/" + city.countryCode.toLowerCase() + "/"
                + city.name.toLowerCase().replace(' ', '-') + "/" + city.key + "/weather-forecast/" + city.key;
    }

    /** GET /locations/v1/cities/geoposition/search?apikey&q=lat,lon: the nearest city. */
    private static Reply accuLocation(Request request) throws Refused {
        accuKey(request);
        Reply invalid = json(400, map("Code", "400", "Message", "Invalid q parameter: " + request.query("q"), "Reference", request.path));
        String[] q = request.query("q").split(",");
        if (q.length < 2) throw new Refused(invalid);
        City city = Cities.nearest(parse(q[0], invalid), parse(q[1], invalid));
        return json(200, map("Version", 1, "Key", city.key, "Type", "City", "Rank", 10,
                "LocalizedName", city.name, "EnglishName", city.name,
                "Country", map("ID", city.countryCode, "LocalizedName", city.country, "EnglishName", city.country),
                "AdministrativeArea", map("LocalizedName", city.region, "EnglishName", city.region),
                "TimeZone", map("Name", city.timezone,
                        "GmtOffset", city.zone().getRules().getOffset(Instant.now()).getTotalSeconds() / 3600.0),
                "GeoPosition", map("Latitude", city.lat, "Longitude", city.lon)));
    }

    /** GET /currentconditions/v1/{key}: an array of one observation, in both unit systems. */
    private static Reply accuCurrent(Request request) throws Refused {
        City city = accuCity(request, "/currentconditions/v1/");
        long now = now();
        Point p = city.at(now - now % 60);
        return json(200, Arrays.asList(map("LocalObservationDateTime", iso(p.time, city), "EpochTime", p.time,
                "WeatherText", p.summary, "WeatherIcon", p.daylight ? p.sky.accuIcon : p.sky.accuNightIcon,
                "HasPrecipitation", p.precipIntensity > 0, "PrecipitationType", p.sky.precipType() == null ? null : p.sky == Cities.Sky.SLEET ? "Ice" : p.sky.owmMain,
                "IsDayTime", p.daylight,
                "Temperature", both(m -> temperature(p.temperature, m)),
                "RealFeelTemperature", both(m -> temperature(p.apparentTemperature, m)),
                "RelativeHumidity", (int) Math.round(p.humidity * 100),
                "DewPoint", both(m -> temperature(p.dewPoint, m)),
                "Wind", wind(p, both(m -> speed(p.windSpeed, m))),
                "Visibility", both(m -> distance(p.visibility, m)),
                "CloudCover", (int) Math.round(p.cloudCover * 100),
                "Ceiling", both(m -> ceiling(p, m)),
                "Pressure", both(m -> pressure(p.pressure, m)),
                "Precip1hr", both(m -> depth(p.precipIntensity, m)),
                "MobileLink", accuLink(city), "Link", accuLink(city))));
    }

    /** Day or Night part of a daily forecast. */
    private static Map<String, Object> accuHalfDay(Point p, boolean daytime, boolean metric) {
        double hours = p.precipIntensity > 0 ? Math.round(p.precipProbability * 12) : 0;
        return map("Icon", daytime ? p.sky.accuIcon : p.sky.accuNightIcon, "IconPhrase", p.summary,
                "HasPrecipitation", hours > 0, "ShortPhrase", p.summary,
                "LongPhrase", p.summary + (daytime ? " during the day" : " at night"),
                "PrecipitationProbability", (int) Math.round(p.precipProbability * 100),
                "Wind", wind(p, speed(p.windSpeed, metric)), "WindGust", wind(p, speed(p.windSpeed * 1.6, metric)),
                "CloudCover", (int) Math.round(p.cloudCover * 100),
                "Rain", depth("rain".equals(p.sky.precipType()) ? p.precipIntensity * hours : 0, metric),
                "Snow", depth("snow".equals(p.sky.precipType()) ? p.precipIntensity * hours * 10 : 0, metric),
                "Ice", depth("sleet".equals(p.sky.precipType()) ? p.precipIntensity * hours : 0, metric),
                "HoursOfPrecipitation", hours);
    }

    /** GET /forecasts/v1/daily/10day/{key}?metric=..: a headline and 10 days from today. */
    private static Reply accuDaily(Request request) throws Refused {
        City city = accuCity(request, "/forecasts/v1/daily/10day/");
        boolean metric = "true".equals(request.query("metric"));
        List<Object> days = new ArrayList<>();
        for (int d = 0; d < 10; d++) {
            Day day = city.day(d);
            long morning = day.date.atTime(7, 0).atZone(city.zone()).toEpochSecond();
            int airQuality = (int) Math.round(day.day.ozone / 8);
            days.add(map("Date", iso(morning, city), "EpochDate", morning,
                    "Sun", map("Rise", iso(day.sunrise, city), "EpochRise", day.sunrise, "Set", iso(day.sunset, city), "EpochSet", day.sunset),
                    "Moon", map("Age", (int) (day.moonPhase * 29.53)),
                    "Temperature", map("Minimum", temperature(day.min, metric), "Maximum", temperature(day.max, metric)),
                    "AirAndPollen", Arrays.asList(
                            map("Name", "AirQuality", "Value", airQuality, "Category", airQuality <= 50 ? "Good" : "Moderate",
                                    "CategoryValue", airQuality <= 50 ? 1 : 2, "Type", "Ozone"),
                            map("Name", "UVIndex", "Value", (int) Math.round(10 * (1 - day.day.cloudCover)),
                                    "Category", "Moderate", "CategoryValue", 2)),
                    "Day", accuHalfDay(day.day, true, metric), "Night", accuHalfDay(day.night, false, metric),
                    "Sources", Arrays.asList("AccuWeather"), "MobileLink", accuLink(city), "Link", accuLink(city)));
        }
        ZonedDateTime today = ZonedDateTime.now(city.zone()).withHour(7).withMinute(0).withSecond(0).withNano(0);
        return json(200, map("Headline", map("EffectiveDate", ISO.format(today), "EffectiveEpochDate", today.toEpochSecond(),
                "Severity", 4, "Text", city.day(0).day.summary + " today", "Category", "",
                "MobileLink", accuLink(city), "Link", accuLink(city)), "DailyForecasts", days));
    }

    /** GET /forecasts/v1/hourly/12hour/{key}?metric=..: the 12 hours after the current one. */
    private static Reply accuHourly(Request request) throws Refused {
        City city = accuCity(request, "/forecasts/v1/hourly/12hour/");
        boolean metric = "true".equals(request.query("metric"));
        long now = now(), hour = now - now % 3600;
        List<Object> hours = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            Point p = city.at(hour + i * 3600L);
            hours.add(map("DateTime", iso(p.time, city), "EpochDateTime", p.time,
                    "WeatherIcon", p.daylight ? p.sky.accuIcon : p.sky.accuNightIcon, "IconPhrase", p.summary,
                    "HasPrecipitation", p.precipIntensity > 0, "IsDaylight", p.daylight,
                    "Temperature", temperature(p.temperature, metric),
                    "RealFeelTemperature", temperature(p.apparentTemperature, metric),
                    "DewPoint", temperature(p.dewPoint, metric),
                    "Wind", wind(p, speed(p.windSpeed, metric)),
                    "RelativeHumidity", (int) Math.round(p.humidity * 100),
                    "Visibility", distance(p.visibility, metric), "Ceiling", ceiling(p, metric),
                    "PrecipitationProbability", (int) Math.round(p.precipProbability * 100),
                    "Rain", depth("rain".equals(p.sky.precipType()) ? p.precipIntensity : 0, metric),
                    "Snow", depth("snow".equals(p.sky.precipType()) ? p.precipIntensity * 10 : 0, metric),
                    "Ice", depth("sleet".equals(p.sky.precipType()) ? p.precipIntensity : 0, metric),
                    "CloudCover", (int) Math.round(p.cloudCover * 100),
                    "MobileLink", accuLink(city), "Link", accuLink(city)));
        }
        return json(200, hours);
    }

    /** GET /alerts/v1/{key}: the city's alert, or an empty array. */
    private static Reply accuAlerts(Request request) throws Refused {
        City city = accuCity(request, "/alerts/v1/");
        if (city.alert == null) return json(200, new ArrayList<>());
        long now = now(), start = now - now % 3600 - 3 * 3600, end = start + 12 * 3600;
        return json(200, Arrays.asList(map("CountryCode", city.countryCode, "AlertID", Integer.parseInt(city.key) % 100000,
                "Description", map("Localized", city.alert.title, "English", city.alert.title),
                "Category", "WIND", "Priority", 20, "Level", "Moderate", "Source", "National Weather Service",
                "Area", Arrays.asList(map("Name", city.name, "StartTime", iso(start, city), "EpochStartTime", start,
                        "EndTime", iso(end, city), "EpochEndTime", end, "Text", city.alert.description,
                        "Summary", city.alert.title + " in effect")),
                "MobileLink", city.alert.uri, "Link", city.alert.uri)));
    }

    /** GET /imagery/v1/maps/radsat/{size}/{key}: 6 satellite frames, half an hour apart, served by radarFrame. */
    private static Reply accuRadar(Request request) throws Refused {
        String[] sizeAndKey = request.rest("/imagery/v1/maps/radsat/").split("/", 2);
        City city = accuCity(request, "/imagery/v1/maps/radsat/" + sizeAndKey[0] + "/");
        long now = now(), last = now - now % 1800;
        List<Object> images = new ArrayList<>();
        for (int n = 0; n < 6; n++) {
            long time = last - (5 - n) * 1800L;
            images.add(map("Date", iso(time, city), "EpochDate", time,
                    "Url", "http://" + request.host + "/standin/radar/" + city.key + "/" + n + ".png"));
        }
        return json(200, map("Satellite", map("Size", sizeAndKey[0], "Images", images)));
    }

    /** GET /standin/radar/{key}/{n}.png: a 480x480 frame, the city's rain cells drifting east frame by frame. */
    private static Reply radarFrame(Request request) throws Exception {
        String[] keyAndFrame = request.rest("/standin/radar/").replace(".png", "").split("/");
        City city = keyAndFrame.length == 2 ? Cities.byKey(keyAndFrame[0]) : null;
        if (city == null || !keyAndFrame[1].matches("\\d+")) return text(404, "Not Found");
        int frame = Integer.parseInt(keyAndFrame[1]);
        Point p = city.at(now());
        BufferedImage image = new BufferedImage(480, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(24, 36, 58));
        g.fillRect(0, 0, 480, 480);
        g.setColor(new Color(58, 74, 60));
        g.fillOval(60 + Integer.parseInt(city.key) % 80, 90, 330, 280);
        int cells = 2 + (int) Math.round(p.cloudCover * 4);
        for (int i = 0; i < cells; i++) {
            int x = Math.floorMod(i * 137 + Integer.parseInt(city.key) + frame * 22, 480) - 40;
            int y = Math.floorMod(i * 89 + frame * 5, 400) + 20;
            g.setColor(p.precipIntensity > 0 ? new Color(40, 190, 60) : new Color(200, 200, 210));
            g.fillOval(x, y, 110, 70);
            if (p.precipIntensity > 0) {
                g.setColor(new Color(235, 210, 40));
                g.fillOval(x + 35, y + 20, 40, 28);
            }
        }
        g.setColor(Color.WHITE);
        g.fillOval(236, 236, 8, 8);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Reply(200, "image/png", png.toByteArray());
    }

    // ---------------------------------------------------------------- Google geocoding

    /** GET /maps/api/geocode/json?address=.. (cities whose name contains it) or ?latlng=lat,lon (the nearest city). */
    private static Reply geocode(Request request) throws Refused {
        if (refusing) {
            throw new Refused(json(200, map("error_message", "The provided API key is invalid.",
                    "results", new ArrayList<>(), "status", "REQUEST_DENIED")));
        }
        List<Object> results = new ArrayList<>();
        if (!request.query("address").isEmpty()) {
            for (City city : Cities.named(request.query("address"))) {
                results.add(geocodeResult(city, null, city.lat, city.lon));
            }
        } else if (!request.query("latlng").isEmpty()) {
            Reply invalid = json(200, map("results", results, "status", "INVALID_REQUEST"));
            String[] latLng = request.query("latlng").split(",");
            if (latLng.length < 2) throw new Refused(invalid);
            double lat = parse(latLng[0], invalid), lng = parse(latLng[1], invalid);
            String number = String.valueOf(1 + (int) Math.abs(lat * 1000 + lng * 1000) % 200);
            results.add(geocodeResult(Cities.nearest(lat, lng), number, lat, lng));
        } else {
            return json(200, map("error_message", "Invalid request. Missing the 'address', 'components', 'latlng' or 'place_id' parameter.",
                    "results", results, "status", "INVALID_REQUEST"));
        }
        return json(200, map("results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK"));
    }

    /** A city result; with a street number, a street address whose components are number, street, city, region, country. */
    private static Map<String, Object> geocodeResult(City city, String streetNumber, double lat, double lng) {
        List<Object> components = new ArrayList<>();
        if (streetNumber != null) {
            components.add(component(streetNumber, streetNumber, "street_number"));
            components.add(component(city.street, city.street, "route"));
        }
        components.add(component(city.name, city.name, "locality", "political"));
        components.add(component(city.region, city.region, "administrative_area_level_1", "political"));
        components.add(component(city.country, city.countryCode, "country", "political"));
        StringBuilder address = new StringBuilder(streetNumber == null ? "" : streetNumber + " " + city.street + ", ");
        address.append(city.name).append(", ").append(city.region).append(", ").append(city.country);
        return map("address_components", components, "formatted_address", address.toString(),
                "geometry", map("location", map("lat", lat, "lng", lng),
                        "location_type", streetNumber == null ? "APPROXIMATE" : "RANGE_INTERPOLATED"),
                "place_id", "standin-" + city.key + (streetNumber == null ? "" : "-" + streetNumber),
                "types", streetNumber == null ? Arrays.asList("locality", "political") : Arrays.asList("street_address"));
    }

    private static Map<String, Object> component(String longName, String shortName, String... types) {
        return map("long_name", longName, "short_name", shortName, "types", Arrays.asList(types));
    }

    // ---------------------------------------------------------------- OpenWeatherMap

    /** GET /data/2.5/weather?lat&lon&appid[&units=metric|imperial]: the nearest city's current weather. */
    private static Reply openWeather(Request request) throws Refused {
        if (refusing || request.query("appid").isEmpty()) {
            throw new Refused(json(401, map("cod", 401,
                    "message", "Invalid API key. Please see http://openweathermap.org/faq#error401 for more info.")));
        }
        Reply invalid = json(400, map("cod", "400", "message", "wrong latitude or longitude"));
        if (request.query("lat").isEmpty() || request.query("lon").isEmpty()) {
            throw new Refused(json(400, map("cod", "400", "message", "Nothing to geocode")));
        }
        double lat = parse(request.query("lat"), invalid), lon = parse(request.query("lon"), invalid);
        City city = Cities.nearest(lat, lon);
        long now = now();
        Point p = city.at(now);
        Day today = city.day(0);
        String units = request.query("units");
        Function<Double, Double> temperature = "imperial".equals(units) ? f -> f
                : "metric".equals(units) ? f -> (f - 32) * 5 / 9 : f -> (f - 32) * 5 / 9 + 273.15;
        double windSpeed = "imperial".equals(units) ? p.windSpeed : p.windSpeed * 0.44704;
        return json(200, map("coord", map("lon", round(lon, 4), "lat", round(lat, 4)),
                "weather", Arrays.asList(map("id", p.sky.owmId, "main", p.sky.owmMain, "description", p.summary.toLowerCase(),
                        "icon", p.sky.owmIcon + (p.daylight ? "d" : "n"))),
                "base", "stations",
                "main", map("temp", round(temperature.apply(p.temperature), 2),
                        "feels_like", round(temperature.apply(p.apparentTemperature), 2),
                        "temp_min", round(temperature.apply(today.min), 2), "temp_max", round(temperature.apply(today.max), 2),
                        "pressure", (int) Math.round(p.pressure), "humidity", (int) Math.round(p.humidity * 100)),
                "visibility", (int) Math.min(10000, Math.round(p.visibility * 1609.344)),
                "wind", map("speed", round(windSpeed, 2), "deg", (int) p.windBearing),
                "clouds", map("all", (int) Math.round(p.cloudCover * 100)),
                "dt", now, "sys", map("country", city.countryCode, "sunrise", today.sunrise, "sunset", today.sunset),
                "timezone", city.zone().getRules().getOffset(Instant.ofEpochSecond(now)).getTotalSeconds(),
                "id", city.owmId, "name", city.name, "cod", 200));
    }

    // ---------------------------------------------------------------- ip-api

    /** GET /json: the caller's address, placed in the city the data file marks as this machine's. */
    private static Reply ipApi(Request request) throws Refused {
        if (refusing) throw new Refused(json(403, map("status", "fail", "message", "forbidden")));
        City city = Cities.thisMachine();
        return json(200, map("status", "success", "country", city.country, "countryCode", city.countryCode,
                "regionName", city.region, "city", city.name, "lat", city.lat, "lon", city.lon, "timezone", city.timezone,
                "query", request.exchange.getRemoteAddress().getAddress().getHostAddress()));
    }

    // ---------------------------------------------------------------- update server and promotion host

    /** The version the update server offers: the data file's "update" entry until setUpdate changes it. */
    static final class Update {
        String verName;
        int verCode;
        int interval;
    }

    private static final class UpdateFile {
        Update update;
    }

    private static volatile Update update;

    /** Makes the update server offer this version from now on. */
    public static void setUpdate(String verName, int verCode) {
        Update offered = new Update();
        offered.verName = verName;
        offered.verCode = verCode;
        offered.interval = offeredUpdate().interval;
        update = offered;
    }

    private static Update offeredUpdate() {
        if (update == null) {
            try (InputStream in = StandInServer.class.getResourceAsStream("/cities.json")) {
                update = GSON.fromJson(new String(readAll(in), StandardCharsets.UTF_8), UpdateFile.class).update;
            } catch (IOException e) {
                throw new IllegalStateException("cannot read /cities.json", e);
            }
        }
        return update;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** DES (ECB, PKCS5) of the update protocol; text in and out is UTF-8, ciphertext is Base64. */
    private static String des(int mode, String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
    }

    /**
     * POST /checkupdate.action: the body is the app's JSON {androidId, mac, softVer, customid}, DES-encrypted with the
     * app's key (Des.KEY). The answer is {content, key}: content is {verName, verCode, interval}, encrypted with
     * characters 3 to 10 of key, a fresh random key per answer.
     */
    private static Reply checkUpdate(Request request) throws Exception {
        if (!"POST".equals(request.method)) return text(405, "Method Not Allowed");
        if (refusing) return text(403, "Forbidden");
        Map<?, ?> asked;
        try {
            asked = GSON.fromJson(des(Cipher.DECRYPT_MODE, com.brivanix.weather.weatherproject.utils.Des.KEY,
                    new String(readAll(request.exchange.getRequestBody()), StandardCharsets.UTF_8)), Map.class);
        } catch (Exception e) {
            return text(400, "Bad Request");
        }
        if (asked == null || asked.get("softVer") == null) return text(400, "Bad Request");
        Update offered = offeredUpdate();
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        java.security.SecureRandom random = new java.security.SecureRandom();
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) key.append(alphabet.charAt(random.nextInt(alphabet.length())));
        String content = des(Cipher.ENCRYPT_MODE, key.substring(3, 11), GSON.toJson(map("verName", offered.verName,
                "verCode", offered.verCode, "interval", offered.interval)));
        return json(200, map("content", content, "key", key.toString()));
    }

    /** GET /index.zip?hl&geo&id&nt: the current promotion page, a zip holding index.html. */
    private static Reply recommendZip(Request request) throws Exception {
        if (refusing) return text(403, "Forbidden");
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>More apps</title></head>\n"
                + "<body><h1>More apps</h1><p id=\"edition\">stand-in</p><p>For " + request.query("id") + " ("
                + request.query("hl") + ")</p></body></html>\n";
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write(html.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return new Reply(200, "application/zip", zip.toByteArray());
    }

    /** GET /icon.png[?id=n]: a 96x96 app icon, a disc whose colour follows id. */
    private static Reply recommendIcon(Request request) throws Exception {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((request.query("id").hashCode() % 360) / 360f, 0.7f, 0.9f));
        g.fillOval(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Reply(200, "image/png", png.toByteArray());
    }
}

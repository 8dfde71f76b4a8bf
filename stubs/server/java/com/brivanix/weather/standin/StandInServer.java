/*
 * Stand-in for the outside weather, geocoding and IP services that the app calls: Dark Sky (api.forecast.io),
 * AccuWeather (dataservice.accuweather.com), Google geocoding (maps.googleapis.com), OpenWeatherMap
 * (api.openweathermap.org) and ip-api (ip-api.com), and the app's own update server (update.example:9092) and
 * promotion host (recommend.example). One in-process server answers for all of them on port 80 (http), 443 (https)
 * and 9092 (http); the JVM reaches it through -Djdk.net.hosts.file, which maps those host names to standin.ip.
 * Every answer is computed from the request and the cities of the data file cities.json (see Cities), and holds
 * only what the app reads from it.
 *
 * To add an endpoint, add a route(...) line and its method; to listen on another port, add a listen(...) line in
 * start().
 */
package com.brivanix.weather.standin;

import com.brivanix.weather.standin.Cities.City;
import com.brivanix.weather.standin.Cities.Day;
import com.brivanix.weather.standin.Cities.Point;
import com.brivanix.weather.standin.Cities.Update;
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
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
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

    /** Starts listening on standin.ip (default 127.0.0.1), ports 80, 443 and 9092; does nothing when already started. */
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

    /**
     * While true, Dark Sky, AccuWeather and OpenWeatherMap answer as they do for a rejected key, and the promotion
     * host refuses its zip.
     */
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
        final String host, path, rawQuery;
        final Map<String, String> query = new HashMap<>();
        final HttpExchange exchange;

        Request(HttpExchange exchange) throws UnsupportedEncodingException {
            this.exchange = exchange;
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

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String iso(long time, City city) {
        return ISO.format(Instant.ofEpochSecond(time).atZone(city.zone()));
    }

    // ---------------------------------------------------------------- Dark Sky

    /** GET /forecast/{key}/{lat},{lng}?units=us&lang=..: the point, currently, 48 hours, 8 days and the alert. */
    private static Reply darkSky(Request request) throws Refused {
        if (refusing) throw new Refused(json(403, map("code", 403, "error", "daily usage limit exceeded")));
        String[] latLng = request.rest("/forecast/").split("/")[1].split(",");
        double lat = Double.parseDouble(latLng[0]), lng = Double.parseDouble(latLng[1]);
        City city = Cities.nearest(lat, lng);
        long now = now(), hour = now - now % 3600;

        Point current = city.at(now);
        Map<String, Object> currently = darkSkyPoint(current);
        currently.put("temperature", round(current.temperature, 2));
        currently.put("apparentTemperature", round(current.apparentTemperature, 2));
        currently.put("nearestStormDistance", current.precipIntensity > 0 ? 0 : (int) (40 + current.ozone % 60));
        List<Object> hours = new ArrayList<>();
        for (int i = 0; i < 48; i++) {
            Point p = city.at(hour + i * 3600L);
            Map<String, Object> point = darkSkyPoint(p);
            point.put("temperature", round(p.temperature, 2));
            point.put("windBearing", (int) p.windBearing);
            hours.add(point);
        }
        List<Object> days = new ArrayList<>();
        for (int d = 0; d < 8; d++) {
            days.add(darkSkyDay(city.day(d)));
        }
        Map<String, Object> response = map("latitude", lat, "longitude", lng, "currently", currently,
                "hourly", map("summary", city.at(hour).summary + " until tomorrow.", "data", hours), "daily", map("data", days));
        if (city.alert != null) {
            response.put("alerts", Arrays.asList(map("title", city.alert.title, "description", city.alert.description,
                    "uri", city.alert.uri)));
        }
        return json(200, response);
    }

    /** The fields that currently, the hours and the days all take from a point. */
    private static Map<String, Object> darkSkyPoint(Point p) {
        return map("time", p.time, "summary", p.summary, "icon", p.icon(),
                "precipIntensity", round(p.precipIntensity, 4), "precipProbability", round(p.precipProbability, 2),
                "precipType", p.sky.precipType(), "dewPoint", round(p.dewPoint, 2), "humidity", round(p.humidity, 2),
                "pressure", round(p.pressure, 1), "windSpeed", round(p.windSpeed, 2), "cloudCover", p.cloudCover,
                "visibility", round(p.visibility, 2), "ozone", round(p.ozone, 1));
    }

    private static Map<String, Object> darkSkyDay(Day day) {
        Map<String, Object> point = darkSkyPoint(day.day);
        point.put("time", day.time);
        point.put("summary", day.day.summary + " throughout the day.");
        point.put("icon", day.day.sky.icon);
        point.put("windBearing", (int) day.day.windBearing);
        point.put("sunriseTime", day.sunrise);
        point.put("sunsetTime", day.sunset);
        point.put("moonPhase", round(day.moonPhase, 2));
        point.put("precipIntensityMax", round(day.day.precipIntensity * 1.5, 4));
        point.put("precipIntensityMaxTime", day.day.time);
        point.put("temperatureMin", round(day.min, 2));
        point.put("temperatureMax", round(day.max, 2));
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
        return Cities.byKey(request.rest(prefix));
    }

    private static void accuKey(Request request) throws Refused {
        if (refusing) {
            throw new Refused(json(401, map("Code", "Unauthorized", "Message", "Api Authorization failed",
                    "Reference", request.path + (request.rawQuery == null ? "" : "?" + request.rawQuery))));
        }
    }

    /** {"Value": ..}, the one part of a measure that the app reads. */
    private static Map<String, Object> value(double value) {
        return map("Value", round(value, 2));
    }

    /** {"Imperial": {"Value": ..}}, the half of a current measure that the app reads (all but the pressure's). */
    private static Map<String, Object> imperial(double value) {
        return map("Imperial", value(value));
    }

    /** The ceiling in feet. */
    private static double ceiling(Point p) {
        return p.cloudCover > 0.8 ? 3000 : 30000 - 20000 * p.cloudCover;
    }

    /** The wind of an hour or a day part, in mph. */
    private static Map<String, Object> wind(Point p) {
        return map("Speed", value(p.windSpeed), "Direction", map("Degrees", (int) p.windBearing));
    }

    /** GET /locations/v1/cities/geoposition/search?apikey&q=lat,lon: the nearest city. */
    private static Reply accuLocation(Request request) throws Refused {
        accuKey(request);
        String[] q = request.query("q").split(",");
        City city = Cities.nearest(Double.parseDouble(q[0]), Double.parseDouble(q[1]));
        return json(200, map("Key", city.key, "LocalizedName", city.name, "EnglishName", city.name));
    }

    /** GET /currentconditions/v1/{key}: an array of one observation, in imperial units but the pressure in mbar. */
    private static Reply accuCurrent(Request request) throws Refused {
        City city = accuCity(request, "/currentconditions/v1/");
        long now = now();
        Point p = city.at(now - now % 60);
        return json(200, Arrays.asList(map("EpochTime", p.time,
                "WeatherText", p.summary, "WeatherIcon", p.daylight ? p.sky.accuIcon : p.sky.accuNightIcon,
                "Temperature", imperial(p.temperature),
                "RealFeelTemperature", imperial(p.apparentTemperature),
                "RelativeHumidity", (int) Math.round(p.humidity * 100),
                "DewPoint", imperial(p.dewPoint),
                "Wind", map("Speed", imperial(p.windSpeed)),
                "Visibility", imperial(p.visibility),
                "CloudCover", (int) Math.round(p.cloudCover * 100),
                "Pressure", map("Metric", value(p.pressure)),
                "Precip1hr", imperial(p.precipIntensity))));
    }

    /** The Day part of a daily forecast. */
    private static Map<String, Object> accuDayPart(Point p) {
        double hours = p.precipIntensity > 0 ? Math.round(p.precipProbability * 12) : 0;
        return map("Icon", p.sky.accuIcon, "LongPhrase", p.summary + " during the day",
                "PrecipitationProbability", (int) Math.round(p.precipProbability * 100),
                "Wind", wind(p), "CloudCover", (int) Math.round(p.cloudCover * 100),
                "Rain", value("rain".equals(p.sky.precipType()) ? p.precipIntensity * hours : 0),
                "HoursOfPrecipitation", hours);
    }

    /** GET /forecasts/v1/daily/10day/{key}?metric=false: 10 days from today, in imperial units. */
    private static Reply accuDaily(Request request) throws Refused {
        City city = accuCity(request, "/forecasts/v1/daily/10day/");
        List<Object> days = new ArrayList<>();
        for (int d = 0; d < 10; d++) {
            Day day = city.day(d);
            long morning = day.date.atTime(7, 0).atZone(city.zone()).toEpochSecond();
            days.add(map("EpochDate", morning,
                    "Sun", map("Rise", iso(day.sunrise, city), "EpochRise", day.sunrise, "Set", iso(day.sunset, city), "EpochSet", day.sunset),
                    "Temperature", map("Minimum", value(day.min), "Maximum", value(day.max)),
                    "AirAndPollen", Arrays.asList(map("Value", (int) Math.round(day.day.ozone / 8))),
                    "Day", accuDayPart(day.day), "Night", map("LongPhrase", day.night.summary + " at night")));
        }
        return json(200, map("DailyForecasts", days));
    }

    /** GET /forecasts/v1/hourly/12hour/{key}?metric=false: the 12 hours after the current one, in imperial units. */
    private static Reply accuHourly(Request request) throws Refused {
        City city = accuCity(request, "/forecasts/v1/hourly/12hour/");
        long now = now(), hour = now - now % 3600;
        List<Object> hours = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            Point p = city.at(hour + i * 3600L);
            hours.add(map("EpochDateTime", p.time,
                    "WeatherIcon", p.daylight ? p.sky.accuIcon : p.sky.accuNightIcon, "IconPhrase", p.summary,
                    "Temperature", value(p.temperature),
                    "DewPoint", value(p.dewPoint),
                    "Wind", wind(p),
                    "RelativeHumidity", (int) Math.round(p.humidity * 100),
                    "Visibility", value(p.visibility), "Ceiling", value(ceiling(p)),
                    "PrecipitationProbability", (int) Math.round(p.precipProbability * 100),
                    "Rain", value("rain".equals(p.sky.precipType()) ? p.precipIntensity : 0),
                    "CloudCover", (int) Math.round(p.cloudCover * 100)));
        }
        return json(200, hours);
    }

    /** GET /alerts/v1/{key}: the city's alert, or an empty array. */
    private static Reply accuAlerts(Request request) throws Refused {
        City city = accuCity(request, "/alerts/v1/");
        if (city.alert == null) return json(200, new ArrayList<>());
        return json(200, Arrays.asList(map("Description", map("Localized", city.alert.title),
                "Area", Arrays.asList(map("Text", city.alert.description)), "MobileLink", city.alert.uri)));
    }

    /** GET /imagery/v1/maps/radsat/{size}/{key}: 6 satellite frames, half an hour apart, served by radarFrame. */
    private static Reply accuRadar(Request request) throws Refused {
        String size = request.rest("/imagery/v1/maps/radsat/").split("/", 2)[0];
        City city = accuCity(request, "/imagery/v1/maps/radsat/" + size + "/");
        long now = now(), last = now - now % 1800;
        List<Object> images = new ArrayList<>();
        for (int n = 0; n < 6; n++) {
            long time = last - (5 - n) * 1800L;
            images.add(map("Date", iso(time, city),
                    "Url", "http://" + request.host + "/standin/radar/" + city.key + "/" + n + ".png"));
        }
        return json(200, map("Satellite", map("Images", images)));
    }

    /** GET /standin/radar/{key}/{n}.png: a 480x480 frame, the city's rain cells drifting east frame by frame. */
    private static Reply radarFrame(Request request) throws Exception {
        String[] keyAndFrame = request.rest("/standin/radar/").replace(".png", "").split("/");
        City city = Cities.byKey(keyAndFrame[0]);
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

    /**
     * GET /maps/api/geocode/json?address=.. (cities whose name contains it) or ?latlng=lat,lon (the street address
     * there, in the nearest city).
     */
    private static Reply geocode(Request request) {
        List<Object> results = new ArrayList<>();
        if (!request.query("address").isEmpty()) {
            for (City city : Cities.named(request.query("address"))) {
                results.add(map("address_components", Arrays.asList(map("long_name", city.name)),
                        "formatted_address", city.name + ", " + city.region + ", " + city.country,
                        "geometry", map("location", map("lat", city.lat, "lng", city.lon))));
            }
        } else {
            String[] latLng = request.query("latlng").split(",");
            double lat = Double.parseDouble(latLng[0]), lng = Double.parseDouble(latLng[1]);
            City city = Cities.nearest(lat, lng);
            String number = String.valueOf(1 + (int) Math.abs(lat * 1000 + lng * 1000) % 200);
            // street number, street, city: the app takes the city from the third component
            results.add(map("address_components", Arrays.asList(map("short_name", number), map("short_name", city.street),
                    map("short_name", city.name))));
        }
        return json(200, map("results", results));
    }

    // ---------------------------------------------------------------- OpenWeatherMap

    /** GET /data/2.5/weather?lat&lon&appid&units=metric: the id and name of the nearest city. */
    private static Reply openWeather(Request request) throws Refused {
        if (refusing) {
            throw new Refused(json(401, map("cod", 401,
                    "message", "Invalid API key. Please see http://openweathermap.org/faq#error401 for more info.")));
        }
        City city = Cities.nearest(Double.parseDouble(request.query("lat")), Double.parseDouble(request.query("lon")));
        return json(200, map("id", city.owmId, "name", city.name));
    }

    // ---------------------------------------------------------------- ip-api

    /** GET /json: the caller's address, placed in the city the data file marks as this machine's. */
    private static Reply ipApi(Request request) {
        City city = Cities.thisMachine();
        return json(200, map("lat", city.lat, "lon", city.lon,
                "query", request.exchange.getRemoteAddress().getAddress().getHostAddress()));
    }

    // ---------------------------------------------------------------- update server and promotion host

    /** The version the update server offers from setUpdate on; until then the data file's "update" entry. */
    private static volatile Update update;

    /** Makes the update server offer this version from now on. */
    public static void setUpdate(String verName, int verCode) {
        Update offered = new Update();
        offered.verName = verName;
        offered.verCode = verCode;
        offered.interval = Cities.UPDATE.interval;
        update = offered;
    }

    /** DES (ECB, PKCS5) encryption of the update protocol: UTF-8 text in, Base64 out. */
    private static String encryptDes(String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DES"));
        return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * POST /checkupdate.action: the app sends its JSON {androidId, mac, softVer, customid}, DES-encrypted with its
     * key (Des.KEY); the answer does not depend on it. The answer is {content, key}: content is the offered
     * {verName, verCode, interval}, encrypted with characters 3 to 10 of key, a fresh random key per answer.
     */
    private static Reply checkUpdate(Request request) throws Exception {
        Update offered = update != null ? update : Cities.UPDATE;
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        java.security.SecureRandom random = new java.security.SecureRandom();
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) key.append(alphabet.charAt(random.nextInt(alphabet.length())));
        String content = encryptDes(key.substring(3, 11), GSON.toJson(map("verName", offered.verName,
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

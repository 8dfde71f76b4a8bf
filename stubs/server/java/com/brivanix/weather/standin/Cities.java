/*
 * Part of the stand-in for the outside weather, geocoding and IP services that the app calls (see StandInServer):
 * the cities of the data file cities.json and the weather computed for them, and the file's offered update. A city's
 * weather values in the file are its base; each hour and day varies them plausibly and deterministically (daily
 * temperature cycle, a day-to-day swing, sunrise and sunset from the sun's declination, the moon's phase from the
 * date).
 */
package com.brivanix.weather.standin;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class Cities {

    /** Sky conditions, with the names and codes each service uses for them. */
    enum Sky {
        CLEAR("clear-day", "clear-night", "Clear", 1, 33, 0.05, 0, 0, 10),
        PARTLY_CLOUDY("partly-cloudy-day", "partly-cloudy-night", "Partly Cloudy", 3, 35, 0.45, 0.05, 0, 10),
        CLOUDY("cloudy", "cloudy", "Overcast", 7, 7, 0.95, 0.1, 0, 10),
        RAIN("rain", "rain", "Light Rain", 12, 12, 0.9, 0.7, 0.04, 4),
        SNOW("snow", "snow", "Snow", 22, 22, 1, 0.8, 0.05, 2),
        SLEET("sleet", "sleet", "Sleet", 29, 29, 0.95, 0.6, 0.03, 3),
        FOG("fog", "fog", "Foggy", 11, 11, 1, 0.05, 0, 0.6),
        WIND("wind", "wind", "Breezy", 32, 32, 0.3, 0, 0, 10);

        final String icon, nightIcon, summary;
        final int accuIcon, accuNightIcon;
        final double cloudCover, precipProbability, precipIntensity, visibility;

        Sky(String icon, String nightIcon, String summary, int accuIcon, int accuNightIcon, double cloudCover,
            double precipProbability, double precipIntensity, double visibility) {
            this.icon = icon;
            this.nightIcon = nightIcon;
            this.summary = summary;
            this.accuIcon = accuIcon;
            this.accuNightIcon = accuNightIcon;
            this.cloudCover = cloudCover;
            this.precipProbability = precipProbability;
            this.precipIntensity = precipIntensity;
            this.visibility = visibility;
        }

        static Sky of(String icon) {
            for (Sky sky : values()) {
                if (sky.icon.equals(icon)) return sky;
            }
            throw new IllegalArgumentException("unknown icon " + icon);
        }

        /** "rain", "snow" or "sleet" where the sky precipitates, else null. */
        String precipType() {
            return precipIntensity > 0 ? icon : null;
        }
    }

    /** A city's base weather, as in the data file. */
    static final class Base {
        String icon, summary;
        double temperature, humidity, pressure, windSpeed, windBearing, visibility, ozone;
    }

    static final class Alert {
        String title, description, uri;
    }

    /** The weather at one moment, in US units (°F, mph, miles, mbar, inches per hour). */
    static final class Point {
        long time;
        Sky sky;
        String summary;
        boolean daylight;
        double temperature, apparentTemperature, dewPoint, humidity, pressure, windSpeed, windBearing, cloudCover,
                visibility, ozone, precipProbability, precipIntensity;

        String icon() {
            return daylight ? sky.icon : sky.nightIcon;
        }
    }

    /** One local day: its midnight, sun, extremes and the weather at 13:00 (day) and 23:00 (night). */
    static final class Day {
        LocalDate date;
        long time, sunrise, sunset, minTime, maxTime;
        double min, max, moonPhase;
        Point day, night;
    }

    static final class City {
        String name, country, region, street, timezone, key;
        int owmId;
        double lat, lon;
        boolean thisMachine;
        Base weather;
        Alert alert;

        ZoneId zone() {
            return ZoneId.of(timezone);
        }

        /** Whole days from the city's today to the given date. */
        private int dayOffset(LocalDate date) {
            return (int) (date.toEpochDay() - LocalDate.now(zone()).toEpochDay());
        }

        /** Today and the next day keep the base sky; later days go partly cloudy or overcast in turn. */
        Sky sky(int dayOffset) {
            switch (Math.floorMod(dayOffset, 4)) {
                case 2: return Sky.PARTLY_CLOUDY;
                case 3: return Sky.CLOUDY;
                default: return Sky.of(weather.icon);
            }
        }

        /** Sunrise and sunset (epoch seconds) of a local date, from the declination and the longitude. */
        long[] sun(LocalDate date) {
            double declination = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + date.getDayOfYear()) / 365);
            double cos = -Math.tan(Math.toRadians(lat)) * Math.tan(declination);
            double halfDayHours = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) / 15;
            double noonUtcHours = 12 - lon / 15;
            long midnightUtc = date.atStartOfDay(ZoneOffset.UTC).toEpochSecond();
            return new long[]{midnightUtc + Math.round((noonUtcHours - halfDayHours) * 3600),
                    midnightUtc + Math.round((noonUtcHours + halfDayHours) * 3600)};
        }

        Point at(long time) {
            ZonedDateTime local = Instant.ofEpochSecond(time).atZone(zone());
            int d = dayOffset(local.toLocalDate());
            double hour = local.getHour() + local.getMinute() / 60.0;
            double dayCycle = Math.sin(2 * Math.PI * (hour - 9) / 24);   // -1 at 03:00, +1 at 15:00
            long[] sun = sun(local.toLocalDate());
            Point p = new Point();
            p.time = time;
            p.sky = sky(d);
            p.summary = p.sky == Sky.of(weather.icon) ? weather.summary : p.sky.summary;
            p.daylight = time >= sun[0] && time < sun[1];
            p.temperature = weather.temperature + 5 * Math.sin(1.3 * d) + 9 * dayCycle;
            p.humidity = Math.max(0.1, Math.min(1, weather.humidity - 0.1 * dayCycle + (p.sky.precipIntensity > 0 ? 0.08 : 0)));
            double celsius = (p.temperature - 32) * 5 / 9;
            p.dewPoint = (celsius - (100 - 100 * p.humidity) / 5) * 9 / 5 + 32;
            p.pressure = weather.pressure + 3 * Math.sin(0.9 * d) + 0.6 * Math.cos(2 * Math.PI * hour / 12);
            p.windSpeed = weather.windSpeed * (1 + 0.3 * Math.cos(2 * Math.PI * (hour - 14) / 24) + 0.15 * Math.sin(0.8 * d));
            p.windBearing = Math.floorMod(Math.round(weather.windBearing + 20 * d + 10 * Math.sin(2 * Math.PI * hour / 24)), 360);
            p.apparentTemperature = p.temperature - (p.temperature < 50 ? 0.3 * p.windSpeed : 0)
                    + (p.temperature > 80 ? 20 * (p.humidity - 0.4) : 0);
            p.cloudCover = p.sky.cloudCover;
            p.visibility = Math.min(weather.visibility, p.sky.visibility);
            p.ozone = weather.ozone + 12 * Math.sin(0.7 * d);
            p.precipProbability = p.sky.precipProbability * (0.85 + 0.15 * Math.sin(2 * Math.PI * hour / 24));
            p.precipIntensity = p.sky.precipIntensity * (1 + 0.5 * Math.sin(2 * Math.PI * hour / 8));
            return p;
        }

        Day day(int dayOffset) {
            Day day = new Day();
            day.date = LocalDate.now(zone()).plusDays(dayOffset);
            day.time = day.date.atStartOfDay(zone()).toEpochSecond();
            long[] sun = sun(day.date);
            day.sunrise = sun[0];
            day.sunset = sun[1];
            day.minTime = day.date.atTime(3, 0).atZone(zone()).toEpochSecond();
            day.maxTime = day.date.atTime(15, 0).atZone(zone()).toEpochSecond();
            day.min = at(day.minTime).temperature;
            day.max = at(day.maxTime).temperature;
            double lunations = (day.date.toEpochDay() - 10962.76) / 29.530588;   // from the new moon of 6 Jan 2000
            day.moonPhase = lunations - Math.floor(lunations);
            day.day = at(day.date.atTime(13, 0).atZone(zone()).toEpochSecond());
            day.night = at(day.date.atTime(23, 0).atZone(zone()).toEpochSecond());
            return day;
        }
    }

    /** An app version the update server offers. */
    static final class Update {
        String verName;
        int verCode;
        int interval;
    }

    private static final class DataFile {
        Update update;
        List<City> cities;
    }

    private static final DataFile DATA = load();
    static final List<City> ALL = DATA.cities;
    /** The data file's "update" entry: the version the update server offers until told otherwise. */
    static final Update UPDATE = DATA.update;

    private static DataFile load() {
        try (Reader in = new InputStreamReader(Cities.class.getResourceAsStream("/cities.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, DataFile.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read /cities.json", e);
        }
    }

    /** The city closest to the point (great-circle distance). */
    static City nearest(double lat, double lon) {
        City best = null;
        double bestDistance = Double.MAX_VALUE;
        for (City city : ALL) {
            double a = Math.toRadians(lat), b = Math.toRadians(city.lat);
            double distance = Math.acos(Math.min(1, Math.sin(a) * Math.sin(b)
                    + Math.cos(a) * Math.cos(b) * Math.cos(Math.toRadians(lon - city.lon))));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = city;
            }
        }
        return best;
    }

    /** The city with this AccuWeather location key, or null. */
    static City byKey(String key) {
        for (City city : ALL) {
            if (city.key.equals(key)) return city;
        }
        return null;
    }

    /** Cities whose name contains the text, ignoring case. */
    static List<City> named(String text) {
        List<City> found = new ArrayList<>();
        for (City city : ALL) {
            if (city.name.toLowerCase(Locale.ROOT).contains(text.trim().toLowerCase(Locale.ROOT))) found.add(city);
        }
        return found;
    }

    /** The city the data file marks as this machine's (where ip-api places the caller). */
    static City thisMachine() {
        for (City city : ALL) {
            if (city.thisMachine) return city;
        }
        throw new IllegalStateException("no city is marked thisMachine");
    }

    private Cities() {
    }
}

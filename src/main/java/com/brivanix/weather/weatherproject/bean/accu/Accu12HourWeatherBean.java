/*
 * Holds one hour of the twelve-hour forecast as Gson fills it from one entry of the answer's JSON
 * array. The nested beans follow the JSON's nesting, so Temperature, DewPoint, Rain and Wind's
 * Speed are each an object that holds a single Value. Missing keys leave object fields null and
 * numbers 0, so callers should check a nested bean before reading its Value.
 */
package com.brivanix.weather.weatherproject.bean.accu;

/**
 * One entry of AccuWeather /forecasts/v1/hourly/12hour/{key} (details=true, metric=false). Field
 * names are the JSON's PascalCase keys, for Gson.
 */
public class Accu12HourWeatherBean {
    /**
     * Whole epoch seconds: an int cannot hold milliseconds, so multiply by 1000L before building a
     * Date.
     */
    private int EpochDateTime;
    private int WeatherIcon;
    private String IconPhrase;
    private ValueBean Temperature;
    private ValueBean DewPoint;
    private WindBean Wind;
    private int RelativeHumidity;
    private ValueBean Visibility;
    private ValueBean Ceiling;
    private int PrecipitationProbability;
    private ValueBean Rain;
    private int CloudCover;

    public int getEpochDateTime() {
        return EpochDateTime;
    }

    public int getWeatherIcon() {
        return WeatherIcon;
    }

    public String getIconPhrase() {
        return IconPhrase;
    }

    public ValueBean getTemperature() {
        return Temperature;
    }

    public ValueBean getDewPoint() {
        return DewPoint;
    }

    public WindBean getWind() {
        return Wind;
    }

    public int getRelativeHumidity() {
        return RelativeHumidity;
    }

    public ValueBean getVisibility() {
        return Visibility;
    }

    public ValueBean getCeiling() {
        return Ceiling;
    }

    public int getPrecipitationProbability() {
        return PrecipitationProbability;
    }

    public ValueBean getRain() {
        return Rain;
    }

    public int getCloudCover() {
        return CloudCover;
    }

    /**
     * Gson skips JSON keys that have no matching field, so only Value is kept here.
     */
    public static class ValueBean {
        private double Value;

        public double getValue() {
            return Value;
        }
    }

    public static class WindBean {
        private ValueBean Speed;
        private DirectionBean Direction;

        public ValueBean getSpeed() {
            return Speed;
        }

        public DirectionBean getDirection() {
            return Direction;
        }
    }

    public static class DirectionBean {
        private int Degrees;

        public int getDegrees() {
            return Degrees;
        }
    }
}

/*
 * Holds the ten-day forecast as Gson builds it. DailyForecasts has one entry per day, and each day
 * splits into Sun times, a Temperature range, air and pollen readings, and a Day half and a Night
 * half that share the DayBean shape. Each measured number sits in a ValueBean and is read with
 * getValue(). Missing keys leave objects and lists null and numbers 0.
 */
package com.brivanix.weather.weatherproject.bean.accu;

import java.util.List;

/**
 * AccuWeather /forecasts/v1/daily/10day/{key} (details=true, metric=false). Field names are the
 * JSON's PascalCase keys, for Gson.
 */
public class Weather10DailyBean {
    /**
     * Null, not empty, when the key is absent, so check it before iterating.
     */
    private List<DailyForecastsBean> DailyForecasts;

    public List<DailyForecastsBean> getDailyForecasts() {
        return DailyForecasts;
    }

    public static class DailyForecastsBean {
        /**
         * Epoch seconds in an int; multiplied by 1000L it gives the milliseconds that TimeUntil's
         * ms helpers take.
         */
        private int EpochDate;
        private SunBean Sun;
        private TemperatureBean Temperature;
        private List<AirAndPollenBean> AirAndPollen;
        private DayBean Day;
        private DayBean Night;

        public int getEpochDate() {
            return EpochDate;
        }

        public SunBean getSun() {
            return Sun;
        }

        public TemperatureBean getTemperature() {
            return Temperature;
        }

        public List<AirAndPollenBean> getAirAndPollen() {
            return AirAndPollen;
        }

        public DayBean getDay() {
            return Day;
        }

        public DayBean getNight() {
            return Night;
        }
    }

    public static class SunBean {
        /**
         * Rise and Set keep the JSON's text unparsed, while the Epoch fields give numbers that can
         * be used in arithmetic.
         */
        private String Rise;
        private int EpochRise;
        private String Set;
        private int EpochSet;

        public String getRise() {
            return Rise;
        }

        public int getEpochRise() {
            return EpochRise;
        }

        public String getSet() {
            return Set;
        }

        public int getEpochSet() {
            return EpochSet;
        }
    }

    public static class TemperatureBean {
        private ValueBean Minimum;
        private ValueBean Maximum;

        public ValueBean getMinimum() {
            return Minimum;
        }

        public ValueBean getMaximum() {
            return Maximum;
        }
    }

    /**
     * Only Value is mapped, and this class is separate from the same-named ValueBean in the other
     * beans.
     */
    public static class ValueBean {
        private double Value;

        public double getValue() {
            return Value;
        }
    }

    public static class AirAndPollenBean {
        /**
         * An int, unlike the double in ValueBean, so Gson fails if this key holds a fractional
         * number.
         */
        private int Value;

        public int getValue() {
            return Value;
        }
    }

    /**
     * The "Day" and the "Night" half of a forecast day.
     */
    public static class DayBean {
        private int Icon;
        private String LongPhrase;
        private int PrecipitationProbability;
        private WindBean Wind;
        private ValueBean Rain;
        /**
         * A double, so a fractional count such as 1.5 is kept rather than rejected.
         */
        private double HoursOfPrecipitation;
        private int CloudCover;

        public int getIcon() {
            return Icon;
        }

        public String getLongPhrase() {
            return LongPhrase;
        }

        public int getPrecipitationProbability() {
            return PrecipitationProbability;
        }

        public WindBean getWind() {
            return Wind;
        }

        public ValueBean getRain() {
            return Rain;
        }

        public double getHoursOfPrecipitation() {
            return HoursOfPrecipitation;
        }

        public int getCloudCover() {
            return CloudCover;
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

/*
 * Holds the current conditions as Gson builds them from one entry of the answer's JSON array.
 * Measured values come as MetricImperialBean pairs, so a caller picks getMetric() or getImperial()
 * and then calls getValue(). The plain int fields carry their number directly. Absent keys leave
 * nested beans null, so a chain such as getWind().getSpeed().getImperial() needs null checks.
 */
package com.brivanix.weather.weatherproject.bean.accu;

/**
 * One entry of AccuWeather /currentconditions/v1/{key} (details=true). Field names are the JSON's
 * PascalCase keys, for Gson.
 */
public class CurrentWeatherBean {
    /**
     * Epoch seconds in an int, the form that TimeUntil's seconds arguments take.
     */
    private int EpochTime;
    private String WeatherText;
    private int WeatherIcon;
    private int RelativeHumidity;
    private int CloudCover;
    private MetricImperialBean Temperature;
    private MetricImperialBean RealFeelTemperature;
    private MetricImperialBean DewPoint;
    private MetricImperialBean Precip1hr;
    private MetricImperialBean Pressure;
    private MetricImperialBean Visibility;
    private WindBean Wind;

    public int getEpochTime() {
        return EpochTime;
    }

    public String getWeatherText() {
        return WeatherText;
    }

    public int getWeatherIcon() {
        return WeatherIcon;
    }

    public int getRelativeHumidity() {
        return RelativeHumidity;
    }

    public int getCloudCover() {
        return CloudCover;
    }

    public MetricImperialBean getTemperature() {
        return Temperature;
    }

    public MetricImperialBean getRealFeelTemperature() {
        return RealFeelTemperature;
    }

    public MetricImperialBean getDewPoint() {
        return DewPoint;
    }

    public MetricImperialBean getPrecip1hr() {
        return Precip1hr;
    }

    public MetricImperialBean getPressure() {
        return Pressure;
    }

    public MetricImperialBean getVisibility() {
        return Visibility;
    }

    public WindBean getWind() {
        return Wind;
    }

    /**
     * {"Metric":{"Value":..},"Imperial":{"Value":..}}
     */
    public static class MetricImperialBean {
        private ValueBean Metric;
        private ValueBean Imperial;

        public ValueBean getMetric() {
            return Metric;
        }

        public ValueBean getImperial() {
            return Imperial;
        }
    }

    /**
     * A separate class from the same-named ValueBean in the other beans; Java does not treat the
     * two as interchangeable, even though each holds one double.
     */
    public static class ValueBean {
        private double Value;

        public double getValue() {
            return Value;
        }
    }

    public static class WindBean {
        private MetricImperialBean Speed;

        public MetricImperialBean getSpeed() {
            return Speed;
        }
    }
}

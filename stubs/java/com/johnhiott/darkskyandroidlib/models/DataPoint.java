// Stand-in for the Dark Sky client library (com.johnhiott.darkskyandroidlib), with only the
// members this app calls.
package com.johnhiott.darkskyandroidlib.models;

/**
 * One point of a forecast ("currently" or an entry of a block's "data"). Gson fills the fields
 * from the JSON names; JSON numbers read into String fields keep their text.
 */
public class DataPoint {

    private long time;
    private long apparentTemperatureMinTime;
    private long apparentTemperatureMaxTime;
    private double temperature;
    private double temperatureMin;
    private double temperatureMax;
    private double apparentTemperature;
    private double apparentTemperatureMin;
    private double apparentTemperatureMax;
    private String summary;
    private String icon;
    private String sunriseTime;
    private String sunsetTime;
    private String moonPhase;
    private String nearestStormDistance;
    private String precipIntensity;
    private String precipIntensityMax;
    private String precipIntensityMaxTime;
    private String precipProbability;
    private String precipType;
    private String dewPoint;
    private String windSpeed;
    private String windBearing;
    private String cloudCover;
    private String humidity;
    private String pressure;
    private String visibility;
    private String ozone;

    public long getTime() {
        return time;
    }

    public long getApparentTemperatureMinTime() {
        return apparentTemperatureMinTime;
    }

    public long getApparentTemperatureMaxTime() {
        return apparentTemperatureMaxTime;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public double getApparentTemperatureMin() {
        return apparentTemperatureMin;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public String getSunriseTime() {
        return sunriseTime;
    }

    public String getSunsetTime() {
        return sunsetTime;
    }

    public String getMoonPhase() {
        return moonPhase;
    }

    public String getNearestStormDistance() {
        return nearestStormDistance;
    }

    public String getPrecipIntensity() {
        return precipIntensity;
    }

    public String getPrecipIntensityMax() {
        return precipIntensityMax;
    }

    public String getPrecipIntensityMaxTime() {
        return precipIntensityMaxTime;
    }

    public String getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }

    public String getDewPoint() {
        return dewPoint;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public String getWindBearing() {
        return windBearing;
    }

    public String getCloudClover() {
        return cloudCover;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getPressure() {
        return pressure;
    }

    public String getVisibility() {
        return visibility;
    }

    public String getOzone() {
        return ozone;
    }
}

/*
 * Carries one forecast day of a city as an object used both as a database row and as a Parcelable.
 * It is built empty and filled with setters. writeToParcel and the Parcel constructor then copy
 * its 27 fields as an unnamed sequence that CREATOR turns back into an object. Adding or
 * reordering a field means changing both sequences in the same way.
 */
package com.brivanix.weather.weatherproject.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One forecast day of a city (xUtils DbUtils table; "_id" is the key, "city_id" the city).
 * Temperatures are °F, time is epoch seconds. sunriseTime/sunsetTime are text: epoch seconds from
 * Dark Sky, an ISO date-time from AccuWeather.
 */
public class WeatherNewDay implements Parcelable {
    /**
     * _id has no accessor here; it travels through the parcel so a copy keeps the key the object
     * held.
     */
    private int _id;
    private int city_id;
    private String visibility;
    private String windSpeed;
    private String windBearing;
    /**
     * The apparent and daily temperatures are double, while precipitation, pressure and humidity
     * are String, unlike the double pressure of the current-weather row. Converting between the
     * two needs parsing, and an unset String is null.
     */
    private double apparentTemperatureMax;
    private double apparentTemperatureMin;
    /**
     * These two times are int and are set through int setters, whereas precipIntensityMaxTime is
     * held as text.
     */
    private int apparentTemperatureMaxTime;
    private int apparentTemperatureMinTime;
    private String cloudCover;
    private String humidity;
    private String dewPoint;
    /**
     * time is an int holding epoch seconds, so values above 2147483647 cannot be stored.
     */
    private int time;
    private String summary;
    /**
     * Being text, sunriseTime and sunsetTime are copied through the parcel as they are, whichever
     * format they hold.
     */
    private String sunriseTime;
    private String sunsetTime;
    private String icon;
    private String precipIntensity;
    private String precipProbability;
    private String precipType;
    private String pressure;
    private double temperatureMin;
    private double temperatureMax;
    private String moonPhase;
    private String ozone;
    private String precipIntensityMax;
    private String precipIntensityMaxTime;

    /**
     * Explicit because the Parcel constructor would otherwise leave the class without a
     * no-argument constructor.
     */
    public WeatherNewDay() {
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(String windSpeed) {
        this.windSpeed = windSpeed;
    }

    public void setWindBearing(String windBearing) {
        this.windBearing = windBearing;
    }

    public void setApparentTemperatureMax(double apparentTemperatureMax) {
        this.apparentTemperatureMax = apparentTemperatureMax;
    }

    public void setApparentTemperatureMin(double apparentTemperatureMin) {
        this.apparentTemperatureMin = apparentTemperatureMin;
    }

    public void setApparentTemperatureMaxTime(int apparentTemperatureMaxTime) {
        this.apparentTemperatureMaxTime = apparentTemperatureMaxTime;
    }

    public void setApparentTemperatureMinTime(int apparentTemperatureMinTime) {
        this.apparentTemperatureMinTime = apparentTemperatureMinTime;
    }

    public void setCloudCover(String cloudCover) {
        this.cloudCover = cloudCover;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public void setDewPoint(String dewPoint) {
        this.dewPoint = dewPoint;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setSunriseTime(String sunriseTime) {
        this.sunriseTime = sunriseTime;
    }

    public void setSunsetTime(String sunsetTime) {
        this.sunsetTime = sunsetTime;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPrecipIntensity(String precipIntensity) {
        this.precipIntensity = precipIntensity;
    }

    public void setPrecipProbability(String precipProbability) {
        this.precipProbability = precipProbability;
    }

    public void setPrecipType(String precipType) {
        this.precipType = precipType;
    }

    public String getPressure() {
        return pressure;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public void setTemperatureMin(double temperatureMin) {
        this.temperatureMin = temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public void setTemperatureMax(double temperatureMax) {
        this.temperatureMax = temperatureMax;
    }

    public void setMoonPhase(String moonPhase) {
        this.moonPhase = moonPhase;
    }

    public void setOzone(String ozone) {
        this.ozone = ozone;
    }

    public void setPrecipIntensityMax(String precipIntensityMax) {
        this.precipIntensityMax = precipIntensityMax;
    }

    public void setPrecipIntensityMaxTime(String precipIntensityMaxTime) {
        this.precipIntensityMaxTime = precipIntensityMaxTime;
    }

    @Override
    public int describeContents() {
        // 0 means there are no file descriptors in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order follows declaration order and is mirrored read for read in the Parcel
        // constructor. int, double and String must pair with readInt, readDouble and readString at
        // the same position. A double read where an int was written takes 8 bytes instead of 4 and
        // misaligns every later field. flags is not used.
        dest.writeInt(_id);
        dest.writeInt(city_id);
        // writeString takes null and readString returns it as null, so unset text fields such as
        // visibility stay null after the copy.
        dest.writeString(visibility);
        dest.writeString(windSpeed);
        dest.writeString(windBearing);
        dest.writeDouble(apparentTemperatureMax);
        dest.writeDouble(apparentTemperatureMin);
        dest.writeInt(apparentTemperatureMaxTime);
        dest.writeInt(apparentTemperatureMinTime);
        dest.writeString(cloudCover);
        dest.writeString(humidity);
        dest.writeString(dewPoint);
        dest.writeInt(time);
        dest.writeString(summary);
        dest.writeString(sunriseTime);
        dest.writeString(sunsetTime);
        dest.writeString(icon);
        dest.writeString(precipIntensity);
        dest.writeString(precipProbability);
        dest.writeString(precipType);
        dest.writeString(pressure);
        dest.writeDouble(temperatureMin);
        dest.writeDouble(temperatureMax);
        dest.writeString(moonPhase);
        dest.writeString(ozone);
        dest.writeString(precipIntensityMax);
        dest.writeString(precipIntensityMaxTime);
    }

    /**
     * Reads the 27 values back in the order writeToParcel wrote them.
     */
    protected WeatherNewDay(Parcel in) {
        _id = in.readInt();
        city_id = in.readInt();
        visibility = in.readString();
        windSpeed = in.readString();
        windBearing = in.readString();
        apparentTemperatureMax = in.readDouble();
        apparentTemperatureMin = in.readDouble();
        apparentTemperatureMaxTime = in.readInt();
        apparentTemperatureMinTime = in.readInt();
        cloudCover = in.readString();
        humidity = in.readString();
        dewPoint = in.readString();
        time = in.readInt();
        summary = in.readString();
        sunriseTime = in.readString();
        sunsetTime = in.readString();
        icon = in.readString();
        precipIntensity = in.readString();
        precipProbability = in.readString();
        precipType = in.readString();
        pressure = in.readString();
        temperatureMin = in.readDouble();
        temperatureMax = in.readDouble();
        moonPhase = in.readString();
        ozone = in.readString();
        precipIntensityMax = in.readString();
        precipIntensityMaxTime = in.readString();
    }

    /**
     * Android finds the creator by the public static field name CREATOR, so the name must not
     * change.
     */
    public static final Creator<WeatherNewDay> CREATOR = new Creator<WeatherNewDay>() {
        @Override
        public WeatherNewDay createFromParcel(Parcel in) {
            return new WeatherNewDay(in);
        }

        @Override
        public WeatherNewDay[] newArray(int size) {
            return new WeatherNewDay[size];
        }
    };
}

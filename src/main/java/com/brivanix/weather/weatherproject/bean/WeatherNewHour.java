/*
 * Carries one forecast hour of a city as an object used both as a database row and as a
 * Parcelable. It is created empty and filled with setters. writeToParcel and the Parcel
 * constructor copy its 17 fields in one fixed order, and CREATOR rebuilds the object from that
 * order.
 */
package com.brivanix.weather.weatherproject.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One forecast hour of a city (xUtils DbUtils table; "_id" is the key, "city_id" the city).
 * temperature is °F, time is epoch seconds.
 */
public class WeatherNewHour implements Parcelable {
    /**
     * _id has no accessor; it is still parcelled, so a copy keeps the key the object held.
     */
    private int _id;
    private int city_id;
    private String visibility;
    /**
     * Apart from the two ids, time and temperature, every field is a String and is null until set.
     */
    private String windSpeed;
    private String windBearing;
    /**
     * time is an int, so epoch seconds above 2147483647 cannot be held.
     */
    private int time;
    private String cloudCover;
    private String humidity;
    private String dewPoint;
    private String summary;
    private String icon;
    private String precipIntensity;
    private String precipProbability;
    private String precipType;
    private String pressure;
    private String ozone;
    private double temperature;

    /**
     * Keeps a no-argument constructor, which Java would not supply once the Parcel constructor is
     * declared.
     */
    public WeatherNewHour() {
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

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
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

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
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

    public void setOzone(String ozone) {
        this.ozone = ozone;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    @Override
    public int describeContents() {
        // 0 means there are no file descriptors in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence must match the Parcel constructor read for read. The one double,
        // temperature, comes last, and an int read in its place would take only 4 of its 8 bytes.
        // Null Strings round-trip as null, and flags is not used.
        dest.writeInt(_id);
        dest.writeInt(city_id);
        dest.writeString(visibility);
        dest.writeString(windSpeed);
        dest.writeString(windBearing);
        dest.writeInt(time);
        dest.writeString(cloudCover);
        dest.writeString(humidity);
        dest.writeString(dewPoint);
        dest.writeString(summary);
        dest.writeString(icon);
        dest.writeString(precipIntensity);
        dest.writeString(precipProbability);
        dest.writeString(precipType);
        dest.writeString(pressure);
        dest.writeString(ozone);
        // temperature is written last, so a field added after it must also be read after it.
        dest.writeDouble(temperature);
    }

    /**
     * Reads the 17 values back in the order they were written.
     */
    protected WeatherNewHour(Parcel in) {
        _id = in.readInt();
        city_id = in.readInt();
        visibility = in.readString();
        windSpeed = in.readString();
        windBearing = in.readString();
        time = in.readInt();
        cloudCover = in.readString();
        humidity = in.readString();
        dewPoint = in.readString();
        summary = in.readString();
        icon = in.readString();
        precipIntensity = in.readString();
        precipProbability = in.readString();
        precipType = in.readString();
        pressure = in.readString();
        ozone = in.readString();
        temperature = in.readDouble();
    }

    /**
     * Android reaches the creator through the public static field named CREATOR.
     */
    public static final Creator<WeatherNewHour> CREATOR = new Creator<WeatherNewHour>() {
        @Override
        public WeatherNewHour createFromParcel(Parcel in) {
            return new WeatherNewHour(in);
        }

        @Override
        public WeatherNewHour[] newArray(int size) {
            return new WeatherNewHour[size];
        }
    };
}

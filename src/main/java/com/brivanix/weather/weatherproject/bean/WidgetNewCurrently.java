/*
 * Packs a reduced current-weather record for other apps. The setters fill it, and writeToParcel
 * and the Parcel constructor copy its 12 fields in one fixed order. Because another app rebuilds
 * the object with its own copy of this class, both copies must keep the same fields, types and
 * order.
 */
package com.brivanix.weather.weatherproject.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Current weather handed to other apps through AIDLWeatherManager. Temperatures are already in
 * the unit the preferences choose (see WidgetFactory).
 */
public class WidgetNewCurrently implements Parcelable {
    private String cityName;
    /**
     * The three temperatures are int, so any fraction must be removed before they are set.
     * pressure stays double, and humidity and windSpeed stay text.
     */
    private int temperature;
    private int temperatureMin;
    private int temperatureMax;
    private int city_id;
    private String description;
    private String icon;
    private double pressure;
    private String humidity;
    private String windSpeed;
    /**
     * sunriseTime and sunsetTime are int here, whereas the forecast-day row holds them as text.
     */
    private int sunriseTime;
    private int sunsetTime;

    /**
     * Kept explicit because declaring the Parcel constructor removes the implicit no-argument one.
     */
    public WidgetNewCurrently() {
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setTemperatureMin(int temperatureMin) {
        this.temperatureMin = temperatureMin;
    }

    public void setTemperatureMax(int temperatureMax) {
        this.temperatureMax = temperatureMax;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public void setWindSpeed(String windSpeed) {
        this.windSpeed = windSpeed;
    }

    public void setSunriseTime(int sunriseTime) {
        this.sunriseTime = sunriseTime;
    }

    public void setSunsetTime(int sunsetTime) {
        this.sunsetTime = sunsetTime;
    }

    // Getters for the apps that receive this bean, as far as one reads them.
    public String getCityName() {
        return cityName;
    }

    public int getTemperature() {
        return temperature;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Unlike the database beans, this sequence starts with cityName and carries no _id. The
        // read order in the constructor below must match it field for field.
        dest.writeString(cityName);
        dest.writeInt(temperature);
        dest.writeInt(temperatureMin);
        dest.writeInt(temperatureMax);
        dest.writeInt(city_id);
        dest.writeString(description);
        dest.writeString(icon);
        dest.writeDouble(pressure);
        dest.writeString(humidity);
        dest.writeString(windSpeed);
        dest.writeInt(sunriseTime);
        dest.writeInt(sunsetTime);
    }

    protected WidgetNewCurrently(Parcel in) {
        // Reads the 12 values back in the order written; a null cityName or other text field comes
        // back as null.
        cityName = in.readString();
        temperature = in.readInt();
        temperatureMin = in.readInt();
        temperatureMax = in.readInt();
        city_id = in.readInt();
        description = in.readString();
        icon = in.readString();
        pressure = in.readDouble();
        humidity = in.readString();
        windSpeed = in.readString();
        sunriseTime = in.readInt();
        sunsetTime = in.readInt();
    }

    /**
     * Android, and the receiving app, locate the creator through the public static field named
     * CREATOR.
     */
    public static final Creator<WidgetNewCurrently> CREATOR = new Creator<WidgetNewCurrently>() {
        @Override
        public WidgetNewCurrently createFromParcel(Parcel in) {
            return new WidgetNewCurrently(in);
        }

        @Override
        public WidgetNewCurrently[] newArray(int size) {
            return new WidgetNewCurrently[size];
        }
    };
}

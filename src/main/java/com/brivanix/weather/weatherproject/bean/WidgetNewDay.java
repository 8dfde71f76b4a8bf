/*
 * Packs one forecast day for other apps as five values. The setters fill it, and writeToParcel and
 * the Parcel constructor copy two doubles and three strings in that order. The receiving app reads
 * them with its own copy of this class, so both copies must keep the same order.
 */
package com.brivanix.weather.weatherproject.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One forecast day handed to other apps through AIDLWeatherManager.
 */
public class WidgetNewDay implements Parcelable {
    /**
     * The temperatures stay double here, unlike the int temperatures of the current-weather bean.
     */
    private double temperatureMin;
    private double temperatureMax;
    private String pressure;
    private String humidity;
    private String summary;

    public WidgetNewDay() {
    }

    public void setTemperatureMin(double temperatureMin) {
        this.temperatureMin = temperatureMin;
    }

    public void setTemperatureMax(double temperatureMax) {
        this.temperatureMax = temperatureMax;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    // Getters for the apps that receive this bean, as far as one reads them.
    public double getTemperatureMin() {
        return temperatureMin;
    }

    public String getSummary() {
        return summary;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write must line up with a read of the same type in the constructor below; null
        // strings come back as null.
        dest.writeDouble(temperatureMin);
        dest.writeDouble(temperatureMax);
        dest.writeString(pressure);
        dest.writeString(humidity);
        dest.writeString(summary);
    }

    protected WidgetNewDay(Parcel in) {
        temperatureMin = in.readDouble();
        temperatureMax = in.readDouble();
        pressure = in.readString();
        humidity = in.readString();
        summary = in.readString();
    }

    public static final Creator<WidgetNewDay> CREATOR = new Creator<WidgetNewDay>() {
        // Android locates this creator through the field name CREATOR.
        @Override
        public WidgetNewDay createFromParcel(Parcel in) {
            return new WidgetNewDay(in);
        }

        @Override
        public WidgetNewDay[] newArray(int size) {
            return new WidgetNewDay[size];
        }
    };
}

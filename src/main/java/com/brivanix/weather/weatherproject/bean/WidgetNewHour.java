/*
 * Packs one forecast hour for other apps. The setters fill six fields, and writeToParcel and the
 * Parcel constructor copy a double followed by five strings in one fixed order. The receiving app
 * rebuilds the object with its own copy of this class, so both copies must agree on fields, types
 * and order.
 */
package com.brivanix.weather.weatherproject.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One forecast hour handed to other apps through AIDLWeatherManager.
 */
public class WidgetNewHour implements Parcelable {
    /**
     * temperature keeps any fraction since it is a double; every other field is text and null
     * until set.
     */
    private double temperature;
    private String pressure;
    private String humidity;
    private String summary;
    private String icon;
    private String windSpeed;

    public WidgetNewHour() {
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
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

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setWindSpeed(String windSpeed) {
        this.windSpeed = windSpeed;
    }

    // Getters for the apps that receive this bean, as far as one reads them.
    public double getTemperature() {
        return temperature;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read order in the constructor below must mirror these six writes exactly.
        dest.writeDouble(temperature);
        dest.writeString(pressure);
        dest.writeString(humidity);
        dest.writeString(summary);
        dest.writeString(icon);
        dest.writeString(windSpeed);
    }

    protected WidgetNewHour(Parcel in) {
        temperature = in.readDouble();
        pressure = in.readString();
        humidity = in.readString();
        summary = in.readString();
        icon = in.readString();
        windSpeed = in.readString();
    }

    public static final Creator<WidgetNewHour> CREATOR = new Creator<WidgetNewHour>() {
        // Android finds this creator through the field name CREATOR.
        @Override
        public WidgetNewHour createFromParcel(Parcel in) {
            return new WidgetNewHour(in);
        }

        @Override
        public WidgetNewHour[] newArray(int size) {
            return new WidgetNewHour[size];
        }
    };
}

/*
 * Carries one city's current weather in a single object that serves both as a database row and as
 * a Parcelable, so a row can be passed between Android components. Callers build it empty with the
 * public constructor and fill it with setters. writeToParcel and the Parcel constructor then copy
 * all 29 fields as a flat sequence, and CREATOR lets Android rebuild the object from that
 * sequence. The two lists must stay in step, since the parcel holds only values and no names.
 */
package com.brivanix.weather.weatherproject.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One current-weather row per city (xUtils DbUtils table; "_id" is the key, "city_id" the city).
 * Temperatures are °F, wind speed mph, pressure mbar, times epoch seconds except refreshTime (ms).
 * title is null when there is no alert.
 */
public class WeatherNewCurrently implements Parcelable {
    /**
     * _id has no getter or setter here, yet it is written to and read from the parcel, so a copy
     * keeps whatever key the object held.
     */
    private int _id;
    private int city_id;
    private double temperature;
    private double lon;
    private double lat;
    private String cityName;
    /**
     * refreshTime is the only long field, since a millisecond count does not fit in an int. It
     * must stay paired with writeLong and readLong.
     */
    private long refreshTime;
    /**
     * Several measures are kept as String (windSpeed, cloudCover, humidity, visibility) while
     * others are double. Any arithmetic on the String ones needs parsing first, and they are null
     * until set.
     */
    private String windSpeed;
    private String summary;
    private double apparentTemperature;
    private String cloudCover;
    private String dewPoint;
    private String humidity;
    private String icon;
    private String nearestStormDistance;
    private String ozone;
    private double precipIntensity;
    private double precipProbability;
    private String precipType;
    private double pressure;
    /**
     * time, sunriseTime and sunsetTime are int, so they hold epoch seconds only up to 2147483647.
     */
    private int time;
    private String visibility;
    private int sunriseTime;
    private int sunsetTime;
    private double temperatureMin;
    private double temperatureMax;
    private String description;
    private String title;
    private String uri;

    /**
     * Declaring the Parcel constructor removes Java's implicit default constructor, so this
     * explicit no-argument one is what keeps new WeatherNewCurrently() available.
     */
    public WeatherNewCurrently() {
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public long getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(long refreshTime) {
        this.refreshTime = refreshTime;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(String windSpeed) {
        this.windSpeed = windSpeed;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setApparentTemperature(double apparentTemperature) {
        this.apparentTemperature = apparentTemperature;
    }

    public void setCloudCover(String cloudCover) {
        this.cloudCover = cloudCover;
    }

    public void setDewPoint(String dewPoint) {
        this.dewPoint = dewPoint;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setNearestStormDistance(String nearestStormDistance) {
        this.nearestStormDistance = nearestStormDistance;
    }

    public void setOzone(String ozone) {
        this.ozone = ozone;
    }

    public void setPrecipIntensity(double precipIntensity) {
        this.precipIntensity = precipIntensity;
    }

    public void setPrecipProbability(double precipProbability) {
        this.precipProbability = precipProbability;
    }

    public void setPrecipType(String precipType) {
        this.precipType = precipType;
    }

    public double getPressure() {
        return pressure;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public int getSunriseTime() {
        return sunriseTime;
    }

    public void setSunriseTime(int sunriseTime) {
        this.sunriseTime = sunriseTime;
    }

    public int getSunsetTime() {
        return sunsetTime;
    }

    public void setSunsetTime(int sunsetTime) {
        this.sunsetTime = sunsetTime;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes follow the field declaration order. Each writeX must pair with the same readX at
        // the same position in the constructor below: writing a long and reading an int, for
        // example, consumes 4 of its 8 bytes and shifts every later read. The flags argument is
        // not used.
        dest.writeInt(_id);
        dest.writeInt(city_id);
        dest.writeDouble(temperature);
        dest.writeDouble(lon);
        dest.writeDouble(lat);
        // writeString accepts null and readString gives it back as null, so a missing cityName, or
        // a null title, survives the round trip.
        dest.writeString(cityName);
        dest.writeLong(refreshTime);
        dest.writeString(windSpeed);
        dest.writeString(summary);
        dest.writeDouble(apparentTemperature);
        dest.writeString(cloudCover);
        dest.writeString(dewPoint);
        dest.writeString(humidity);
        dest.writeString(icon);
        dest.writeString(nearestStormDistance);
        dest.writeString(ozone);
        dest.writeDouble(precipIntensity);
        dest.writeDouble(precipProbability);
        dest.writeString(precipType);
        dest.writeDouble(pressure);
        dest.writeInt(time);
        dest.writeString(visibility);
        dest.writeInt(sunriseTime);
        dest.writeInt(sunsetTime);
        dest.writeDouble(temperatureMin);
        dest.writeDouble(temperatureMax);
        dest.writeString(description);
        dest.writeString(title);
        dest.writeString(uri);
    }

    /**
     * Rebuilds the object by reading the values back in exactly the order writeToParcel wrote
     * them, 29 reads for 29 writes.
     */
    protected WeatherNewCurrently(Parcel in) {
        _id = in.readInt();
        city_id = in.readInt();
        temperature = in.readDouble();
        lon = in.readDouble();
        lat = in.readDouble();
        cityName = in.readString();
        refreshTime = in.readLong();
        windSpeed = in.readString();
        summary = in.readString();
        apparentTemperature = in.readDouble();
        cloudCover = in.readString();
        dewPoint = in.readString();
        humidity = in.readString();
        icon = in.readString();
        nearestStormDistance = in.readString();
        ozone = in.readString();
        precipIntensity = in.readDouble();
        precipProbability = in.readDouble();
        precipType = in.readString();
        pressure = in.readDouble();
        time = in.readInt();
        visibility = in.readString();
        sunriseTime = in.readInt();
        sunsetTime = in.readInt();
        temperatureMin = in.readDouble();
        temperatureMax = in.readDouble();
        description = in.readString();
        title = in.readString();
        uri = in.readString();
    }

    /**
     * Android looks up a Parcelable's creator through a public static field named exactly CREATOR,
     * so renaming it breaks unparceling.
     */
    public static final Creator<WeatherNewCurrently> CREATOR = new Creator<WeatherNewCurrently>() {
        @Override
        public WeatherNewCurrently createFromParcel(Parcel in) {
            return new WeatherNewCurrently(in);
        }

        @Override
        public WeatherNewCurrently[] newArray(int size) {
            return new WeatherNewCurrently[size];
        }
    };
}

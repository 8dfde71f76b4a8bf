/*
 * Converts weather model objects into the widget beans that AIDLWeatherManager sends across
 * processes. Each converter reads the temperature-unit preference; when it is not Fahrenheit it
 * casts each temperature to int and converts it with AndroidUtils.FtoC, so source temperatures are
 * taken as Fahrenheit. Other fields are copied as they are. The day and hour converters return an
 * empty list for null input.
 */
package com.brivanix.weather.weatherproject.bean;

import android.content.Context;

import com.brivanix.weather.weatherproject.utils.AndroidUtils;
import com.brivanix.weather.weatherproject.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class WidgetFactory {
    /**
     * newCurrently must not be null; it is dereferenced on the next lines.
     */
    public static WidgetNewCurrently CreatWidgetCurrentBean(WeatherNewCurrently newCurrently,Context context)
    {
        WidgetNewCurrently widgetNewCurrently = new WidgetNewCurrently();
        widgetNewCurrently.setCityName(newCurrently.getCityName());

        // The int cast truncates before conversion, so 71.9 is passed to FtoC as 71.
        if(!SharedPreferencesUtils.getTemModeIsFahrenheit(context))
        {
            widgetNewCurrently.setTemperature(AndroidUtils.FtoC((int)newCurrently.getTemperature()));
            widgetNewCurrently.setTemperatureMin(AndroidUtils.FtoC((int)newCurrently.getTemperatureMin()));
            widgetNewCurrently.setTemperatureMax(AndroidUtils.FtoC((int)newCurrently.getTemperatureMax()));
        }
        else {
            // Fahrenheit mode still truncates, for example 71.9 becomes 71, whereas the day and
            // hour converters pass their values without this cast.
            widgetNewCurrently.setTemperature((int)newCurrently.getTemperature());
            widgetNewCurrently.setTemperatureMin((int)newCurrently.getTemperatureMin());
            widgetNewCurrently.setTemperatureMax((int)newCurrently.getTemperatureMax());
        }

        widgetNewCurrently.setCity_id(newCurrently.getCity_id());
        widgetNewCurrently.setDescription(newCurrently.getSummary());
        widgetNewCurrently.setIcon(newCurrently.getIcon());
        widgetNewCurrently.setPressure(newCurrently.getPressure());
        // Concatenating with an empty string turns humidity into its String form, the type this
        // bean stores.
        widgetNewCurrently.setHumidity(newCurrently.getHumidity() + "");
        widgetNewCurrently.setWindSpeed(newCurrently.getWindSpeed());
        widgetNewCurrently.setSunriseTime(newCurrently.getSunriseTime());
        widgetNewCurrently.setSunsetTime(newCurrently.getSunsetTime());
        return widgetNewCurrently;
    }

    public static ArrayList<WidgetNewDay> CreatWidgetDay(Context context, List<WeatherNewDay> newDayList)
    {
        ArrayList<WidgetNewDay> widgetDays = new ArrayList<>();
        // The null check in the loop condition makes a null list produce an empty result instead
        // of an exception.
        for (int i = 0; newDayList != null && i < newDayList.size(); i++) {
            WidgetNewDay widgetNewDay= new WidgetNewDay();
            WeatherNewDay newDay = newDayList.get(i);

            // The preference is read again for every day, not once per call.
            if(!SharedPreferencesUtils.getTemModeIsFahrenheit(context))
            {
                widgetNewDay.setTemperatureMin(AndroidUtils.FtoC((int)newDay.getTemperatureMin()));
                widgetNewDay.setTemperatureMax(AndroidUtils.FtoC((int)newDay.getTemperatureMax()));
            }else
            {
                // Fahrenheit values go straight to the setters without the int cast used for the
                // current bean.
                widgetNewDay.setTemperatureMin(newDay.getTemperatureMin());
                widgetNewDay.setTemperatureMax(newDay.getTemperatureMax());

            }
            widgetNewDay.setPressure(newDay.getPressure());
            widgetNewDay.setHumidity(newDay.getHumidity());
            widgetNewDay.setSummary(newDay.getSummary());
            widgetDays.add(widgetNewDay);
        }
        return widgetDays;
    }

    public static ArrayList<WidgetNewHour> CreatWidgetHour(Context context, List<WeatherNewHour> newHourList)
    {
        ArrayList<WidgetNewHour> widgetHourList = new ArrayList<>();
        // Same null rule as the day converter: null input gives an empty list.
        for (int i = 0; newHourList != null && i < newHourList.size(); i++) {

            WeatherNewHour newHour = newHourList.get(i);
            WidgetNewHour widget = new WidgetNewHour();

            if(!SharedPreferencesUtils.getTemModeIsFahrenheit(context))
            {
                // Hourly temperature is truncated to int before conversion, as in the other
                // converters.
                widget.setTemperature(AndroidUtils.FtoC((int)newHour.getTemperature()));

            }else
            {
                widget.setTemperature(newHour.getTemperature());
            }

            widget.setPressure(newHour.getPressure());
            widget.setHumidity(newHour.getHumidity());
            widget.setSummary(newHour.getSummary());
            widget.setIcon(newHour.getIcon());
            widget.setWindSpeed(newHour.getWindSpeed());
            widgetHourList.add(widget);
        }
        return widgetHourList;
    }
}

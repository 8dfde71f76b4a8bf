/*
 * Binds a list of forecast entries to a RecyclerView in one of three layouts fixed at
 * construction. The style decides how each item is cast: HOUR reads WeatherNewHour items, while
 * EXTENDED and WIND read WeatherNewDay items, so the list must match the style. Every row inflates
 * the same item layout and shows or hides its views by style. The divider line is hidden under the
 * last row, and at most 24 rows are shown.
 */
package com.brivanix.weather.weatherproject.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.bean.WeatherNewDay;
import com.brivanix.weather.weatherproject.bean.WeatherNewHour;
import com.brivanix.weather.weatherproject.utils.AndroidUtils;
import com.brivanix.weather.weatherproject.utils.TimeUntil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ForecastAdapter
        extends RecyclerView.Adapter<ForecastAdapter.ViewHolder> {

    private Context mContext;

    /**
     * Stays null when the constructor's data is not an ArrayList; getItemCount then returns 0, so
     * no row is ever bound.
     */
    private ArrayList<Parcelable> mList;
    private ForecastStyle style;
    /**
     * Both formats use the device's default time zone and receive epoch seconds multiplied by
     * 1000, e.g. 3600 becomes 3600000 ms, which is 01:00 UTC.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
    SimpleDateFormat monthFormat = new SimpleDateFormat("MM/dd");

    public ForecastAdapter(Context context, Object data, ForecastStyle style) {

        this.mContext = context;
        // The unchecked cast relies on callers passing elements of the bean type that matches the
        // style; a mismatch only fails later, as a ClassCastException in onBindViewHolder.
        if (data instanceof ArrayList) {
            this.mList = (ArrayList<Parcelable>) data;
        }
        this.style = style;

    }

    public enum ForecastStyle {
        HOUR,
        EXTENDED,
        WIND;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.forecast_item_layout, null);

        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView time, month, states, temp, windspeed;
        ImageView degicon;
        View line;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.weather_icon);
            time = (TextView) itemView.findViewById(R.id.weather_time);
            month = (TextView) itemView.findViewById(R.id.weather_month);
            states = (TextView) itemView.findViewById(R.id.weather_states);
            temp = (TextView) itemView.findViewById(R.id.weather_temp);
            line = itemView.findViewById(R.id.line);
            windspeed = (TextView) itemView.findViewById(R.id.wind_speed);
            degicon = (ImageView) itemView.findViewById(R.id.wind_deg_icon);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The style never changes for an adapter, so a recycled holder only carries visibility
        // settings from the same branch; that is why each branch only sets the views it uses.
        if (style == ForecastStyle.HOUR) {
            WeatherNewHour hour = (WeatherNewHour) mList.get(position);
            holder.icon.setImageBitmap(AndroidUtils.getIconBitmapFromRes(mContext, hour.getIcon()));
            holder.time.setText(dateFormat.format(new Date(hour.getTime() * 1000L)));
            holder.month.setVisibility(View.GONE);
            holder.windspeed.setVisibility(View.GONE);
            holder.degicon.setVisibility(View.GONE);
            holder.states.setText(hour.getSummary());
            // The cast truncates toward zero, e.g. 21.9 shows as 21 and -0.5 shows as 0.
            holder.temp.setText(AndroidUtils.getSpannableByTemp((int) hour.getTemperature(), mContext, 16, 14));
        } else if (style == ForecastStyle.EXTENDED) {
            WeatherNewDay databean = (WeatherNewDay) mList.get(position);
            holder.windspeed.setVisibility(View.GONE);
            holder.degicon.setVisibility(View.GONE);
            holder.icon.setImageBitmap(AndroidUtils.getIconBitmapFromRes(mContext, databean.getIcon()));
            holder.time.setText(TimeUntil.getWeekName(databean.getTime() * 1000L));
            Log.e("databean----", databean.getTime() + "");
            // DateFormat.format(Object) accepts a Number as milliseconds, so the boxed long works
            // here without wrapping it in a Date.
            holder.month.setText(monthFormat.format(databean.getTime() * 1000L));
            holder.states.setText(databean.getSummary());
            // Selecting the TextView is what lets a marquee-ellipsized summary scroll.
            holder.states.setSelected(true);
            holder.month.setVisibility(View.VISIBLE);
            holder.temp.setText(AndroidUtils.getSpannableByTemp((int) databean.getTemperatureMin(), (int) databean.getTemperatureMax(), mContext, 16, 14));
        } else if (style == ForecastStyle.WIND) {
            holder.windspeed.setVisibility(View.VISIBLE);
            holder.degicon.setVisibility(View.VISIBLE);
            WeatherNewDay day = (WeatherNewDay) mList.get(position);
            holder.time.setText(TimeUntil.getWeekName(day.getTime() * 1000L));
            holder.month.setText(monthFormat.format(new Date(day.getTime() * 1000L)));
            holder.month.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.GONE);
            holder.states.setVisibility(View.GONE);
            // Wind speed arrives as a string; a null or non-numeric value makes parseFloat throw
            // while the row is bound.
            holder.windspeed.setText(
                    AndroidUtils.getWindSpannable(
                            mContext, Float.parseFloat(day.getWindSpeed()),16,15
                    )
            );
        }
        // Compares against the capped count, so with 30 items the line is hidden under position
        // 23, the last row shown.
        if (position == getItemCount() - 1) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        if (mList == null) {
            return 0;
        }
        // Caps the rows, e.g. 48 hourly entries give 24 rows and 10 daily entries give 10.
        if (mList.size() > 24) {
            return 24;
        } else {
            return mList.size();
        }
    }


}

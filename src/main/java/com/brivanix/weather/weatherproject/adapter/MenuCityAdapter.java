/*
 * Shows the saved cities as fixed-size cards followed by one trailing "add" card that opens city
 * search. Card size is derived from the screen width at construction. Tapping a card makes it the
 * shown city and asks the activity to switch to it. Its delete button runs an AsyncTask that
 * removes the city and its weather rows from the database, then updates the list and the activity.
 * Shared state includes the shown and auto-located city ids read from preferences, the delete-mode
 * flag, and a bitmap cache keyed by drawable id that Clear recycles.
 */
package com.brivanix.weather.weatherproject.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.activity.MainAppActivity;
import com.brivanix.weather.weatherproject.activity.SearchCityActivity;
import com.brivanix.weather.weatherproject.bean.WeatherNewCurrently;
import com.brivanix.weather.weatherproject.utils.Analytics;
import com.brivanix.weather.weatherproject.utils.AndroidUtils;
import com.brivanix.weather.weatherproject.utils.MyDBUtils;
import com.brivanix.weather.weatherproject.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuCityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private int ITEM_WIDTH = 0;
    private int ITEM_HEIGTH = 0;
    private List<WeatherNewCurrently> mList = new ArrayList<>();
    private MainAppActivity activity = null;
    /**
     * View types: ITEM_ADD is used only for the position just past the last city.
     */
    private final int ITEM_CONTENT = 0;
    private final int ITEM_ADD = 1;
    /**
     * Set by ShowDeleteBtn and cleared by CloseDeleteBtn; each bind reads it to show or hide the
     * card's delete overlay.
     */
    private boolean IsShowDeleteBtn = false;
    private Handler mHandler = new Handler();
    // id of the city currently selected for display
    private int needShowCityId = -1;
    /**
     * Both this id and needShowCityId are reread from preferences in the constructor and in
     * setData, so a change saved elsewhere only shows after one of those runs.
     */
    private int autoCityId = -1;
    /**
     * Position of the most recently bound card whose city matched needShowCityId; onClick rebinds
     * it so that card's selection mark is hidden.
     */
    private int oldShowPosition=0;
    /**
     * Keyed by drawable resource id, so all cities with the same background share one bitmap.
     * Entries are added lazily during binding and are never removed.
     */
    private HashMap<Integer, Bitmap> mCache = new HashMap<>();

    /**
     * Recycles each cached bitmap that is not already recycled; the map entries themselves stay in
     * place.
     */
    public void Clear() {
        for (Map.Entry<Integer, Bitmap> entry : mCache.entrySet()) {
            Bitmap bitmap = entry.getValue();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    public MenuCityAdapter(MainAppActivity activity, List<WeatherNewCurrently> list, RecyclerView listview) {
        // A third of the screen width minus 16 dp, e.g. 1080 px at density 3 gives 360 - 48 = 312
        // px, and the height is 312 × 1.45 = 452 px after truncation.
        ITEM_WIDTH = (int) (activity.getResources().getDisplayMetrics().widthPixels / 3 - 16 * activity.getResources().getDisplayMetrics().density);
        ITEM_HEIGTH = (int) (ITEM_WIDTH * 1.45f);
        // The list's height is forced to one card's height.
        listview.getLayoutParams().height = ITEM_HEIGTH;
        this.activity = activity;
        this.mList = list;
        needShowCityId = SharedPreferencesUtils.getNeedShowCityId(activity);
        autoCityId = SharedPreferencesUtils.getAutoLocationCityId(activity);
    }

    public void setData(List<WeatherNewCurrently> list) {
        this.mList = list;
        needShowCityId = SharedPreferencesUtils.getNeedShowCityId(activity);
        autoCityId = SharedPreferencesUtils.getAutoLocationCityId(activity);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Position mList.size() is the trailing add slot; with a null list every position is the
        // add card, and the count is 1.
        if (mList != null && position != mList.size()) {
            return ITEM_CONTENT;
        }
        return ITEM_ADD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_CONTENT) {
            View view = LayoutInflater.from(activity).inflate(R.layout.menu_city_item_layout, null);
            ViewHolder viewHolder = new ViewHolder(view);
            viewHolder.content.getLayoutParams().width = ITEM_WIDTH;
            viewHolder.content.getLayoutParams().height = ITEM_HEIGTH;

            // The height is overwritten with MATCH_PARENT, so only the computed width sticks, and
            // the card fills the list, which the constructor sized to ITEM_HEIGTH.
            viewHolder.content.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            return viewHolder;
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.city_item_add_layout, null);
            AddViewHolder viewHolder = new AddViewHolder(view);
            viewHolder.imageView.getLayoutParams().width = ITEM_WIDTH;
            viewHolder.imageView.getLayoutParams().height = ITEM_HEIGTH;
            viewHolder.imageView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            return viewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            WeatherNewCurrently currently = mList.get(position);
            if (currently != null) {
                viewHolder.name.setText(currently.getCityName());
                viewHolder.icon.setImageBitmap(AndroidUtils.getIconBitmapFromRes(activity, currently.getIcon()));
                viewHolder.temp.setText(AndroidUtils.getSpannableByTemp((int) currently.getTemperature(), activity, 38, 30));
                viewHolder.content.setTag(viewHolder);
                viewHolder.content.setOnClickListener(this);
                viewHolder.delete_btn.setTag(viewHolder);
                viewHolder.delete_btn.setOnClickListener(this);
                // The icon name maps to a drawable, e.g. "clear-night" looks up "bg_clear_night".
                // getIdentifier returns 0 when no such drawable exists, so the default is kept, as
                // it is for null or one-character icons.
                int bg = R.drawable.bg_clear_day;
                if (currently.getIcon() != null && currently.getIcon().length() >= 2) {
                    String realIcon = currently.getIcon().replace("-", "_");
                    int id = activity.getResources().getIdentifier(
                            "bg_" + realIcon,
                            "drawable",
                            activity.getPackageName()
                    );
                    bg = id > 0 ? id : R.drawable.bg_clear_day;
                }
                // The first city needing a given background decodes it; later cities with the same
                // id reuse the same Bitmap instance.
                if (mCache.containsKey(bg)) {
                    viewHolder.bg.setImageBitmap(mCache.get(bg));
                } else {
                    Bitmap bitmap = AndroidUtils.getIconBitmapFromRes(activity, bg);
                    mCache.put(bg, bitmap);
                    viewHolder.bg.setImageBitmap(mCache.get(bg));
                }

                // The city_select visibility set here is overridden by the next block, which alone
                // decides its final state.
                if (autoCityId == currently.getCity_id()) {
                    viewHolder.city_select.setVisibility(View.VISIBLE);
                    viewHolder.auto.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.auto.setVisibility(View.GONE);
                }
                if (currently.getCity_id() == needShowCityId) {
                    // Remembered so the next card tap can rebind this card and clear its mark.
                    oldShowPosition=position;
                    viewHolder.city_select.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.city_select.setVisibility(View.GONE);
                }

                if (IsShowDeleteBtn) {
                    viewHolder.delete_layout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.delete_layout.setVisibility(View.GONE);
                }
            }
        } else {
            AddViewHolder viewHolder = (AddViewHolder) holder;
            // A new listener is attached on every bind. The search screen is started for a result
            // that the activity receives under REQUEST_SEARCH_CITY.
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Analytics.getInstance(activity).sendEvent("按钮点击","菜单页面添加城市按钮");
                    Intent intent = new Intent(activity, SearchCityActivity.class);
                    intent.putExtra("fromMain", true);
                    activity.startActivityForResult(intent, MainAppActivity.REQUEST_SEARCH_CITY);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (null == mList) {
            return 1;
        } else {
            // One card per city plus the add card.
            return mList.size() + 1;
        }
    }

    public void ShowDeleteBtn(long delayMillis) {
        IsShowDeleteBtn = true;
        // The refresh is posted to the handler's looper, which is the thread that constructed the
        // adapter, so it runs on a later message instead of inside this call.
        mHandler.postDelayed(mNotifiChange, 0);
    }

    public void CloseDeleteBtn(long delayMillis) {
        IsShowDeleteBtn = false;
        mHandler.postDelayed(mNotifiChange, 0);
    }

    private Runnable mNotifiChange = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };

    public boolean IsshowingDeleteBtn() {
        return IsShowDeleteBtn;
    }

    @Override
    public void onClick(View view) {
        // Binding tags both the card and its delete button with their holder, which is how a click
        // maps back to the current adapter position.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        int position = viewHolder.getAdapterPosition();
        // An out-of-range position, such as -1 while the cards wait for their next layout, is
        // no city: the tap does nothing.
        if (position < 0 || position >= mList.size()) {
            return;
        }
        WeatherNewCurrently city = mList.get(position);
        switch (view.getId()) {
            case R.id.content_layout:
                if (city != null) {
                    // The new id must be stored before the two rebinds, because binding reads it
                    // to decide which card shows the mark.
                    needShowCityId = city.getCity_id();
                    notifyItemChanged(oldShowPosition);
                    notifyItemChanged(position);
                    activity.ChangeCity(city.getCity_id(), city);
                }
                break;
            case R.id.delete_btn:
                // The task reads the holder through this shared field, so a second delete tap
                // before the first task finishes replaces it.
                deleteHolder = viewHolder;
                new DeleteAsytask().execute(city);
                break;
        }

    }

    ViewHolder deleteHolder = null;

    class DeleteAsytask extends AsyncTask<WeatherNewCurrently, Void, Boolean> {
        /**
         * Stays -2 when no delete is attempted, and that value does not equal a stored city id.
         */
        private int delete_id = -2;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog is shown here and dismissed in onPostExecute, covering the whole background
            // delete.
            activity.ShowDialog();
        }

        @Override
        protected Boolean doInBackground(WeatherNewCurrently... params) {
            boolean result = false;
            WeatherNewCurrently city = params[0];
            // Runs off the main thread and deletes the city and then its daily, hourly and current
            // records. Any exception returns false, and the deletes that already succeeded stay
            // done.
            if (city != null && deleteHolder != null) {
                try {
                    delete_id = city.getCity_id();
                    MyDBUtils.deleteCity(activity,
                            delete_id);
                    MyDBUtils.deleteWeatherDayByCityId(activity,
                            delete_id);
                    MyDBUtils.deleteWeatherHourByCityId(activity,
                            delete_id);
                    MyDBUtils.deleteCurrentCityByCityId(activity,
                            delete_id);
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            activity.DismissDialog();
            if (aBoolean && deleteHolder != null) {
                Toast.makeText(activity, R.string.delete_success, Toast.LENGTH_SHORT).show();
                // getAdapterPosition is -1 once the holder is no longer bound; in that case the
                // list is left as it was, although the database rows are already gone.
                if (deleteHolder.getAdapterPosition() >= 0) {
                    mList.remove(deleteHolder.getAdapterPosition());
                    notifyItemRemoved(deleteHolder.getAdapterPosition());
                }
                // If the deleted city was the one shown, the activity is told to change to no city
                // (-1, null); otherwise the current page is only refreshed.
                if (delete_id == SharedPreferencesUtils.getNeedShowCityId(activity)) {
                    activity.ChangeCity(-1, null);
                } else {
                    activity.RefreshFragment();
                }
            } else {
                Toast.makeText(activity, R.string.delete_failed, Toast.LENGTH_SHORT).show();
            }
            // Cleared on both success and failure, so the shared field never points at a finished
            // delete.
            deleteHolder = null;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon, bg, auto,city_select;
        TextView name, temp;
        View content;
        FrameLayout delete_layout;
        ImageButton delete_btn;

        public ViewHolder(View iteView) {
            super(iteView);
            name = (TextView) iteView.findViewById(R.id.city_name);
            temp = (TextView) iteView.findViewById(R.id.city_temp);
            icon = (ImageView) iteView.findViewById(R.id.city_weather_icon);
            content = iteView.findViewById(R.id.content_layout);
            bg = (ImageView) iteView.findViewById(R.id.city_weather_bg);
            auto = (ImageView) iteView.findViewById(R.id.auto_location);
            delete_layout = (FrameLayout) iteView.findViewById(R.id.delete_layout);
            delete_btn = (ImageButton) iteView.findViewById(R.id.delete_btn);
            city_select= (ImageView) iteView.findViewById(R.id.city_select);

        }
    }


    class AddViewHolder extends RecyclerView.ViewHolder {
        ImageButton imageView;

        public AddViewHolder(View iteView) {
            super(iteView);
            imageView = (ImageButton) iteView.findViewById(R.id.contentImg);

        }
    }

}

package scratch;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.LayoutInflater;
import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.activity.DataExpandActivity;
import com.brivanix.weather.weatherproject.bean.WeatherNewHour;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void t() {
        ArrayList<WeatherNewHour> hours = new ArrayList<>();
        for (int i = 0; i < 30; i++) { WeatherNewHour h = new WeatherNewHour(); h.setTime(1700000000 + i * 3600); h.setIcon("rain"); h.setSummary("Rain"); h.setTemperature(50 + i); hours.add(h); }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DataExpandActivity.class).putParcelableArrayListExtra("data", hours).putExtra("style", 1);
        DataExpandActivity a = Robolectric.buildActivity(DataExpandActivity.class, intent).setup().get();
        RecyclerView rv = a.findViewById(R.id.data_list);
        System.out.println("count " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount());
        View v = LayoutInflater.from(a).inflate(R.layout.activity_main_app, null);
        View t = LayoutInflater.from(a).inflate(R.layout.layout_choose_data_source, null);
        System.out.println("ok");
    }
}

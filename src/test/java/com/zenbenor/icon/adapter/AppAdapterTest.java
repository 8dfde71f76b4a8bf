/*
 * Checks that an anonymous AppAdapter backed by a single IconPo builds a row whose text view shows
 * the app name. The row's image view must end up showing the very drawable that the adapter's
 * image cache loaded from the icon URL served by StandInServer. Loading is asynchronous, so the
 * test alternates sleeping and idling the main looper for up to 200 rounds of 50 ms. It also
 * checks the file cache, which only works with mounted external storage.
 */
package com.zenbenor.icon.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.weather.standin.StandInServer;
import com.happlay.mobile.weather.pro.R;
import com.zenbenor.icon.bean.IconPo;
import com.zenbenor.icon.utils.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.List;

/** A caller's AppAdapter subclass shows a promoted app's row, its icon loaded by AsyncDrawableLoader. */
@RunWith(RobolectricTestRunner.class)
public class AppAdapterTest {

    @Test
    public void rowShowsNameAndLoadedIcon() throws Exception {
        StandInServer.start();
        // Mounted storage: the loader also keeps the icon in its file cache on the (Robolectric) sdcard.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        String url = "https://recommend.example/icon.png?id=7";
        final List<IconPo> apps = Collections.singletonList(
                new IconPo(7, "com.example.app", "Example App", 2, 0, url, "https://recommend.example/app.apk", "ABC"));
        // Only getCount and getItem are supplied here; getView and getImageCache are inherited
        // unchanged from AppAdapter.
        AppAdapter adapter = new AppAdapter() {
            @Override
            public int getCount() {
                return apps.size();
            }

            @Override
            public IconPo getItem(int position) {
                return apps.get(position);
            }
        };

        // A null convertView makes getView build a new row, and the FrameLayout serves only as the
        // parent it inflates against.
        View row = adapter.getView(0, null, new FrameLayout(app));
        assertEquals("Example App", ((TextView) row.findViewById(R.id.type_item_txt)).getText().toString());
        ImageView icon = row.findViewById(R.id.type_item_imgv);
        Drawable loaded = null;
        // The loop ends only when the cache holds a drawable and the icon shows that same
        // instance, because the cache can fill before the main-thread callback sets the view.
        for (int i = 0; i < 200 && (loaded == null || icon.getDrawable() != loaded); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            loaded = adapter.getImageCache().getDrawableInCache(url);
        }
        assertNotNull(loaded);
        // assertSame checks identity, which proves the view got the cached object rather than an
        // equal copy.
        assertSame(loaded, icon.getDrawable());
        // The cache file is named by the MD5 of the full URL including its "?id=7" query, under
        // kxw/img on the external storage directory; a length above zero shows the bytes were
        // written.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "kxw/img/" + MD5.getStrMD5(url)).length() > 0);
    }
}

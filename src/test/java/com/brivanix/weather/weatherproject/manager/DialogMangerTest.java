/*
 * Robolectric tests of DialogManger.initUpdateData against StandInServer's update answer. When the
 * offered version code is above the installed one, an AlertDialog names the version, and its
 * positive button opens the app's Play Store page. The answer arrives off the main thread, so the
 * tests poll for up to 10 s (200 rounds of 50 ms). They idle the main looper so a posted dialog
 * gets shown.
 */
package com.brivanix.weather.weatherproject.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.brivanix.weather.standin.StandInServer;
import com.brivanix.weather.weatherproject.utils.SpUtil;
import com.brivanix.weather.weatherproject.utils.SystemUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The DES update check against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
public class DialogMangerTest {
    private Activity activity;

    @Before
    public void setUp() {
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both tests start from interval 0. The second test treats the change away from 0 as the
        // sign that the check has finished.
        SpUtil.getInstance().putInt("interval", 0);
    }

    @After
    public void tearDown() {
        // Puts the server's answer back to version 1.0, code 1, so the next test starts from a
        // known answer.
        StandInServer.setUpdate("1.0", 1);
    }

    @Test
    public void newerVersionShowsDialogThatOpensPlayStore() throws Exception {
        // A version code one above the installed one, so the app must offer the update.
        StandInServer.setUpdate("2.0", SystemUtil.getVersionCode(activity) + 1);
        DialogManger.initUpdateData(activity);
        AlertDialog dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertNotNull(dialog);
        assertEquals("version name:2.0", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        // The same version code as installed, so no dialog may show.
        StandInServer.setUpdate("1.0", SystemUtil.getVersionCode(activity));
        DialogManger.initUpdateData(activity);
        for (int i = 0; i < 200 && SpUtil.getInstance().getInt("interval", 0) == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(86400, SpUtil.getInstance().getInt("interval", 0));
        // Waits 300 ms more and idles the looper, so a dialog posted after the interval write
        // would already be showing when the null check runs.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}

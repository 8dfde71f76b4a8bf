/*
 * Checks a remote server for a newer app build and, when one exists, asks the user to open the
 * app's store listing. initUpdateData builds a JSON device report, passes its string through
 * Des.encryptDES and posts it with connServerCallBack, which enqueues an OkHttp call on the shared
 * client from MyApplication. The response callback runs on an OkHttp worker thread. It decodes the
 * body, records the server's interval and the check time in SpUtil, and compares version codes.
 * Only when the server's code is higher does it switch to the UI thread with runOnUiThread to call
 * showUpdateDialog.
 */
package com.brivanix.weather.weatherproject.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.brivanix.weather.weatherproject.MyApplication;
import com.brivanix.weather.weatherproject.bean.UpdateInfo;
import com.brivanix.weather.weatherproject.utils.Des;
import com.brivanix.weather.weatherproject.utils.SpUtil;
import com.brivanix.weather.weatherproject.utils.SystemUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class DialogManger {
    private static AlertDialog.Builder sBuilder;

    /**
     * Builds and shows the prompt, so it must run on the activity's UI thread; initUpdateData
     * ensures that. Any exception while building or showing is logged and swallowed, so a failed
     * prompt never reaches the caller.
     */
    public static void showUpdateDialog(final Activity activity,final UpdateInfo updateInfo) {
        try {
            AlertDialog.Builder builder=new AlertDialog.Builder(activity);
            builder.setTitle("Update");
            builder.setMessage("version name:"+updateInfo.getVerName());
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Opens the store details page for this app's own package. setPackage
                        // limits the intent to the com.android.vending app, so if that app is
                        // absent, startActivity throws and the catch below logs it instead of
                        // offering another handler.
                        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                        Intent update_client = new Intent(Intent.ACTION_VIEW, uri);
                        update_client.setPackage("com.android.vending");
                        update_client.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(update_client);
                    } catch (Exception e) {
                        Log.e("```dialog", "ERR: "+e.getMessage());
                    }
                }
            });
            // The cancel listener is empty; the dialog still dismisses itself on any button click.
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        } catch (Exception e) {
            Log.e("```dialog", "ERR: "+e.getMessage());
        }
    }

    /**
     * Content type attached to every POST body built in connServerCallBack.
     */
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");


    /*
* 检查更新
* */

    public static void initUpdateData(final Activity activity){
        // accumulate on a fresh key acts like put. Four fields are sent: Android ID, Wi-Fi MAC,
        // installed version code and a fixed custom id.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("androidId", SystemUtil.getAndroidID(activity));
            jsonObject.accumulate("mac", SystemUtil.getWifiMac());
            jsonObject.accumulate("softVer", SystemUtil.getVersionCode(activity));
            jsonObject.accumulate("customid", "YOUR_CUSTOM_ID");
            Log.d("```init", "jsonObject.toString(): "+jsonObject.toString());
            // The request is asynchronous: this method returns right after enqueueing. The outer
            // catch only covers failures while building the payload or the call. Network errors
            // arrive in onFailure instead.
            connServerCallBack("http://update.example:9092/checkupdate.action", Des.encryptDES(jsonObject.toString()), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d("访问服务器出错#e: ", e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (response.isSuccessful()) {
                            String msg = response.body().string();
                            // An empty body skips everything below, so no interval or timestamp is
                            // saved and no dialog appears.
                            if (!TextUtils.isEmpty(msg)) {


                                // If the reply map carries both content and key, msg is replaced
                                // by the decrypted content. Otherwise msg keeps the raw body and
                                // Gson parses that directly.
                                HashMap<String, String> map = Des.Json2KeyAndDecode(msg);
                                if (map != null && map.get("content") != null && map.get("key") != null) {

                                    try {
                                        // The characters of the key at indices 3 through 10 are
                                        // used, eight in all; for the 12-character key
                                        // abcdefghijkl that is defghijk. A key shorter than 11
                                        // characters throws here, the catch logs it, and msg stays
                                        // the undecrypted body.
                                        msg = Des.decryptDES(map.get("content"), map.get("key").substring(3, 11));
                                    } catch (Exception e) {
                                        Log.e("```exception", "ERR: "+e.getMessage());
                                    }

                                } else {
                                    Log.d("```exception", "PUSH任务通讯协议密文内容找密匙失败");
                                }


                                // A parse error is caught by the outer catch. A null UpdateInfo
                                // skips both the bookkeeping and the version check.
                                Gson gson = new GsonBuilder().create();
                                final UpdateInfo updateInfo = gson.fromJson(msg, UpdateInfo.class);
                                if (updateInfo!=null){
                                    // The server's interval is stored next to the current time in
                                    // milliseconds; both are written only after a reply has been
                                    // parsed.
                                    SpUtil.getInstance().putInt("interval", updateInfo.getInterval());
                                    long current = System.currentTimeMillis();
                                    SpUtil.getInstance().putLong("current", current);
                                }
                                // Example: a server verCode of 12 against an installed code of 11
                                // shows the dialog; an equal or lower code shows nothing.
                                if (updateInfo!=null&&updateInfo.getVerCode()>SystemUtil.getVersionCode(activity)) {

                                    // This callback runs on an OkHttp worker thread, so the dialog
                                    // is posted to the UI thread.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showUpdateDialog(activity,updateInfo);
                                        }
                                    });
                                }
                            }
                        } else {
                            Log.d("```exception", "访问服务器出错#response: "+response);
                            // On a non-success status the body is not read, so the response is
                            // closed here explicitly.
                            response.close();
                        }
                    } catch (Exception e) {
                        Log.e("exception", "ERR: "+e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("exception", "getVideoJsonStr#ERR: "+e.getMessage());
        }
    }

    /**
     * Posts jsonDataDes as the body to callUrl with the JSON media type. Success or failure is
     * later delivered to callback on an OkHttp thread.
     */
    public static void connServerCallBack(String callUrl, final String jsonDataDes, final Callback callback) {
        //JSON格式为application/json; charset=utf-8

        final OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        RequestBody body = RequestBody.create(JSON, jsonDataDes);
        //请求地址
        Request request = new Request.Builder()
                .url(callUrl)
                .post(body)
                .build();
        try {
            //进行网络请求
            okHttpClient.newCall(request).enqueue(callback);
        } catch (Exception e) {
            Log.e("```getexception", "ERR: "+e.getMessage());
        }
    }

}

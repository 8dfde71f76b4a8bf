package com.brivanix.weather.weatherproject.utils;

import android.util.Base64;

import org.json.JSONObject;

import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The update server's encoding: DES (ECB, PKCS5 padding) over UTF-8 text, sent as Base64 text.
 * Requests are encrypted with the app's key; a reply is {"content":..., "key":...}, where
 * characters 3 to 10 of key are the DES key of content.
 */
public class Des {
    /**
     * The key agreed with the update server, a placeholder like the other keys of the app.
     */
    public static final String KEY = "YOUR_KEY";

    public static String encryptDES(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "DES"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static HashMap<String, String> Json2KeyAndDecode(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        HashMap<String, String> map = new HashMap<>();
        map.put("content", object.optString("content", null));
        map.put("key", object.optString("key", null));
        return map;
    }

    public static String decryptDES(String content, String key8) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key8.getBytes("UTF-8"), "DES"));
        return new String(cipher.doFinal(Base64.decode(content, Base64.NO_WRAP)), "UTF-8");
    }
}

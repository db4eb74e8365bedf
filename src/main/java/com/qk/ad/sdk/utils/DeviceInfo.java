/*
 * Gives device ids and a JSON description from one process-wide instance bound to the application
 * context. getDeviceID prefers the platform Android id and falls back to a random id stored in
 * shared preferences. getDevShortId and getAllinfo build on those two ids.
 */
package com.qk.ad.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The device's ids and description, for the ad SDK's reports.
 */
public class DeviceInfo {
    private static DeviceInfo sInstance;

    private final Context mContext;

    private DeviceInfo(Context context) {
        // Keeping only the application context means an Activity passed in is not held past its
        // life.
        mContext = context.getApplicationContext();
    }

    /**
     * The first caller's context is kept; later calls get the same instance and their context is
     * ignored.
     */
    public static synchronized DeviceInfo getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DeviceInfo(context);
        }
        return sInstance;
    }

    /** The Android id, or the kept unique id where the platform gives none. */
    public String getDeviceID() {
        String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? getDeviceUniqueId(mContext) : id;
    }

    /** An id made on first use and kept, so every call and start gives the same one. */
    public synchronized String getDeviceUniqueId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("qk_ad_sdk", Context.MODE_PRIVATE);
        String id = prefs.getString("unique_id", null);
        // The method is synchronized, so two threads asking for the first id in this process can't
        // each store a different one; apply writes it in the background.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("unique_id", id).apply();
        }
        return id;
    }

    public String getDevShortId() {
        String id = getDeviceID();
        // Ids of eight characters or fewer come back whole; a 16-character Android id is cut to
        // its first 8.
        return id.length() > 8 ? id.substring(0, 8) : id;
    }

    @SuppressWarnings("deprecation")
    public String getSerialNum() {
        return Build.SERIAL;
    }

    public String getAllinfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("os_version", Build.VERSION.RELEASE);
            info.put("sdk_int", Build.VERSION.SDK_INT);
            info.put("device_id", getDeviceID());
            info.put("unique_id", getDeviceUniqueId(mContext));
            info.put("short_id", getDevShortId());
            info.put("serial", getSerialNum());
        } catch (JSONException e) {
            SdkUtils.printThrowableInfo(e);
        }
        return info.toString();
    }
}

/*
 * init must run before any report: it keeps the application context and reads the server setting
 * once. Each public method flattens its arguments into name/value pairs and hands them to send.
 * send adds the shared values from Constant and DeviceInfo, queues the POST and returns at once,
 * so results reach only the log. All state is static, so one server and one context serve the
 * whole process.
 */
package com.qk.ad.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qk.ad.sdk.QkAdSdk;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends each report to the ad SDK's server, named by the QK_AD_SERVER meta-data: a form POST to
 * its path init, register, login, role or pay, carrying the call's values and the stored product
 * code, ad id, device id and app version. OkHttp sends it off the main thread.
 */
public class ApiUtils {
    /**
     * One client for all reports, so they share its connection pool and threads.
     */
    private static final OkHttpClient sClient = new OkHttpClient();
    private static Context sContext;
    /**
     * Stays empty until init runs, and send drops reports while it is empty, so a call made before
     * init never reaches the still-null sContext.
     */
    private static String sServer = "";

    public static void init(Activity activity, String productCode) {
        sContext = activity.getApplicationContext();
        sServer = SdkUtils.getMetaData(activity, "QK_AD_SERVER");
        send("init");
    }

    public static void registerSuccess(String uid, String username) {
        send("register", "uid", uid, "username", username);
    }

    public static void loginSuccess(String uid, String username) {
        send("login", "uid", uid, "username", username);
    }

    public static void updateRoleInfo(Boolean isCreateRole, String roleId, String roleName, String roleLevel,
                                      String roleServerId, String roleServerName, String roleBalance,
                                      String roleVipLevel, String rolePartyName, String uid, String username) {
        // String.valueOf on the boxed flag gives "true" or "false"; a null flag goes out as the
        // text "null".
        send("role", "is_create_role", String.valueOf(isCreateRole), "role_id", roleId, "role_name", roleName,
                "role_level", roleLevel, "server_id", roleServerId, "server_name", roleServerName,
                "balance", roleBalance, "vip_level", roleVipLevel, "party_name", rolePartyName,
                "uid", uid, "username", username);
    }

    public static void paySuccess(String price, String orderId, String pid, String pname, String uid,
                                  String username, String currencyCode, String roleId, String roleName,
                                  String serverId, String vipLevel, String extraInfo) {
        send("pay", "price", price, "order_id", orderId, "product_id", pid, "product_name", pname,
                "uid", uid, "username", username, "currency", currencyCode, "role_id", roleId,
                "role_name", roleName, "server_id", serverId, "vip_level", vipLevel, "extra", extraInfo);
    }

    /** fields: name, value, name, value, ... */
    private static void send(final String report, String... fields) {
        if (TextUtils.isEmpty(sServer)) {
            Log.d(QkAdSdk.TAG, "no QK_AD_SERVER set, " + report + " report not sent");
            return;
        }
        FormBody.Builder form = new FormBody.Builder();
        // Fields come as name then value, so the count must be even; a null value is sent as an
        // empty string and the name is still sent.
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1] == null ? "" : fields[i + 1]);
        }
        // These five go after the call's own fields and are read when the report is sent, so
        // values set after init still go out.
        form.add("product_code", Constant.sProductCode)
                .add("ad_id", Constant.sAdId)
                .add("device_id", DeviceInfo.getInstance(sContext).getDeviceID())
                .add("version_code", Constant.sGameVersionCode)
                .add("version_name", Constant.sGameVersionName);
        Request request = new Request.Builder()
                .url(sServer.replaceAll("/+$", "") + "/" + report)
                .post(form.build())
                .build();
        // enqueue runs the call on OkHttp's threads, so neither callback runs on the caller's
        // thread; a failure is only logged.
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(QkAdSdk.TAG, report + " report failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the response once its body has been read whole into
                // the log line.
                try (Response answer = response) {
                    Log.d(QkAdSdk.TAG, report + " report answered " + answer.code() + ": " + answer.body().string());
                }
            }
        });
    }
}

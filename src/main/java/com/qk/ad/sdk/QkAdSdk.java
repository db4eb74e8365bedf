/*
 * Reports a game's account, role and payment events to two sinks: AppsFlyer, when the app's
 * meta-data holds a DEV_KEY, and the ApiUtils backend. init must run first: it stores the Activity
 * used as the AppsFlyer context, sets the static hasAF switch that gates every AppsFlyer call, and
 * fetches the advertising id, whose callback fills Constant and initializes ApiUtils.
 * registerSuccess and loginSuccess store the user id and name in Constant, and updateRoleInfo and
 * paySuccess send whatever Constant holds. Each sink call sits in its own try block, so a failure
 * in one is logged and does not stop the other.
 */
package com.qk.ad.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.qk.ad.sdk.listener.IGetAdIdListener;
import com.qk.ad.sdk.utils.ApiUtils;
import com.qk.ad.sdk.utils.Constant;
import com.qk.ad.sdk.utils.DeviceInfo;
import com.qk.ad.sdk.utils.SdkUtils;

import java.util.HashMap;
import java.util.Map;

public class QkAdSdk {

    /**
     * Context for every AppsFlyer trackEvent; assigned only by init, so it is null until init
     * runs.
     */
    private Activity mActivity = null;

    private static volatile QkAdSdk mInstance = null;

    /**
     * Static so it spans the singleton; set true as soon as a non-empty DEV_KEY is read, before
     * the AppsFlyer start calls, so it stays true even if those calls throw.
     */
    private static boolean hasAF = false;

    public static final String TAG = "qk.ad.sdk.qas";

    private QkAdSdk() {
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock keeps two threads from each creating one.
     */
    public static QkAdSdk getInstance() {
        if (mInstance == null) {
            synchronized (QkAdSdk.class) {
                if (mInstance == null) {
                    mInstance = new QkAdSdk();
                }
            }
        }
        return mInstance;
    }

    public void init(final Activity activity, final String productCode) {
        Log.d(TAG, "init");

        mActivity = activity;

        try {
            // An empty or missing DEV_KEY turns AppsFlyer off for every later event.
            String sDevKey = SdkUtils.getMetaData(activity, "DEV_KEY");
            if (!TextUtils.isEmpty(sDevKey)) {
                hasAF = true;
                AppsFlyerLib.getInstance().startTracking(activity.getApplication(), sDevKey);
                AppsFlyerLib.getInstance().reportTrackSession(activity);
            } else {
                Log.d(TAG, "init...AF DEV_KEY is empty");
                hasAF = false;
            }
        } catch (Exception e) {
            SdkUtils.printThrowableInfo(e);
        }

        try {
            // The remaining setup runs only inside this callback, so Constant and ApiUtils are
            // filled only once the ad id is returned; if setGoogleAdId throws, they are not set
            // here.
            SdkUtils.setGoogleAdId(activity, new IGetAdIdListener() {
                @Override
                public void onReturn(String sAdId) {
                    Log.d(TAG, "init adid:" + sAdId);
                    Constant.sAdId = sAdId;
                    Constant.sProductCode = productCode;
                    Constant.sGameVersionCode = SdkUtils.getVersionCode(activity);
                    Constant.sGameVersionName = SdkUtils.getVersionName(activity);
                    ApiUtils.init(activity, productCode);
                }
            });
        } catch (Exception e) {
            SdkUtils.printThrowableInfo(e);
        }
    }

    public void registerSuccess(String sUid, String sUsername) {
        Log.d(TAG, "registerSuccess");

        try {
            if (hasAF) {
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_customer_user_id", sUid);
                eventValue.put("af_customer_username", sUsername);
                AppsFlyerLib.getInstance().trackEvent(mActivity, "af_complete_registration", eventValue);
            }
        } catch (Exception e) {
            SdkUtils.printThrowableInfo(e);
        }


        try {
            // A null or empty username falls back to the uid only after the AppsFlyer event was
            // sent: uid "1001" with name "" sends "" to AppsFlyer and "1001" to ApiUtils and
            // Constant.
            if (TextUtils.isEmpty(sUsername)) {
                sUsername = sUid;
            }
            ApiUtils.registerSuccess(sUid, sUsername);
            // Stored only if ApiUtils returns without throwing; otherwise Constant keeps the
            // previous user.
            Constant.sUid = sUid;
            Constant.sUsername = sUsername;
        } catch (Exception e) {
            SdkUtils.printThrowableInfo(e);
        }
    }

    public void loginSuccess(String sUid, String sUsername) {
        Log.d(TAG, "loginSuccess");

        try {
            if (hasAF) {
                // Login also sets the AppsFlyer customer user id, which registration does not.
                AppsFlyerLib.getInstance().setCustomerUserId(sUid);
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_customer_user_id", sUid);
                eventValue.put("af_customer_username", sUsername);
                AppsFlyerLib.getInstance().trackEvent(mActivity, "af_login", eventValue);
            }
        } catch (Exception e) {
            SdkUtils.printThrowableInfo(e);
        }
        try {
            // Same fallback as registerSuccess: an empty name becomes the uid for ApiUtils and
            // Constant only.
            if (TextUtils.isEmpty(sUsername)) {
                sUsername = sUid;
            }
            ApiUtils.loginSuccess(sUid, sUsername);
            Constant.sUid = sUid;
            Constant.sUsername = sUsername;
        } catch (Exception e) {
            SdkUtils.printThrowableInfo(e);
        }
    }

    public void updateRoleInfo(Boolean isCreateRole,
                               String roleId,
                               String roleName,
                               String roleLevel,
                               String roleServerId,
                               String roleServerName,
                               String roleBalance,
                               String roleVipLevel,
                               String rolePartyName) {
        Log.d(TAG, "updateRoleInfo");
        try {
            if (hasAF) {
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_isCreateRole", isCreateRole);
                eventValue.put("af_roleId", roleId);
                eventValue.put("af_roleName", roleName);
                eventValue.put("af_roleLevel", roleLevel);
                eventValue.put("af_roleServerId", roleServerId);
                eventValue.put("af_roleServerName", roleServerName);
                eventValue.put("af_roleBalance", roleBalance);
                eventValue.put("af_roleVipLevel", roleVipLevel);
                eventValue.put("af_rolePartyName", rolePartyName);
                AppsFlyerLib.getInstance().trackEvent(mActivity, "af_updateRoleInfo", eventValue);
            }
        } catch (Exception e) {
            SdkUtils.printThrowableInfo(e);
        }

        try {
            // The user id and name come from the last registerSuccess or loginSuccess, not from
            // the caller.
            ApiUtils.updateRoleInfo(isCreateRole,
                    roleId,
                    roleName,
                    roleLevel,
                    roleServerId,
                    roleServerName,
                    roleBalance,
                    roleVipLevel,
                    rolePartyName,
                    Constant.sUid,
                    Constant.sUsername);
        } catch (Exception e) {
            SdkUtils.printThrowableInfo(e);
        }
    }

    public void paySuccess(String sPrice,
                           String sOrderId,
                           String sPid,
                           String sPname,
                           String sCurrencyCode,
                           String sRoleId,
                           String sRoleName,
                           String sServerId,
                           String sVipLevel,
                           String sExtraInfo) {
        Log.d(TAG, "paySuccess");

        try {
            if (hasAF) {
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_order_id", sOrderId);
                // The price reaches af_revenue as the caller's string, unparsed.
                eventValue.put("af_revenue", sPrice);
                eventValue.put("af_content_type", sPname);
                eventValue.put("af_content_id", sPid);
                eventValue.put("af_currency", sCurrencyCode);
                AppsFlyerLib.getInstance().trackEvent(mActivity, "af_purchase", eventValue);
            }
        } catch (Exception e) {
            SdkUtils.printThrowableInfo(e);
        }

        try {
            // Unlike the AppsFlyer event, which carries only order and product fields, the backend
            // also gets the user from Constant, the role and server data and the extra info.
            ApiUtils.paySuccess(sPrice,
                    sOrderId,
                    sPid,
                    sPname,
                    Constant.sUid,
                    Constant.sUsername,
                    sCurrencyCode,
                    sRoleId,
                    sRoleName,
                    sServerId,
                    sVipLevel,
                    sExtraInfo);
        } catch (Exception e) {
            SdkUtils.printThrowableInfo(e);
        }
    }

    /**
     * @return 获取设备唯一id
     */
    public String getDeviceId(Context ctx) {
        // A null context or any exception from DeviceInfo yields an empty string instead of an
        // error; getDevShortId and getSerialNum follow the same pattern.
        if (ctx == null) {
            Log.e(TAG, "getDeviceId but context is null error");
            return "";
        }
        String ret = "";
        try {
            ret = DeviceInfo.getInstance(ctx).getDeviceID();
        } catch (Exception ignored) {
        }
        return ret;
    }

    public String getDeviceUniqeId(Context ctx) {
        // No null check or catch, unlike getDeviceId, so a null context or a DeviceInfo failure
        // reaches the caller; getInfo behaves the same.
        return DeviceInfo.getInstance(ctx).getDeviceUniqueId(ctx);
    }

    /**
     * @return 获取设备信息
     */
    public String getInfo(Context ctx) {
        return DeviceInfo.getInstance(ctx).getAllinfo();
    }

    /**
     * @return 获取设备短id
     */
    public String getDevShortId(Context ctx) {
        if (ctx == null) {
            Log.e(TAG, "getDevShortId but context is null error");
            return "";
        }
        String ret = "";
        try {
            ret = DeviceInfo.getInstance(ctx).getDevShortId();
        } catch (Exception ignored) {
        }
        return ret;
    }

    /**
     * @return 获取设备编号
     */
    public String getSerialNum(Context ctx) {
        if (ctx == null) {
            Log.e(TAG, "getSerialNum but context is null error");
            return "";
        }
        String ret = "";
        try {
            ret = DeviceInfo.getInstance(ctx).getSerialNum();
        } catch (Exception ignored) {
        }
        return ret;
    }
}

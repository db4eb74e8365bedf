/*
 * Stand-in for the QuickGame SDK's manager: the sign-in and billing service is not served by any
 * registry and is not rebuilt here. It answers on the main thread after each call returns, as the
 * SDK does: init succeeds, login signs in a guest of this device, pay answers unpaid unless a test
 * calls setTestPaid(true), and its float view offers logout.
 */
package com.quickgame.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

import com.quickgame.android.sdk.bean.QGOrderInfo;
import com.quickgame.android.sdk.bean.QGRoleInfo;
import com.quickgame.android.sdk.bean.QGUserData;
import com.quickgame.android.sdk.model.QGUserHolder;

import java.util.UUID;

public class QuickGameManager {
    public static final String FLOAT_VIEW_TAG = "quickgame_float";
    private static final QuickGameManager sInstance = new QuickGameManager();
    private static boolean sTestPaid = false;

    private SDKCallback mCallback;
    private boolean mShowFloatDialog;
    private QGRoleInfo mRoleInfo;

    public interface SDKCallback {
        void onInitFinished(boolean isSuccess);

        void onLoginFinished(QGUserData userData, QGUserHolder userHolder);

        void onLogout();
    }

    public interface QGPaymentCallback {
        void onPayCancel(String orderId, String extras, String payAmount);

        void onPayFailed(String orderId, String extras, String payAmount);

        void onPaySuccess(String orderId, String extras, String payAmount);
    }

    public static QuickGameManager getInstance() {
        return sInstance;
    }

    /** Only a test's own call makes pay succeed; the stand-in charges nobody. */
    public static void setTestPaid(boolean paid) {
        sTestPaid = paid;
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void init(Activity activity, String productCode, SDKCallback callback) {
        mCallback = callback;
        answer(() -> callback.onInitFinished(true));
    }

    public void setShowFloatDialog(boolean show) {
        mShowFloatDialog = show;
    }

    /** The float menu: a button on the game that signs the user out. */
    public void showFloatView(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        if (!mShowFloatDialog || content.findViewWithTag(FLOAT_VIEW_TAG) != null) {
            return;
        }
        Button logout = new Button(activity);
        logout.setText("Logout");
        logout.setTag(FLOAT_VIEW_TAG);
        logout.setOnClickListener(view -> {
            content.removeView(view);
            mCallback.onLogout();
        });
        content.addView(logout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    /** Signs in this device's guest, whose uid is made once and kept; each sign-in gets a new token. */
    public void login(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("quickgame_standin", Activity.MODE_PRIVATE);
        String uid = prefs.getString("guest_uid", null);
        if (uid == null) {
            uid = String.valueOf(100000 + (UUID.randomUUID().getLeastSignificantBits() & 0xffffff));
            prefs.edit().putString("guest_uid", uid).apply();
        }
        QGUserData user = new QGUserData(uid, UUID.randomUUID().toString().replace("-", ""));
        answer(() -> mCallback.onLoginFinished(user, new QGUserHolder(QGUserHolder.LOGIN_SUCCESS)));
    }

    public void pay(Activity activity, QGOrderInfo order, QGRoleInfo role, QGPaymentCallback callback) {
        String amount = String.valueOf(order.getAmount());
        if (sTestPaid) {
            answer(() -> callback.onPaySuccess(order.getProductOrderId(), order.getExtrasParams(), amount));
        } else {
            answer(() -> callback.onPayFailed(order.getProductOrderId(), order.getExtrasParams(), amount));
        }
    }

    public void submitRoleInfo(String uid, QGRoleInfo roleInfo) {
        mRoleInfo = roleInfo;
    }

    public QGRoleInfo getRoleInfo() {
        return mRoleInfo;
    }

    private static void answer(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

/*
 * Hosts an HTML5 game in a WebView and connects it to the QuickGame SDK for login and payment,
 * OkHttp for server calls, and AppsFlyer for analytics events. Startup runs from onCreate into
 * initView, which either fades a splash image for five seconds or calls initQuickGame at once. A
 * successful SDK init loads the game URL, and a failed one starts init again. The page calls back
 * through two JavaScript interfaces: the activity itself as "Version" and an IdleJSBridge as
 * "android". Login success is pushed into the page through window.g2b.onLoginSuccess, role data
 * from updateInfo is kept in fields that doPay later reads, and each lifecycle callback is
 * forwarded to the QuickGameManager singleton.
 */
package com.torlavio.idle;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.appsflyer.AppsFlyerLib;
import com.qk.ad.sdk.QkAdSdk;
import com.torlavio.idle.control.QuickGameControl;
import com.torlavio.idle.ui.GameWebView;
import com.torlavio.idle.utils.QuickResourceHelper;
import com.torlavio.idle.version.Global;
import com.torlavio.idle.version.QuickResManager;
import com.torlavio.idle.version.QuickVersionCompare;
import com.quickgame.android.sdk.QuickGameManager;
import com.quickgame.android.sdk.bean.QGOrderInfo;
import com.quickgame.android.sdk.bean.QGRoleInfo;
import com.quickgame.android.sdk.bean.QGUserData;
import com.quickgame.android.sdk.model.QGUserHolder;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private ImageView mSplashImg;
    private ImageView mBackgroundImg;
    private Button mLoginBtn;
    private GameWebView mWebView;
    private RelativeLayout mLoadingLayout;
    /**
     * Page loaded by showGame only after the SDK reports a successful init.
     */
    private String mGameUrl = "https://h5.idle.example/index.php/enter/play/zyhwone/1710";
    /**
     * Singleton shared by the lifecycle forwarding, the SDK callback, login, role submission and
     * payment below.
     */
    private QuickGameManager mQuickGameManager = QuickGameManager.getInstance();
    private QuickVersionCompare mVersionCompare;
    private ImageView mLoadBg = null;

    String LOG_TAG = "IdleGame";
    public boolean isIntercept = false;

    /**
     * Set only on login success and empty until then, so a getOrder request or a vip preference
     * key built before login uses an empty uid.
     */
    private String mUid = "";
    private String mRoleId = "";
    /**
     * These role fields are filled by updateInfo when the page sends "enterGame" and are read by
     * doPay to build QGRoleInfo; they stay empty strings if that message never arrives.
     */
    private String mRoleName = "";
    private String mLevel = "";
    private String mSrvid = "";
    private String mVipLevel = "";
    private String mPower = "";
    private String mCurrency = "";
    private String mSku = "";
    /**
     * One client is shared by verifyToken and getOrder, each of which makes a blocking execute
     * call on its own plain thread.
     */
    private OkHttpClient mHttpClient = new OkHttpClient();

    /**
     * Spinner shown while getOrder waits on the network; it cannot be cancelled or dismissed by
     * touch, so only getOrder's own dismiss calls close it.
     */
    private ProgressDialog mProgress = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Static reference to this activity, set before any view work, so other classes can reach
        // it.
        Global.main = this;
        QuickResManager.resPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
        mVersionCompare = new QuickVersionCompare();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // When the splash is off, initView starts SDK init right away, so it has to run after
        // setContentView has inflated the views it looks up.
        initView();

        QuickGameHelper.assistActivity(this);

        mQuickGameManager.onCreate(this);

        // Created in onCreate so that getOrder, reached later from doPay, finds it non-null.
        mProgress = new ProgressDialog(this);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);

        // Loading background that the login-success path hides.
        mLoadBg = findViewById(R.id.wing_loadbg);
    }

    protected void onStart() {
        super.onStart();
        mQuickGameManager.onStart(this);
    }

    protected void onResume() {
        super.onResume();
        // Posts a message to the first iframe in the page asking it to resume background music;
        // the '*' target origin lets any frame origin receive it.
        mWebView.loadUrl("javascript:document.getElementsByTagName('iframe')[0].contentWindow.postMessage({identify:'bg',msg:'startmusic'},'*')");
        if (mWebView != null) {
            mWebView.onResume();
            // Immersive flags are reapplied on return, since the system bars may have been shown
            // while the activity was paused.
            setSystemUiVisibility();
        }

        mQuickGameManager.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        // Mirrors onResume: asks the game frame to stop its music before the WebView is paused.
        mWebView.loadUrl("javascript:document.getElementsByTagName('iframe')[0].contentWindow.postMessage({identify:'bg',msg:'stopmusic'},'*')");
        if (mWebView != null) {
            mWebView.onPause();
        }

        mQuickGameManager.onPause(this);
    }

    protected void onStop() {
        super.onStop();
        mQuickGameManager.onStop(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        Log.e(LOG_TAG, "onDestroy");
        if (mWebView != null) {
            // Web cache is cleared before the WebView is destroyed.
            mWebView.clearWebCache();
            mWebView.destroy();
        }

        mQuickGameManager.onDestroy(this);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        mQuickGameManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        mQuickGameManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initView() {
        // Each view id is resolved by its resource name through QuickResourceHelper instead of a
        // generated R constant.
        mSplashImg = findViewById(QuickResourceHelper.getRes(this, QuickResourceHelper.ResourceType.ID, "wing_splash_img"));
        mBackgroundImg = findViewById(QuickResourceHelper.getRes(this, QuickResourceHelper.ResourceType.ID, "wing_background_img"));
        mLoginBtn = findViewById(QuickResourceHelper.getRes(this, QuickResourceHelper.ResourceType.ID, "wing_login_btn"));
        mWebView = findViewById(QuickResourceHelper.getRes(this, QuickResourceHelper.ResourceType.ID, "wing_game_web"));
        mLoadingLayout = findViewById(QuickResourceHelper.getRes(this, QuickResourceHelper.ResourceType.ID, "wing_loading_layout"));

        // The page reaches initVersionInfo through "Version" and the IdleJSBridge methods through
        // "android".
        mWebView.addJavascriptInterface(this, "Version");
        mWebView.addJavascriptInterface(new IdleJSBridge(), "android");

        View decorView = this.getWindow().getDecorView();
        decorView.setKeepScreenOn(true);
        // Immersive mode is reapplied on every global layout pass, which hides the system bars
        // again after any layout change.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                MainActivity.this.setSystemUiVisibility();
            }
        });

        // Every view starts hidden; the splash or the game view is shown later depending on the
        // branch below and the SDK init result.
        mSplashImg.setVisibility(View.GONE);
        mBackgroundImg.setVisibility(View.GONE);
        mLoginBtn.setVisibility(View.INVISIBLE);
        mWebView.setVisibility(View.INVISIBLE);
        mLoadingLayout.setVisibility(View.GONE);

        if (QuickGameControl.getInstance().isSplash()) {
            mSplashImg.setVisibility(View.VISIBLE);
            mSplashImg.setImageResource(QuickResourceHelper.getRes(this, QuickResourceHelper.ResourceType.DRAWABLE, "wing_game_splash"));

            // Fades from full opacity to 0.1 over 5000 ms; SDK init starts only in onAnimationEnd,
            // so with the splash on, startup waits five seconds.
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.1F);
            alphaAnimation.setDuration(5000L);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    log(LOG_TAG, "Animation End");
                    initQuickGame();
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
            mSplashImg.setAnimation(alphaAnimation);
        } else {
            initQuickGame();
        }
    }

    /**
     * Clears the web cache and then hides the game view and every image and button.
     */
    private void showLogout() {
        mWebView.clearWebCache();
        mWebView.setVisibility(View.GONE);
        mSplashImg.setVisibility(View.GONE);
        mBackgroundImg.setVisibility(View.GONE);
        mLoginBtn.setVisibility(View.GONE);
    }

    /**
     * runOnUiThread runs its runnable at once when called on the main thread and queues it
     * otherwise, so on the main thread the first block runs and the direct calls after it then
     * leave the web view visible and the background hidden.
     */
    private void showGame(final String gameUrl) {
        log(LOG_TAG, "Game Url : " + gameUrl);

        runOnUiThread(new Runnable() {
            public void run() {
                mBackgroundImg.setVisibility(View.VISIBLE);
                mLoginBtn.setVisibility(View.GONE);
                mSplashImg.setVisibility(View.GONE);
                mWebView.setVisibility(View.INVISIBLE);
                // The null check leaves this step out if the loading layout was not found.
                if (mLoadingLayout != null && mLoadingLayout.getVisibility() == View.VISIBLE) {
                    mLoadingLayout.setVisibility(View.GONE);
                }
            }
        });

        mWebView.setVisibility(View.VISIBLE);
        mBackgroundImg.setVisibility(View.GONE);
        mLoginBtn.setVisibility(View.GONE);
        mSplashImg.setVisibility(View.GONE);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cache is cleared just before the load so the page is fetched fresh; focus is
                // requested so the game receives input.
                mWebView.clearWebCache();
                mWebView.requestFocus();
                mWebView.setFocusable(true);
                mWebView.loadUrl(gameUrl);
            }
        });
    }

    private void initQuickGame() {
        String appId = "YOUR_QUICKGAME_PRODUCT_CODE";
        // The same id is passed to the ad SDK and to QuickGameManager, whose init reports back
        // through mSdkCallback.
        QkAdSdk.getInstance().init(this, appId);
        mQuickGameManager.init(this, appId, mSdkCallback);
    }

    private QuickGameManager.SDKCallback mSdkCallback = new QuickGameManager.SDKCallback() {
        @Override
        public void onInitFinished(boolean isSuccess) {
            // On success the floating view is enabled and the game loaded; on failure init is
            // called again at once, with no delay or retry limit, so a lasting failure keeps
            // repeating init.
            if (isSuccess) {
                mQuickGameManager.setShowFloatDialog(true);
                showGame(mGameUrl);
            } else {
                initQuickGame();
            }
        }

        @Override
        public void onLoginFinished(QGUserData userData, QGUserHolder userHolder) {
            // Only LOGIN_SUCCESS takes this path; any other state code opens the login screen
            // again, so the player cannot continue without logging in.
            if (userHolder.getStateCode() == QGUserHolder.LOGIN_SUCCESS) {
                final String uid = userData.getUid();
                final String token = userData.getToken();

                mUid = uid;

                mQuickGameManager.showFloatView(MainActivity.this);

                // The uid and token are joined into a single-quoted JavaScript call, so the page
                // receives them as (uid, 0, token).
                final String script = "javascript:window.g2b.onLoginSuccess('" + uid + "', 0, '" + token + "')";
                // evaluateJavascript has to run on the main thread; the value the script returns
                // is only logged.
                runOnUiThread(() -> mWebView.evaluateJavascript(script,
                        value -> Log.d(LOG_TAG, value)));

                runOnUiThread(() -> mLoadBg.setVisibility(View.GONE));

                // Token checking starts after the page has been told of the login, and its result
                // is only logged, so it never blocks or undoes the login.
                verifyToken(uid, token);
            } else {
                mQuickGameManager.login(MainActivity.this);
            }
        }

        @Override
        public void onLogout() {
            // Logout reloads the current page on the main thread.
            runOnUiThread(() -> mWebView.reload());
        }
    };

    /**
     * Sends uid and token as query parameters in a blocking GET on a new thread; the response body
     * is only logged and an IOException is only printed.
     */
    private void verifyToken(final String uid, final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder()
                        .url("https://qsdk.t4game.com/webapi/checkUserInfo?uid=" + uid + "&token=" + token)
                        .build();
                try (Response response = mHttpClient.newCall(request).execute()) {
                    Log.d(LOG_TAG, response.body().string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Shows the spinner, fetches an order id on a background thread, dismisses the spinner and
     * hands the id to the callback; the callback runs on that background thread, not the main
     * thread.
     */
    private void getOrder(final String uid, final String roleId, final String sku, final GetOrderCallback callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mProgress.isShowing()) {
                    mProgress.show();
                }
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                // sku here is the store product id that doPay looked up, not the price in cents.
                String url = String.format("https://cdn.idle.example/sdk/order?uid=%s&role=%s&sku=%s", uid, roleId, sku);
                Request request = new Request.Builder().url(url).build();
                // try-with-resources closes the response after the body has been read.
                try (Response response = mHttpClient.newCall(request).execute()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                        }
                    });
                    // The whole response body is used as the order id.
                    callback.onGetOrder(response.body().string());
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                        }
                    });
                    // Server unreachable: build a local order id from the current time and the uid
                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                            "yyyyMMddHHmmssSSS");
                    // The pattern produces 17 characters, so uid "123" gives a 20-character order
                    // id.
                    callback.onGetOrder(dateFormat.format(new Date()) + uid);
                }
            }
        }).start();
    }

    /**
     * Called from page script on a WebView background thread. It expects JSON with an int
     * "version" and string "mapUrl" and "callbackName"; a missing key or bad JSON is caught and
     * printed, and then mVersionCompare is not initialized.
     */
    @JavascriptInterface
    public void initVersionInfo(String json) {
        Log.e("MyTest", json);
        try {
            JSONObject versionInfo = new JSONObject(json);
            int version = versionInfo.getInt("version");
            String mapUrl = versionInfo.getString("mapUrl");
            String callbackName = versionInfo.getString("callbackName");

            mVersionCompare.initVersion(version, mapUrl, callbackName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class IdleJSBridge {
        /**
         * Accepted from the page; these methods with empty bodies record nothing.
         */
        @JavascriptInterface
        public void onGetWebContentHeight(final String header, final int height) {
        }

        @JavascriptInterface
        public void doLogin() {
            Log.d(LOG_TAG, "login");
            runOnUiThread(() -> mQuickGameManager.login(MainActivity.this));
        }

        @JavascriptInterface
        public void doPay(final String sku, final String roleId, final String roleLevel, final String roleName, final int serverId) {
            Log.d(LOG_TAG, sku + " " + roleId + " " + roleLevel + " " + roleName + " " + serverId);
            mSku = sku;
            // Price in cents -> store product id
            final Map<String, String> skuMap = new HashMap<String, String>();
            skuMap.put("99", "com.torlavio.idle.00");
            skuMap.put("199", "com.torlavio.idle.01");
            skuMap.put("499", "com.torlavio.idle.02");
            skuMap.put("699", "com.torlavio.idle.03");
            skuMap.put("899", "com.torlavio.idle.04");
            skuMap.put("999", "com.torlavio.idle.05");
            skuMap.put("1299", "com.torlavio.idle.06");
            skuMap.put("1499", "com.torlavio.idle.07");
            skuMap.put("1999", "com.torlavio.idle.08");
            skuMap.put("2999", "com.torlavio.idle.09");
            skuMap.put("4999", "com.torlavio.idle.10");
            skuMap.put("5999", "com.torlavio.idle.11");
            skuMap.put("6999", "com.torlavio.idle.12");
            skuMap.put("9999", "com.torlavio.idle.13");

            // Base64.DEFAULT appends a trailing newline, so the encoded role name and therefore
            // extras end with one.
            String extra = Base64.encodeToString(roleName.getBytes(), Base64.DEFAULT);
            // Produces "productId_roleId_roleLevel_base64Name", for example
            // "com.torlavio.idle.02_r1_10_" followed by the encoded name.
            final String extras = String.format("%s_%s_%s_%s", skuMap.get(sku), roleId, roleLevel, extra);
            final Double money = Double.parseDouble(sku) / 100;
            // The order request uses the uid from login and the roleId argument, while the
            // QGRoleInfo below is built from the fields set by updateInfo.
            getOrder(mUid, roleId, skuMap.get(sku), new GetOrderCallback() {
                @Override
                public void onGetOrder(final String orderId) {
                    // The order callback arrives on a worker thread, so building the order and
                    // calling pay are moved to the main thread.
                    runOnUiThread(() -> {
                            QGOrderInfo orderInfo = new QGOrderInfo();
                            orderInfo.setOrderSubject("钻石");
                            orderInfo.setProductOrderId(orderId);
                            orderInfo.setExtrasParams(extras);
                            orderInfo.setGoodsId(skuMap.get(sku));
                            orderInfo.setAmount(money);
                            orderInfo.setSuggestCurrency("USD");
                            orderInfo.setCallbackURL("http://cdn.idle.example/sdk/notify");

                            QGRoleInfo roleInfo = new QGRoleInfo();
                            // The role info comes from the last "enterGame" update, with srvid
                            // given as the server name.
                            roleInfo.setRoleId(mRoleId);
                            roleInfo.setRoleName(mRoleName);
                            roleInfo.setRoleLevel(mLevel);
                            roleInfo.setServerName(mSrvid);
                            roleInfo.setVipLevel(mVipLevel);

                            mQuickGameManager.pay(MainActivity.this, orderInfo, roleInfo, new QuickGameManager.QGPaymentCallback() {
                                @Override
                                public void onPayCancel(String orderId, String extras, String payAmount) {
                                    Log.e(LOG_TAG, orderId + " " + extras + " " + payAmount);
                                }

                                @Override
                                public void onPayFailed(String orderId, String extras, String payAmount) {
                                    Log.e(LOG_TAG, orderId + " " + extras + " " + payAmount);
                                }

                                @Override
                                public void onPaySuccess(String orderId, String extras, String payAmount) {
                                    Log.d(LOG_TAG, orderId + " " + extras + " " + payAmount);

                                    // Price "99" becomes "af_pay_099"; any other price is used as
                                    // it is, so "1999" gives "af_pay_1999".
                                    String eventName = "af_pay_" + (sku.equals("99") ? "099" : sku);
                                    AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), eventName, null);

                                    // A first-purchase flag is kept per roleId in the "first"
                                    // preferences; commit writes it at once, so the gift event
                                    // fires only once per role on this install.
                                    SharedPreferences sp = getSharedPreferences("first", MODE_PRIVATE);
                                    boolean isFirst = sp.getBoolean(roleId, false);
                                    if (!isFirst) {
                                        SharedPreferences.Editor editor = sp.edit();
                                        editor.putBoolean(roleId, true);
                                        editor.commit();

                                        Map<String, Object> eventValue = new HashMap<String, Object>();
                                        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_1stpaygift_get", eventValue);
                                    }

                                    // Each call records one event, so each successful payment
                                    // records this event twice.
                                    AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_purchasex2", null);
                                    AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_purchasex2", null);
                                }
                            });
                        }
                    );
                }
            });
        }

        @JavascriptInterface
        public void updateInfo(final String type, String body) {
            // Only "enterGame" is handled; any other type is ignored.
            if (type.equals("enterGame")) {
                try {
                    // getString throws when a key is missing; fields already assigned keep their
                    // new values and the later ones keep their old values, and the role is not
                    // submitted.
                    JSONObject roleJson = new JSONObject(body);
                    mRoleId = roleJson.getString("roleId");
                    mRoleName = roleJson.getString("roleName");
                    mLevel =  roleJson.getString("level");
                    mSrvid = roleJson.getString("srvid");
                    // The page must send the vip level under the key "vipLivel" spelled this way.
                    mVipLevel =  roleJson.getString("vipLivel");
                    mPower =  roleJson.getString("power");
                    mCurrency =  roleJson.getString("currency");

                    QGRoleInfo roleInfo = new QGRoleInfo();
                    roleInfo.setRoleId(mRoleId);
                    roleInfo.setRoleName(mRoleName);
                    roleInfo.setRoleLevel(mLevel);
                    roleInfo.setServerName(mSrvid);
                    roleInfo.setVipLevel(mVipLevel);
                    mQuickGameManager.submitRoleInfo(mRoleId, roleInfo);

                    // The key is the uid followed by the vip level, so uid "123" at level "5"
                    // gives "1235"; "af_vip_5" fires once per such key on this install.
                    SharedPreferences shared = getSharedPreferences("vip", MODE_PRIVATE);
                    boolean isVip = shared.getBoolean(mUid + mVipLevel, false);
                    if (!isVip) {
                        SharedPreferences.Editor editor = shared.edit();
                        editor.putBoolean(mUid + mVipLevel, true);
                        editor.commit();

                        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_vip_" + mVipLevel, new HashMap<String, Object>());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Accepted from the page; these methods with empty bodies record nothing.
         */
        @JavascriptInterface
        public void event_login() {}

        @JavascriptInterface
        public void event_complete_registration() {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // The role id sent is "12_" followed by a random double in [0, 100), so it differs on
            // each call.
            eventValue.put("af_role_id", "12_" + Math.random() * 100);
            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_create_role", eventValue);
        }

        @JavascriptInterface
        public void event_level_achieved(int level) {}

        @JavascriptInterface
        public void event_achievement_unlocked() {}

        @JavascriptInterface
        public void event_tutorial_completion() {
            // Recorded with no event values.
            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_tutorial_completion", null);
        }

        /**
         * Accepted from the page; these methods with empty bodies record nothing.
         */
        @JavascriptInterface
        public void event_start_trial(String expStartDate, String expEndDate) {}

        @JavascriptInterface
        public void event_add_payment_info() {}

        @JavascriptInterface
        public void event_add_to_cart(String sku, String category, String orderId, String currency) {}

        @JavascriptInterface
        public void event_add_to_wishlist(String sku, String category, String orderId, String currency) {}

        @JavascriptInterface
        public void event_custome(String customKey, String customValue) {}


        @JavascriptInterface
        public void event_purchase(String revenue,String category,String orderId,String currency) {}
    }

    /**
     * Receives either the server response body or the locally built fallback id, always on
     * getOrder's background thread.
     */
    public interface GetOrderCallback {
        void onGetOrder(String orderId);
    }

    /**
     * The log helpers post to the main thread and always log under LOG_TAG; the tag argument only
     * appears inside the message text.
     */
    public void log(String tag,final Object msg){
        runOnUiThread(new Runnable() {
            public void run() {
                Log.i(LOG_TAG, "Tag:"+tag+"\nMessage:"+msg);
            }
        });
    }

    public void warn(String tag,final String msg){
        runOnUiThread(new Runnable() {
            public void run() {
                Log.w(LOG_TAG, "Tag:"+tag+"\nMessage:"+msg);
            }
        });
    }


    public void error(final Throwable ex, String tag ){
        runOnUiThread(new Runnable() {
            public void run() {
                Log.e(LOG_TAG,"Tag:"+tag+"\nMessage:"+ex);
            }
        });
    }

    /**
     * API levels 12 through 18 get a single raw flag value; every other level gets sticky
     * immersive fullscreen with the navigation bar hidden.
     */
    private void setSystemUiVisibility() {
        View decorView = getWindow().getDecorView();

        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)) {
            decorView.setSystemUiVisibility(8);
        } else {
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
}

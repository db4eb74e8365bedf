/* Stand-in for the QuickGame SDK's signed-in user (see QuickGameManager). */
package com.quickgame.android.sdk.bean;

public class QGUserData {
    private final String mUid;
    private final String mToken;

    public QGUserData(String uid, String token) {
        mUid = uid;
        mToken = token;
    }

    public String getUid() {
        return mUid;
    }

    public String getToken() {
        return mToken;
    }
}

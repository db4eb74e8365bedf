/* Stand-in for the QuickGame SDK's signed-in user (see QuickGameManager). */
package com.quickgame.android.sdk.bean;

public class QGUserData {
    private final String mUid;
    private final String mDisplayUid;
    private final String mToken;
    private final String mOpenType;
    private final boolean mGuest;

    public QGUserData(String uid, String displayUid, String token, String openType, boolean guest) {
        mUid = uid;
        mDisplayUid = displayUid;
        mToken = token;
        mOpenType = openType;
        mGuest = guest;
    }

    public String getUid() {
        return mUid;
    }

    public String getdisplayUid() {
        return mDisplayUid;
    }

    public String getToken() {
        return mToken;
    }

    public String getOpenType() {
        return mOpenType;
    }

    public boolean isGuest() {
        return mGuest;
    }
}

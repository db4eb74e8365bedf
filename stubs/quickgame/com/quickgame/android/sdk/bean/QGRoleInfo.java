/* Stand-in for the QuickGame SDK's role (see QuickGameManager). */
package com.quickgame.android.sdk.bean;

public class QGRoleInfo {
    private String mRoleId;
    private String mRoleName;
    private String mRoleLevel;
    private String mServerName;
    private String mVipLevel;

    public void setRoleId(String roleId) {
        mRoleId = roleId;
    }

    public String getRoleId() {
        return mRoleId;
    }

    public void setRoleName(String roleName) {
        mRoleName = roleName;
    }

    public String getRoleName() {
        return mRoleName;
    }

    public void setRoleLevel(String roleLevel) {
        mRoleLevel = roleLevel;
    }

    public void setServerName(String serverName) {
        mServerName = serverName;
    }

    public void setVipLevel(String vipLevel) {
        mVipLevel = vipLevel;
    }
}

/*
 * Holds one user's values with plain getters and setters and no validation. ServerListManager
 * reads isWhiteIP to decide whether servers of type 0 are filtered out for this user.
 */
package com.galvafen.sdk.entity;

public class GalvaFenUserModel extends BaseEntity {

    /**
     * An int, unlike the boolean isWhiteIP flag below.
     */
    private int isFcmWhiteList;
    private long registerTime;
    private String sdkUserID;
    private String userExt;
    private boolean isWhiteIP;

    public int getIsFcmWhiteList() {
        return isFcmWhiteList;
    }

    public long getRegisterTime() {
        return registerTime;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public String getUserExt() {
        return userExt;
    }

    public boolean isWhiteIP() {
        return isWhiteIP;
    }

    public void setIsFcmWhiteList(int isFcmWhiteList) {
        this.isFcmWhiteList = isFcmWhiteList;
    }

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }

    public void setSdkUserID(String sdkUserID) {
        this.sdkUserID = sdkUserID;
    }

    public void setUserExt(String userExt) {
        this.userExt = userExt;
    }

    /**
     * The setter is named setWhiteIP while the getter is isWhiteIP; both act on the isWhiteIP
     * field.
     */
    public void setWhiteIP(boolean whiteIP) {
        isWhiteIP = whiteIP;
    }
}

/*
 * Holds the string keys for stored account, token and consent values, and the integer request
 * codes that tell apart the search-location, add-friend and locate-friend flows.
 */
package com.sydanix.location.constant;

public class Constant {
    /**
     * 账号
     */
    public static final String AccountKey = "account";
    /**
     * AccessToken
     */
    public static final String AccessTokenKey = "accessToken";
    /**
     * xAccessToken
     */
    public static final String xAccessTokenKey = "xAccessToken";

    /**
     * 是否已经显示过权限提示 key
     */
    public static final String IsDialogKey = "isDialog";

    /**
     * 是否已经同意上传位置信息 key
     */
    public static final String AgreeKey = "agree";
    /**
     * 选择上传信息的开关状态
     */
    public static final String UploadKey = "upload";

    /**
     * Key for whether the tip has been read.
     */
    public static final String ReadTipKey = "readTip";
    public static final String IsAddFriendDialogKey = "isAddFriendDialog";

    /**
     * Distinct values, so a result handler can tell the three flows apart.
     */
    public static final int searchLocationCode = 1;//搜索地址
    public static final int addFriendCode = 2;//添加好友
    public static final int locateFriendCode = 3;//定位好友

}

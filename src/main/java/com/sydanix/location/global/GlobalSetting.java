/*
 * Keeps app-wide state in one lazily created object: session tokens, user phone, consent and
 * prompt flags, server init data, last location and the selected friend. Call init() before
 * reading; until then every field holds its Java default. Setters for tokens, upload, agreement,
 * dialog, home-tip and add-friend-dialog values also pass the value to AppConfig, and init() reads
 * those same values back from AppConfig. All other fields live only in this object. The initData
 * helpers turn a missing init response into false or an empty string.
 */
package com.sydanix.location.global;

import android.app.Activity;

import com.baidu.location.BDLocation;
import com.sydanix.location.application.AppConfig;
import com.sydanix.location.model.FriendListModel;
import com.sydanix.location.model.SubscribeLocationModel;
import com.sydanix.location.model.SysInitModel;

public class GlobalSetting {
    /**
     * This field and initMapStatus are never loaded by init(), so they start as false in the
     * instance.
     */
    private boolean locationFriend = false;
    private boolean initMapStatus = false;
    private boolean readHomeTip = false;
    private boolean isDialog = false;
    private boolean isAddFriendDialog = false;
    private Activity currentActivity;
    private boolean hasPermission;
    private SysInitModel.InitData initData;
    private boolean agreeProtocol;
    private String userPhone;
    private BDLocation location;
    private String accessToken;
    private String xAccessToken;
    private boolean uploadLocation;
    private boolean isStartLocation;
    private boolean jumpingLogin;
    private FriendListModel.FriendData.Item friendModel;
    /**
     * Rereads eight values from AppConfig and replaces whatever is cached. A later call also
     * replaces a phone set through setUserPhone with AppConfig.getUser().
     */
    public void init(){
        uploadLocation = AppConfig.isUploadLocation();
        accessToken = AppConfig.getAccessToken();
        xAccessToken = AppConfig.getXAccessToken();
        userPhone = AppConfig.getUser();
        agreeProtocol = AppConfig.getAgreeStatus();
        readHomeTip = AppConfig.getReadHomeTip();
        isDialog = AppConfig.getIsDialog();
        isAddFriendDialog = AppConfig.getIsAddFriendDialog();
    }
    /**
     * Private, so getInstance() is the only way to reach the object.
     */
    private GlobalSetting() { }

    public static GlobalSetting getInstance(){
        // The holder class is initialized on the first call, so the instance is built lazily and
        // only once, per JVM class-initialization rules.
        return GlobalSetting.GlobalSettingInstance.instance;
    }

    public FriendListModel.FriendData.Item getFriendModel() {
        return friendModel;
    }

    public void setFriendModel(FriendListModel.FriendData.Item friendModel) {
        this.friendModel = friendModel;
    }
    /**
     * Merges a location message into the current friend model, creating an Item if none is set.
     * The existing object is changed in place, so holders of getFriendModel() see the update, and
     * Item fields not set here keep earlier values. data must not be null.
     */
    public void setFriendModelData(SubscribeLocationModel.LocationData data){
        if(friendModel == null){
            friendModel = new FriendListModel.FriendData.Item();
        }
        friendModel.setUpdateTime(data.getTime());
        friendModel.setAddress(data.getAddress());
        // Forced to true whatever the item held before.
        friendModel.setAllowViewLocation(true);
        friendModel.setFriendId(data.getFriendId());
        friendModel.setMark(data.getMark());
        friendModel.setPhone(data.getPhone());
    }
    public boolean isJumpingLogin() {
        return jumpingLogin;
    }

    public void setJumpingLogin(boolean jumpingLogin) {
        this.jumpingLogin = jumpingLogin;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public boolean isHasPermission() {
        return hasPermission;
    }

    public void setHasPermission(boolean hasPermission) {
        this.hasPermission = hasPermission;
    }

    public void setInitData(SysInitModel.InitData data){
        this.initData = data;
    }

    public SysInitModel.InitData getInitData(){
        return this.initData;
    }
    public boolean isAgree(){
        return agreeProtocol;
    }

    /**
     * Updates the cached flag, then hands it to AppConfig, whose getAgreeStatus() is what init()
     * reads.
     */
    public void setAgreeProtocol(boolean status){
        agreeProtocol = status;
        AppConfig.setAgreeStatus(status);
    }

    public boolean getDialogStatus(){
        return isDialog;
    }

    public void setDialogStatus(boolean status){
        isDialog = status;
        AppConfig.setIsDialog(status);
    }
    public void setHomeStatus(boolean status){
        readHomeTip = status;
        AppConfig.setReadHomeTip(status);
    }
    public boolean getHomeStatus(){
        return readHomeTip;
    }

    public void setAddFriendDialogStatus(boolean status){
        this.isAddFriendDialog = status;
        AppConfig.setIsAddFriendDialog(status);
    }
    public boolean getAddFriendDialogStatus(){
        return isAddFriendDialog;
    }

    /**
     * Each initData helper returns false or "" while no init data is stored, for example before
     * setInitData runs or after it receives null. Otherwise it returns the matching InitData
     * accessor's value.
     */
    public boolean isNeedSmsCode(){
        if(initData == null) return false;
        return initData.isNeetSmsCode();
    }

    public String getHomeTips(){
        if(initData == null) return "";
        return initData.getHomeTips();
    }

    public boolean isShowHomeTips(){
        if(initData == null) return false;
        return initData.isHomeTips();
    }

    public String getFindTips(){
        if(initData == null) return "";
        return initData.getFindTips();
    }

    public boolean isShowFindTips(){
        if(initData == null) return false;
        return initData.isFindTips();
    }
    public String getUserPhone() {
        return userPhone;
    }

    /**
     * Unlike the token setters, this does not pass the value to AppConfig.
     */
    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public BDLocation getLocation() {
        return location;
    }

    public void setLocation(BDLocation location) {
        this.location = location;
    }

    public void setInitMapStatus(boolean status){
        initMapStatus = status;
    }
    public boolean getInitMapStatus(){
        return initMapStatus;
    }

    public boolean isLocationFriend() {
        return locationFriend;
    }

    public void setLocationFriend(boolean locationFriend) {
        this.locationFriend = locationFriend;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Replaces the token in memory and passes the same reference to AppConfig, including null.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        AppConfig.saveAccessToken(this.accessToken);
    }

    public String getxAccessToken() {
        return xAccessToken;
    }

    public void setxAccessToken(String xAccessToken) {
        this.xAccessToken = xAccessToken;
        AppConfig.saveXAccessToken(this.xAccessToken);
    }

    public boolean isUploadLocation() {
        return uploadLocation;
    }

    public void setUploadLocation(boolean uploadLocation) {
        this.uploadLocation = uploadLocation;
        AppConfig.setUploadLocation(uploadLocation);
    }

    public boolean isStartLocation() {
        return isStartLocation;
    }

    public void setStartLocation(boolean startLocation) {
        this.isStartLocation = startLocation;
    }

    /**
     * Holder class whose static initializer creates the single GlobalSetting.
     */
    private static class GlobalSettingInstance{
        private static final GlobalSetting instance = new GlobalSetting();
    }
}

/*
 * Shows a map screen that centres on the user's own location or on a friend's location, and lets
 * the user search for a friend by phone number. initViews and initMap prepare the panels and the
 * map, and the map-loaded callback then centres on the stored own location through
 * locationCurrent. A search walks through friend lookup, then either subscribing to the friend's
 * location, asking for view permission, or adding a friend, with each request sent to the server.
 * Shared state lives in the GlobalSetting singleton, mainly the permission, the flag for viewing a
 * friend, the stored location and the friend data. A successful subscription is posted on
 * EventBus, and friend coordinates come back in through onHandleFriendLocation.
 */
package com.sydanix.location.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.sydanix.location.R;
import com.sydanix.location.activity.AddFriendActivity;
import com.sydanix.location.activity.AppicpActivity;
import com.sydanix.location.activity.ProductListActivity;
import com.sydanix.location.application.MyApplication;
import com.sydanix.location.base.BaseActivity;
import com.sydanix.location.base.BaseFragment;
import com.sydanix.location.constant.Constant;
import com.sydanix.location.global.GlobalSetting;
import com.sydanix.location.model.ApplyViewLocationModel;
import com.sydanix.location.model.FriendListModel;
import com.sydanix.location.model.FriendSearchModel;
import com.sydanix.location.model.SubscribeLocationModel;
import com.sydanix.location.network.ApiClient;
import com.sydanix.location.subcriber.MySubcriber;
import com.sydanix.location.utils.ActivityUtils;
import com.sydanix.location.utils.NettyUtils;
import com.sydanix.location.utils.StringUtils;
import com.sydanix.location.utils.ToastUtils;
import com.sydanix.location.view.CommDialog;
import com.sydanix.location.view.InputDialog;
import com.sydanix.location.view.LoadingDialog;
import com.sydanix.location.view.SearchDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Both locationCurrent and onHandleFriendLocation remove the previous marker before adding a new
 * one, so these methods keep at most one marker on the map. setLocatedListener must be called
 * before the map finishes loading, because locationCurrent calls the listener without a null
 * check.
 */
public class LocationFragment extends BaseFragment {

    @BindView(R.id.map_vew)
    MapView mMapView;
    @BindView(R.id.tv_me_location)
    TextView tvMeLocation;
    @BindView(R.id.tv_me_longitude)
    TextView tvlongitude;
    @BindView(R.id.tv_me_latitude)
    TextView tvlatitude;
    @BindView(R.id.tv_update_time)
    TextView tvUpdateTime;
    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.tv_mobile)
    TextView tvMobile;
    @BindView(R.id.tv_mark)
    TextView tvMark;
    @BindView(R.id.my_mobile)
    TextView myMobile;  //我自己的手机号码

    @BindView(R.id.lay_info)
    View layinf;

    @BindView(R.id.lay_friend_info)
    LinearLayout layFriendInfo;
    @BindView(R.id.lay_my_info)
    LinearLayout laymyInfo;
    @BindView(R.id.lay_search)
    LinearLayout laySearch;
    @BindView(R.id.lay_location)
    CardView laylocation;
    @BindView(R.id.lay_enable)
    LinearLayout layenable;
    @BindView(R.id.tv_account)
    TextView tvAccount;
    @BindView(R.id.lay_app_number)
    TextView appnumber;
    @BindView(R.id.lay_copyright)
    LinearLayout laycopyright;
    /**
     * Icon used both for the own-location layer and for every marker this class adds.
     */
    private BitmapDescriptor mCurrentMarker;
    private BaiduMap mBaiduMap = null;
    /**
     * Created in initMap with zoom 18, and shared by later calls. Each call that uses it
     * overwrites its target, so the zoom persists while the centre moves.
     */
    private MapStatus.Builder builder;
    /**
     * Kept in a field so that its own button callbacks can dismiss it.
     */
    private CommDialog dialog;
    private CommDialog applyDialog;
    private InputDialog inputDialog;
    /**
     * The only marker this class keeps on the map. It is null until the first position is shown.
     */
    private Marker marker;
    /**
     * Holds the last number sent to the friend search, so the add-friend screen can open with it
     * after the server answers.
     */
    private String searchPhone;
    private locatedListener listener;
    private IWXAPI api;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The prefix "APP备案号：" is 7 characters long, so the clickable span starts exactly at the
        // number. The span ends at index 26, so app_number must be at least 19 characters long, or
        // setSpan throws.
        String mianBei = "APP备案号：" + getString(R.string.app_number);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(mianBei);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            // Tapping the number copies it to the clipboard, shows a toast and then opens
            // AppicpActivity.
            @Override
            public void onClick(View widget) {
                copyToClipboard(getContext(), getString(R.string.app_number));
                ToastUtils.showToast("复制成功");
                ActivityUtils.startActivity(getActivity(), AppicpActivity.class, R.anim.ani_up_in);
            }
        }, 7, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not send taps to the ClickableSpan.
        appnumber.setMovementMethod(LinkMovementMethod.getInstance());
        appnumber.setText(spannableStringBuilder);
        // initViews runs before initMap because initMap's first step fills text views whose panels
        // initViews has already shown or hidden.
        initViews();
        initMap();
        // The info panel is hidden while the phone field has focus and shown again when focus
        // leaves. onClick and onResume clear the focus to bring the panel back.
        etMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    layinf.setVisibility(View.GONE);
                } else {
                    layinf.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Puts the given text on the system clipboard as plain text labelled "text", replacing
     * whatever the clipboard held.
     */
    public static void copyToClipboard(Context mContext, String content) {
        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", content);
        cmb.setPrimaryClip(clip);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_location;
    }

    /**
     * Picks which panels are visible from three GlobalSetting flags. Example: with the SMS code
     * needed, permission held and home tips on, the enable panel and the map are hidden, the
     * search bar is hidden and the location card is shown. Without the SMS code, the map is always
     * visible, the card is always hidden, and only the search bar follows the tips flag.
     */
    public void initViews() {
        if (GlobalSetting.getInstance().isNeedSmsCode()) {
            if (GlobalSetting.getInstance().isHasPermission()) {
                layenable.setVisibility(View.GONE);
            } else {
                layenable.setVisibility(View.VISIBLE);
            }
            if (GlobalSetting.getInstance().isShowHomeTips()) {
                mMapView.setVisibility(View.GONE);
                laySearch.setVisibility(View.GONE);
                laylocation.setVisibility(View.VISIBLE);
            } else {
                mMapView.setVisibility(View.VISIBLE);
                laySearch.setVisibility(View.VISIBLE);
                laylocation.setVisibility(View.GONE);
            }
        } else {
            layenable.setVisibility(View.GONE);
            if (GlobalSetting.getInstance().isShowHomeTips()) {
                laySearch.setVisibility(View.GONE);
            } else {
                laySearch.setVisibility(View.VISIBLE);
            }
            mMapView.setVisibility(View.VISIBLE);
            laylocation.setVisibility(View.GONE);
        }
    }

    public void initMap() {
        // Fills the info panel with zero coordinates, an empty address and the current time before
        // any real fix arrives, so the panel never shows stale layout text.
        setLocationMessage(0, 0, "", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), false);
        // hide the map logo / zoom controls child
        View child = mMapView.getChildAt(1);
        if (child instanceof ImageView || child instanceof ZoomControls) {
            child.setVisibility(View.INVISIBLE);
        }
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        mCurrentMarker = BitmapDescriptorFactory.fromResource(R.mipmap.nomal_marker);
        // Zoom 18 is stored in the shared builder and applied now, so later target-only updates
        // keep this zoom level.
        builder = new MapStatus.Builder();
        builder.zoom(18.0f);
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(builder.build());
        mBaiduMap.setMapStatus(mapStatusUpdate);
        mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(mCurrentMode, false, mCurrentMarker));
        // The first centring waits until the map has loaded. A null third argument is passed
        // because locationCurrent does not use it.
        mBaiduMap.setOnMapLoadedCallback(() -> locationCurrent(GlobalSetting.getInstance().getLocation(), builder, null));
    }

    /**
     * Centres the map on the given own location and places a fresh marker there. With a builder
     * the update carries the builder's zoom; with null it only moves the centre and keeps the
     * current zoom.
     */
    public void locationCurrent(BDLocation location, MapStatus.Builder builder, String accout) {
        // While a friend's location is being viewed, own-location updates are ignored, so the
        // friend's marker stays. unSubscribeLocation clears this flag before calling here.
        if (GlobalSetting.getInstance().isLocationFriend()) {
            return;
        }
        // No fix is stored yet, so the map and panel stay unchanged.
        if (location == null) {
            return;
        }
        if (marker != null) {
            marker.remove();
        }
        //新建地理位置的经纬度
        MapStatusUpdate mapStatusUpdate;
        LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
        if (builder == null) {
            mapStatusUpdate = MapStatusUpdateFactory.newLatLng(point);
        } else {
            builder.target(point);
            mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(builder.build());
        }
        // Turns the own-location layer back on; onHandleFriendLocation turns it off while a friend
        // is shown.
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.animateMapStatus(mapStatusUpdate);
        // 在此处加一个Marker
        MarkerOptions m_markerOption = new MarkerOptions().position(point).icon(mCurrentMarker);
        m_markerOption.anchor(0.5f, 0.5f);
        marker = (Marker) mBaiduMap.addOverlay(m_markerOption);
        // Sets the centre at once, after starting the animated update.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
        listener.location(location.getAddrStr(), location.getTime());
        // The panel shows the time of this call rather than the fix time; the fix time goes only
        // to the listener.
        setLocationMessage(location.getLatitude(), location.getLongitude(), location.getAddrStr(),
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), false);
    }

    /**
     * Writes the coordinates, address, formatted time and the user's own phone into the info
     * panel. isFriend decides which of the two info panels is visible, and exactly one is shown.
     */
    private void setLocationMessage(double lat, double lon, String addr, String time, boolean isFriend) {
        tvMeLocation.setText(addr);
        tvlongitude.setText(Double.toString(lon));
        tvlatitude.setText(Double.toString(lat));
        tvUpdateTime.setText(String.format(getString(R.string.update_time), time));
        myMobile.setText(GlobalSetting.getInstance().getUserPhone());
        laymyInfo.setVisibility(isFriend ? View.GONE : View.VISIBLE);
        layFriendInfo.setVisibility(isFriend ? View.VISIBLE : View.GONE);
    }

    public void setLocation() {
        mMapView.setVisibility(View.VISIBLE);
        if (GlobalSetting.getInstance().isNeedSmsCode()) {
            laycopyright.setVisibility(View.VISIBLE);
        }
        initViews();
    }

    /**
     * Search and the locate icon clear focus from the phone field first, which brings the info
     * panel back. The OK button only reports whether permission is already granted.
     */
    @OnClick({R.id.btn_search, R.id.btn_ok, R.id.img_location})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_search:
                etMobile.clearFocus();
                if (GlobalSetting.getInstance().isHasPermission()) {
                    searchLocation();
                } else {
                    showNoPermissionDialog();
                }
                break;
            case R.id.btn_ok:
                if (GlobalSetting.getInstance().isHasPermission()) {
                    ToastUtils.showToast("定位功能已开启");
                } else {
                    showNoPermissionDialog();
                }
                break;
            case R.id.img_location:
                etMobile.clearFocus();
                handleLocation();
                break;
        }
    }

    /**
     * Without permission the dialog is shown. With permission, the locate action either ends the
     * friend subscription, which then recentres on the user, or directly recentres on the stored
     * own location.
     */
    private void handleLocation() {
        if (GlobalSetting.getInstance().isHasPermission()) {
            if (GlobalSetting.getInstance().isLocationFriend()) {
                unSubscribeLocation();
            } else {
                locationCurrent(GlobalSetting.getInstance().getLocation(), builder, GlobalSetting.getInstance().getUserPhone());
            }
        } else {
            showNoPermissionDialog();
        }
    }


    /**
     * Positive asks the hosting activity for permission, so the host must be a BaseActivity or the
     * cast fails. Negative still connects the Netty client, with null passed in, before closing.
     */
    public void showNoPermissionDialog() {
        dialog = new CommDialog(getContext())
                .withTitle(getString(R.string.NoPermission_title))
                .withContent(getString(R.string.no_permission_tip))
                .withPositionText(getString(R.string.request_permission))
                .withNegativeText(getString(R.string.cancel))
                .setOnClickBottomListener(new CommDialog.OnClickBottomListener() {
                    @Override
                    public void onConfigClick() {
                        ((BaseActivity) getActivity()).checkPermission();
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick() {
                        NettyUtils.connectNettyClient(null);
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * 取消查看好友位置
     */
    private void unSubscribeLocation() {
        JSONObject object = new JSONObject();
        try {
            object.put("friendId", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reuses the subscribe endpoint with an empty friendId. On success the friend flag is
        // cleared first, because locationCurrent returns early while it is set.
        ApiClient.getApi().subscribeLocation(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<SubscribeLocationModel>() {
                    @Override
                    protected void MyCallBack(SubscribeLocationModel response) {
                        if (response.isSucceeded()) {
                            GlobalSetting.getInstance().setLocationFriend(false);
                            locationCurrent(GlobalSetting.getInstance().getLocation(), builder, getString(R.string.myself));
                        } else {
                            ToastUtils.showErrorToast(response.getStatusCode(), response.getErrors());
                        }
                    }

                    // Request errors are ignored here, so the friend flag stays set and the map
                    // does not move.
                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });
    }


    /**
     * Validates the typed number, treats the user's own number as a locate request, and otherwise
     * asks the server for the friend. Results go to handleFriendSearch. While the request runs, a
     * LoadingDialog is passed to the subscriber.
     */
    public void searchLocation() {
        String mobile = etMobile.getText().toString().trim();
        if (!StringUtils.regexPhone(mobile)) {
            ToastUtils.showToast(getString(R.string.error_phone_tip));
            return;
        }
        // Searching one's own number skips the network and behaves like the locate icon.
        if (mobile.equals(GlobalSetting.getInstance().getUserPhone())) {
            handleLocation();
            return;
        }
        searchPhone = mobile;
        JSONObject object = new JSONObject();
        try {
            object.put("phone", searchPhone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApi().searchFriend(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<FriendSearchModel>(new LoadingDialog(getActivity(), R.style.CustomDialog)) {
                    @Override
                    protected void MyCallBack(FriendSearchModel response) {
                        if (response.isSucceeded()) {
                            handleFriendSearch(response);
                        } else {
                            // Failure handling goes by status 500 first, then by an exact match on
                            // the server's error text. That match opens a dialog whose agree
                            // button shares an invitation to a WeChat chat. Any other error text
                            // is shown as is.
                            if (response.getStatusCode() == 500) {
                                ToastUtils.showToast("系统繁忙");
                            } else if (response.getErrors().equals("对方未安装注册该软件")) {
                                new SearchDialog(getContext())
                                        .setClickListener(new SearchDialog.OnTextClickListener() {
                                            @Override
                                            public void onCancelClick() {

                                            }

                                            @Override
                                            public void onAgreeClick() {
                                                doWXshare(false);
                                            }

                                            @Override
                                            public void onAgreementClick() {

                                            }

                                            @Override
                                            public void onPrivacyClick() {

                                            }
                                        })
                                        .show();
                            } else {
                                ToastUtils.showToast(response.getErrors());
                            }
                        }
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });

    }

    /**
     * Decision tree on the search result. Without auth, the product list opens for a result. With
     * auth but not a friend, an add-friend prompt appears. With a friend but no view permission,
     * an apply prompt appears. With a friend and permission, the subscription starts.
     */
    private void handleFriendSearch(FriendSearchModel model) {
        if (model.getData().isAuth()) {
            if (model.getData().isFriend()) {
                if (model.getData().isViewLocationAuth()) {
                    subscribeLocation(model.getData().getFriendId());
                } else {
                    showApplyLocationDialog(model.getData().getFriendId());
                }
            } else {
                new CommDialog(getActivity())
                        .withTitle(getString(R.string.tip_title))
                        .withContent(getString(R.string.no_your_friend))
                        .withPositionText(getString(R.string.add_friend))
                        .setOnClickBottomListener(new CommDialog.OnClickBottomListener() {
                            @Override
                            public void onConfigClick() {
                                // Passes the stored searchPhone as the "phone" extra, so the
                                // add-friend screen receives the number that was searched.
                                ActivityUtils.startActivity(getActivity(), AddFriendActivity.class, false, new HashMap<String, Object>() {{
                                    put("phone", searchPhone);
                                }}, R.anim.ani_right_in);
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        }).show();
            }
        } else {
            // Started with Constant.searchLocationCode, so the host can tell this launch apart
            // when the result returns.
            ActivityUtils.startActivity(getActivity(), ProductListActivity.class, Constant.searchLocationCode, R.anim.ani_up_in);
        }
    }

    /**
     * Asks whether to request permission to view the friend's location. Yes sends the request, and
     * both buttons close the dialog through the applyDialog field.
     */
    private void showApplyLocationDialog(String friendId) {
        applyDialog = new CommDialog(getActivity())
                .withTitle(getString(R.string.tip_title))
                .withContent(getString(R.string.apply_location_content))
                .withPositionText(getString(R.string.yes))
                .withNegativeText(getString(R.string.no))
                .setOnClickBottomListener(new CommDialog.OnClickBottomListener() {
                    @Override
                    public void onConfigClick() {
                        applyFriendLocation(friendId);
                        applyDialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick() {
                        applyDialog.dismiss();
                    }
                });
        applyDialog.show();
    }


    /**
     * Sends a view-location request for the friend and reports success or the server's error in a
     * toast. Network errors are ignored.
     */
    private void applyFriendLocation(String friendId) {
        JSONObject object = new JSONObject();
        try {
            object.put("friendId", friendId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApi().applyViewLocation(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<ApplyViewLocationModel>() {
                    @Override
                    protected void MyCallBack(ApplyViewLocationModel response) {
                        if (response.isSucceeded()) {
                            ToastUtils.showToast(getString(R.string.add_friend_success));
                        } else {
                            ToastUtils.showErrorToast(response.getStatusCode(), response.getErrors());
                        }
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });
    }

    /**
     * Subscribes to the friend's location. If the server grants viewing, the friend flag is set
     * and the friend data stored, then the data is posted on EventBus for subscribers to act on.
     * If it does not, the code falls back to sending a view request.
     */
    private void subscribeLocation(String friendId) {
        JSONObject object = new JSONObject();
        try {
            object.put("friendId", friendId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApi().subscribeLocation(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<SubscribeLocationModel>() {
                    @Override
                    protected void MyCallBack(SubscribeLocationModel response) {
                        if (response.isSucceeded()) {
                            if (response.getData().isViewLocationAuth()) {
                                // Setting this flag makes locationCurrent ignore own-location
                                // updates until unSubscribeLocation clears it.
                                GlobalSetting.getInstance().setLocationFriend(true);
                                GlobalSetting.getInstance().setFriendModelData(response.getData());
                                EventBus.getDefault().post(response.getData());
                            } else {
                                applyFriendLocation(response.getData().getFriendId());
                            }
                        } else {
                            ToastUtils.showErrorToast(response.getStatusCode(), response.getErrors());
                        }
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });
    }

    /**
     * Builds a webpage share message from string resources and sends it through the WeChat API.
     * true targets the timeline and false a single chat; the only caller here passes false.
     */
    private void doWXshare(boolean friend) {
        String wxAppid = MyApplication.getWxAppid();
        api = WXAPIFactory.createWXAPI(getContext(), wxAppid, true);
        // 将你的APP_ID注册到微信
        api.registerApp(wxAppid);

        WXWebpageObject object = new WXWebpageObject();
        object.webpageUrl = getString(R.string.wx_share_webpageUrl);
        WXMediaMessage msg = new WXMediaMessage(object);
        msg.title = getString(R.string.wx_share_title);
        msg.description = getString(R.string.wx_share_description);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.scene = friend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        req.message = msg;
        api.sendReq(req);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Each return to the screen empties and unfocuses the search field, then passes the resume on
     * to the MapView, which has its own lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
        etMobile.setText("");
        etMobile.clearFocus();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * The MapView is destroyed and the field cleared before the superclass runs. Any later call
     * that touches mMapView would then fail.
     */
    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }


    /**
     * Copies the remark and phone of the friend stored in GlobalSetting into the friend panel;
     * that model must already be set.
     */
    public void setFriendInfo() {
        FriendListModel.FriendData.Item friendModel = GlobalSetting.getInstance().getFriendModel();
        tvMark.setText(friendModel.getMark());
        tvMobile.setText(friendModel.getPhone());
    }

    /**
     * Shows a friend's position on the map. The first marker uses the shared builder, giving zoom
     * 18 and this target; later calls remove the old marker and only move the centre, keeping the
     * zoom. Requires initMap to have run, since builder and mBaiduMap are used without checks.
     */
    public void onHandleFriendLocation(double lat, double lon, String addr, String time, String accout, boolean isFriend) {
        LatLng point = new LatLng(lat, lon);
        MapStatusUpdate mapStatusUpdate;
        // zIndex 9 draws this marker above overlays with a lower z-index.
        MarkerOptions m_markerOption = new MarkerOptions().icon(mCurrentMarker).position(point).zIndex(9);
        m_markerOption.anchor(0.5f, 0.5f);
        if (marker == null) {
            builder.target(point);
            mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(builder.build());
        } else {
            marker.remove();
            mapStatusUpdate = MapStatusUpdateFactory.newLatLng(point);
        }
        marker = (Marker) mBaiduMap.addOverlay(m_markerOption);
        mBaiduMap.animateMapStatus(mapStatusUpdate);
        // Hides the own-location layer so only the friend's marker marks a position.
        mBaiduMap.setMyLocationEnabled(false);
        setLocationMessage(lat, lon, addr, time, isFriend);
    }

    public void setLocatedListener(locatedListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for own-location fixes: it gets the fix's address string and its time string.
     */
    public interface locatedListener {
        void location(String address, String updateTime);
    }
}

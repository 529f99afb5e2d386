/*
 * Hosts the four main pages in a non-swiping pager, switches between them from the bottom radio
 * group, and handles location, friend and privacy-tip events posted on the event bus. Location
 * fixes arrive in updateLocationMessage. The first fix triggers the user-info and system-init
 * requests, guarded by the initData flag, which a failed init resets, and later fixes go to the
 * location and friends pages. The unread friend-request badge is fetched in initData and again on
 * every resume. Permission and tip dialogs decide when checkPermission runs, and closing a tip
 * dialog ends the process.
 */
package com.sydanix.location.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.baidu.location.BDLocation;
import com.sydanix.location.R;
import com.sydanix.location.adapter.HomePagerAdapter;
import com.sydanix.location.application.MyApplication;
import com.sydanix.location.base.BaseActivity;
import com.sydanix.location.base.BaseFragment;
import com.sydanix.location.constant.Constant;
import com.sydanix.location.event.ShowHomeTipEvent;
import com.sydanix.location.fragment.FriendsFragment;
import com.sydanix.location.fragment.LocationFragment;
import com.sydanix.location.fragment.MsgFragment;
import com.sydanix.location.fragment.MyFragment;
import com.sydanix.location.global.GlobalSetting;
import com.sydanix.location.model.FriendLocationModel;
import com.sydanix.location.model.FriendNotHandleCountModel;
import com.sydanix.location.model.SubscribeLocationModel;
import com.sydanix.location.model.SysInitModel;
import com.sydanix.location.model.UserInfoModel;
import com.sydanix.location.network.ApiClient;
import com.sydanix.location.subcriber.MySubcriber;
import com.sydanix.location.utils.MapUtils;
import com.sydanix.location.utils.NettyUtils;
import com.sydanix.location.utils.ToastUtils;
import com.sydanix.location.view.AgreementTipDialog;
import com.sydanix.location.view.CommDialog;
import com.sydanix.location.view.NoScrollViewPager;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 主页面 activity 管理 fragment
 */
public class HomeActivity extends BaseActivity {

    @BindView(R.id.radio_group)
    RadioGroup radioGroup;
    @BindView(R.id.view_pager)
    NoScrollViewPager viewPager;
    @BindView(R.id.view_unread)
    TextView viewUnread;

    private MyFragment myFragment;
    private FriendsFragment friendsFragment;
    private LocationFragment locationFragment;
    private MsgFragment msgFragment;

    private boolean hasShowTips;
    /**
     * Set once the first-fix requests are sent or when the privacy-tip event arrives, and reset to
     * false when system init fails, so a later fix sends those requests again.
     */
    private boolean initData;

    /**
     * Last position forwarded to the pages; it is only replaced when a new fix is at least 20 away
     * by MapUtils.getDistance, so small jitter does not move it.
     */
    private BDLocation lastLocation;

    /**
     * Kept in a field so the dialog's own button callbacks can dismiss it.
     */
    private CommDialog dialog;

    // 双击退出
    private long mExitTime = 0;

    /**
     * Last positive unread count; it is left unchanged when the server reports zero.
     */
    private Integer messages;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }


    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this).statusBarColor(R.color.color_A6C613).init();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down phase of Back is handled, so one press counts once and not again on
        // release.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                ) {  // 如果两次按键时间间隔大于2秒，则不退出
            // Example: mExitTime starts at 0, so the first press always passes this test, shows
            // the toast and records its time, say 10000. A second press at 11500 is 1500 ms later,
            // takes the else branch and exits. A press at 12500 only restarts the window.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                ToastUtils.showToast(getString(R.string.press_again_exit));
                mExitTime = System.currentTimeMillis(); // 更新mExitTime
            } else {
                // Analytics is told the process is ending before finish() and System.exit stop it.
                MobclickAgent.onKillProcess(this);
                finish();
                System.exit(0);
            }
            // Back is consumed in both branches, so the default handler never closes the activity
            // by itself.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initView() {
        super.initView();
        myFragment = new MyFragment();
        friendsFragment = new FriendsFragment();
        locationFragment = new LocationFragment();
        msgFragment = new MsgFragment();
        // Lets the location page pass its own fixes straight to friendsFragment.setMeLocation.
        locationFragment.setLocatedListener(friendsFragment::setMeLocation);

        // The list order fixes the page indices used below: 0 location, 1 friends, 2 my, 3
        // messages.
        List<BaseFragment> list = new ArrayList<>();
        list.add(locationFragment);
        list.add(friendsFragment);
        list.add(myFragment);
        list.add(msgFragment);
        HomePagerAdapter adapter = new HomePagerAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);
        // With only four pages, a limit of 4 keeps every page attached instead of destroying
        // off-screen ones.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setCurrentItem(0);
        // 底部导航点击事件
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Runs on every tab change, before the page switch, whichever tab was chosen.
            locationFragment.onResume();
            switch (checkedId) {
                case R.id.img_menu:
                    viewPager.setCurrentItem(2, true);

                    break;
                case R.id.radio_friends:
                    viewPager.setCurrentItem(1, true);
                    friendsFragment.onRefresh();
                    break;
                case R.id.radio_location:
                    viewPager.setCurrentItem(0, true);
                    // Returning to the location tab without permission shows the request dialog
                    // again.
                    if (!GlobalSetting.getInstance().isHasPermission()) {
                        showNoPermissionDialog();
                    }
                    break;
                case R.id.unread_msg:
                    viewPager.setCurrentItem(3, true);
                    msgFragment.onRefresh();
                    break;
                default:
                    break;
            }
        });

        // 请求权限
        if (GlobalSetting.getInstance().isHasPermission()) {

            // The tip dialog appears only when tips are enabled, the user has not ticked to stop
            // them, and the map init status is already set, which showHomeTip sets after its own
            // first showing.
            if (GlobalSetting.getInstance().isShowHomeTips()
                    && !GlobalSetting.getInstance().getHomeStatus()
                    && GlobalSetting.getInstance().getInitMapStatus()) {
                AgreementTipDialog agreementTipDialog = new AgreementTipDialog(this);
                agreementTipDialog.withContent(GlobalSetting.getInstance().getHomeTips())
                        .setOnClickBottomListener(new AgreementTipDialog.OnClickBottomListener() {
                            @Override
                            public void onUseClick() {
                                // Ticking the box stores homeStatus, so the check above skips this
                                // dialog next time; permission is requested either way.
                                if (agreementTipDialog.getCheck()) {
                                    GlobalSetting.getInstance().setHomeStatus(true);
                                }
                                checkPermission();
                            }

                            @Override
                            public void onCloseClick() {
                                // Closing the tip ends the whole process, not just this screen.
                                System.exit(0);
                            }
                        }).show();
            }
        } else {
            // Without permission, the request dialog is skipped while an SMS code is still needed.
            if (!GlobalSetting.getInstance().isNeedSmsCode()) {
                showNoPermissionDialog();
            }
        }

    }

    @Override
    protected void initData() {
        // Sends an empty friendId to the subscribe endpoint; on success GlobalSetting's
        // locating-friend flag is cleared.
        unSubscribeLocation();
        reqNotHandleCount();
    }

    private void unSubscribeLocation() {
        JSONObject object = new JSONObject();
        try {
            object.put("friendId", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApi()
                .subscribeLocation(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<SubscribeLocationModel>() {
                    @Override
                    protected void MyCallBack(SubscribeLocationModel model) {
                        if (model.isSucceeded()) {
                            GlobalSetting.getInstance().setLocationFriend(false);
                        } else {
                            ToastUtils.showErrorToast(model.getStatusCode(), model.getErrors());
                        }
                    }

                    // Request errors are ignored, so the locating-friend flag keeps its previous
                    // value.
                    @Override
                    protected void ErrorCallBack(Throwable e) {
                    }
                });
    }

    /**
     * The dialog is stored in the field before show() so both callbacks can dismiss it; calling
     * this again replaces the reference.
     */
    public void showNoPermissionDialog() {
        dialog = new CommDialog(this).withTitle(getString(R.string.NoPermission_title))
                .withContent(getString(R.string.no_permission_tip))
                .withPositionText(getString(R.string.request_permission))
                .withNegativeText(getString(R.string.cancel))
                .setOnClickBottomListener(new CommDialog.OnClickBottomListener() {
                    @Override
                    public void onConfigClick() {
                        checkPermission();
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick() {
                        // Declining still connects the socket client, but with no location.
                        NettyUtils.connectNettyClient(null);
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Resume refreshes the badge and both list pages, so they are current after returning from
        // another screen.
        reqNotHandleCount();
        friendsFragment.onRefresh();
        msgFragment.onRefresh();
    }

    /**
     * 首次进入 找到应用 app_key
     */
    private void initSystem(BDLocation location) {
        // Builds the init payload from the fix passed in, while reqUserInfo reads its fix from
        // GlobalSetting.
        JSONObject object = new JSONObject();
        try {
            object.put("appKey", MyApplication.getAppKey());
            object.put("latitude", location.getLatitude());
            object.put("longitude", location.getLongitude());
            object.put("province", location.getProvince());
            object.put("city", location.getCity());
            object.put("area", location.getDistrict());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getApi()
                .sysInit(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<SysInitModel>() {
                    @Override
                    protected void MyCallBack(SysInitModel model) {
                        if (model.isSucceeded()) {
                            GlobalSetting.getInstance().setInitData(model.getData());
                            // The socket client is connected only when an access token is present,
                            // and it is given this first fix.
                            if (GlobalSetting.getInstance().getAccessToken() != null) {
                                NettyUtils.connectNettyClient(location);
                            }
                        } else {
                            ToastUtils.showErrorToast(model.getStatusCode(), model.getErrors());
                        }
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {
                        // The next fix asks again.
                        initData = false;
                    }
                });
    }

    /**
     * 用户信息
     */
    private void reqUserInfo() {
        JSONObject object = new JSONObject();
        try {
            object.put("appKey", MyApplication.getAppKey());
            // Needs GlobalSetting to already hold a location; each field reads it again.
            object.put("latitude", GlobalSetting.getInstance().getLocation().getLatitude());
            object.put("longitude", GlobalSetting.getInstance().getLocation().getLongitude());
            object.put("province", GlobalSetting.getInstance().getLocation().getProvince());
            object.put("city", GlobalSetting.getInstance().getLocation().getCity());
            object.put("area", GlobalSetting.getInstance().getLocation().getDistrict());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getApi()
                .userInfo(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<UserInfoModel>() {
                    @Override
                    protected void MyCallBack(UserInfoModel model) {
                        // Only failures are acted on; a successful response's data is not used
                        // here.
                        if (!model.isSucceeded()) {
                            ToastUtils.showErrorToast(model.getStatusCode(), model.getErrors());
                        }
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {
                    }
                });
    }

    /**
     * 未查看待处理请求数量
     */
    private void reqNotHandleCount() {
        ApiClient.getApi().friendNotHandleCount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<FriendNotHandleCountModel>() {
                    @Override
                    protected void MyCallBack(FriendNotHandleCountModel model) {
                        if (model.isSucceeded()) {
                            // Example: a count of 3 shows the badge with "3"; a count of 0 hides
                            // the badge and leaves messages at its last positive value.
                            if (model.getData().getCount() > 0) {
                                messages = model.getData().getCount();
                                viewUnread.setVisibility(View.VISIBLE);
                                viewUnread.setText(Integer.toString(messages));
                            } else {
                                viewUnread.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtils.showErrorToast(model.getStatusCode(), model.getErrors());
                        }
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {
                    }
                });
    }

    // 关注人位置推送
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void HandleFriendLocation(FriendLocationModel model) {
        // Pushed friend positions are shown with a null phone and the friend flag set to true.
        locationFragment.onHandleFriendLocation(model.getData().getLatitude(),
                model.getData().getLongitude(), model.getData().getAddress(),
                model.getData().getTime(), null,true);
    }

    /**
     * 定位返回 经纬度
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLocationMessage(final BDLocation location) {
        // On the first fix after start, or after a failed init, sends user info and system init
        // once and uses this fix as the starting position.
        if (!initData) {
            reqUserInfo();
            initSystem(location);
            initData = true;
            lastLocation = location;
        }

        // Example: a new fix 15 away from lastLocation is ignored and the old position is shown
        // again; at 20 or more it replaces lastLocation.
        if (MapUtils.getDistance(lastLocation, location) >= 20) {
            lastLocation = location;
        }

        // lastLocation can still be null here when showHomeTip set initData before any fix
        // arrived.
        if (lastLocation != null) {
            locationFragment.locationCurrent(lastLocation, null, null);
            // The address comes from lastLocation but the time comes from the newest fix, so the
            // time updates even while the position is held.
            friendsFragment.setMeLocation(lastLocation.getAddrStr(),location.getTime());
        }
    }

    /**
     * 关注好友
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void subscribeLocation(SubscribeLocationModel.LocationData data) {
        // Checking the tab fires the radio listener, which moves the pager to page 0 before the
        // friend's position is shown.
        radioGroup.check(R.id.radio_location);
        locationFragment.setFriendInfo();
        locationFragment.onHandleFriendLocation(data.getLatitude(), data.getLongitude(),
                data.getAddress(), data.getTime(), data.getPhone(),data.getIsfriend());
    }

    /**
     * 更新隐私协议状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showHomeTip(ShowHomeTipEvent event) {
        // Setting initData here stops updateLocationMessage from sending its first-fix requests
        // afterwards.
        initData = true;
        // The tip is shown only while the map init status is unset. Otherwise the home, dialog,
        // init-map and add-friend statuses are all marked done and the location page is asked to
        // locate.
        if (GlobalSetting.getInstance().isShowHomeTips()
                && !GlobalSetting.getInstance().getInitMapStatus()) {

            AgreementTipDialog agreementTipDialog = new AgreementTipDialog(this);
            agreementTipDialog.withContent(GlobalSetting.getInstance().getHomeTips())
                    .setOnClickBottomListener(new AgreementTipDialog.OnClickBottomListener() {
                        @Override
                        public void onUseClick() {
                            // Permission is requested before the tick box is read, the reverse of
                            // the initView dialog; in both cases homeStatus is stored only when
                            // the box is ticked.
                            checkPermission();
                            if (agreementTipDialog.getCheck()) {
                                GlobalSetting.getInstance().setHomeStatus(true);
                            }
                        }

                        @Override
                        public void onCloseClick() {
                            System.exit(0);
                        }
                    }).show();
            // Set right after show() rather than on a button press, so the next tip event takes
            // the else branch.
            GlobalSetting.getInstance().setInitMapStatus(true);
        } else {
            GlobalSetting.getInstance().setHomeStatus(true);
            GlobalSetting.getInstance().setDialogStatus(true);
            GlobalSetting.getInstance().setInitMapStatus(true);
            GlobalSetting.getInstance().setAddFriendDialogStatus(true);
            locationFragment.setLocation();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are routed; cancelled results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constant.searchLocationCode:
                    locationFragment.searchLocation();
                    break;
                case Constant.locateFriendCode:
                    friendsFragment.subscribeLocation();
                    break;
                default:
                    break;
            }
        }
    }


}

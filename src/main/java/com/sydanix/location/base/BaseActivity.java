/*
 * Base screen for the app's activities: it fixes portrait orientation, inflates the subclass
 * layout, binds views, then runs the initView and initData hooks. It watches network and GPS
 * through receivers registered in onCreate and released in onDestroy. It keeps one blocking dialog
 * that asks the user to turn on whichever is off, and onResume checks the network first and only
 * then GPS. Friend and location-share requests arrive as event-bus posts while the activity is
 * started; each is shown as an agree/refuse dialog whose answer is sent to the server. Location
 * permission results are routed to PermissionUtils, which calls back into startLocation or
 * cancelLocation to start or stop LocationService.
 */
package com.sydanix.location.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.sydanix.location.R;
import com.sydanix.location.event.RefreshFriendListEvent;
import com.sydanix.location.global.GlobalSetting;
import com.sydanix.location.model.ApplyLocationNoticeModel;
import com.sydanix.location.model.FriendApplyNoticeModel;
import com.sydanix.location.model.FriendHandleModel;
import com.sydanix.location.network.ApiClient;
import com.sydanix.location.receiver.GpsBroadcastReceiver;
import com.sydanix.location.receiver.NetWorkBroadcastReceiver;
import com.sydanix.location.service.LocationService;
import com.sydanix.location.subcriber.MySubcriber;
import com.sydanix.location.utils.GpsUtils;
import com.sydanix.location.utils.NetWorkUtil;
import com.sydanix.location.utils.PermissionUtils;
import com.sydanix.location.utils.ToastUtils;
import com.sydanix.location.view.CommDialog;
import com.sydanix.location.view.PermissionDialog;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Subclasses must supply only getLayoutId. The three listener interfaces make this activity the
 * callback target for GPS switches, connectivity changes and permission outcomes.
 */
public abstract class BaseActivity extends AppCompatActivity implements GpsBroadcastReceiver.GpsListener, NetWorkBroadcastReceiver.NetChangeListener, PermissionUtils.locationListener {
    /**
     * Last known GPS state, refreshed by checkGps, onChangeListener and gpsSwitchState.
     */
    protected boolean gpsOpen;
    /**
     * Last connectivity result; only checkNet writes it.
     */
    protected boolean networkOpen;
    private GpsUtils gpsUtils;
    private NetWorkUtil netWorkUtil;
    protected PermissionUtils permissionUtils;
    /**
     * The single shared network/GPS prompt. Null means none is showing, and showRequestDialog
     * relies on that to avoid stacking dialogs.
     */
    private PermissionDialog commDialog;

    /**
     * The location permissions handed to PermissionUtils; the same array is passed for the check
     * and for activity results.
     */
    String[] permissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };
    /**
     * Last focused EditText seen by isShouldHideInput, so its focus can be cleared after the
     * keyboard is hidden.
     */
    EditText editText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(getLayoutId());

        gpsUtils = new GpsUtils();
        netWorkUtil = new NetWorkUtil();
        // Receivers are registered before the subclass hooks run and are released in onDestroy.
        netWorkUtil.registerReceiver(this, this);
        gpsUtils.registerReceiver(this, this);
        permissionUtils = new PermissionUtils();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Binding comes after setContentView so the inflated views exist, and before initView so
        // subclasses can use the bound fields.
        ButterKnife.bind(this);

        initImmersionBar();
        initView();
        initData();

        // Set on every creation, so the most recently created screen becomes the current activity
        // in the global settings.
        GlobalSetting.getInstance().setCurrentActivity(this);
    }
    /**
     * Subclasses can override this to change the status-bar colour; it runs before initView.
     */
    protected void initImmersionBar(){
        ImmersionBar.with(this).statusBarColor(R.color.color_12CBA1).init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks on each return to the foreground, which catches network or GPS changes made in
        // the settings screens the prompt opens.
        checkNet();

        MobclickAgent.onResume(this);

        // Clears the global login-jump flag each time any screen resumes.
        GlobalSetting.getInstance().setJumpingLogin(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStart() {
        // Event-bus subscriptions live only between onStart and onStop, so the request dialogs
        // below are shown only by a started activity.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    protected void initView() {
    }

    protected void initData() {
    }

    /**
     * On a finger-down outside the focused EditText, it hides the soft keyboard and drops focus
     * before normal dispatch. Other actions go to the window and fall back to onTouchEvent if the
     * window leaves them unhandled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // This manager is only null-checked here; closeKeyboard fetches its own manager
                // from the view's context.
                if (imm != null) {
                    closeKeyboard(v);
                    if (editText != null) {
                        editText.clearFocus();
                    }
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * bounds. Example: a field at (100, 200) sized 300 by 50 spans x 100–400 and y 200–250, so a
     * touch at (150, 220) gives false and one at (50, 220) gives true. Points on an edge count as
     * outside because the comparisons are strict.
     */
    public boolean isShouldHideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            // Remembered as a side effect so dispatchTouchEvent can clear its focus.
            editText = (EditText) v;
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    public static void closeKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    protected abstract int getLayoutId();

    /**
     * Runs on the main thread because it opens a dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void HandleFriendApplyEvent(FriendApplyNoticeModel friendApplyNoticeModel) {
        showFriendApply(friendApplyNoticeModel);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void HandleFriendApplyLocationEvent(ApplyLocationNoticeModel applyLocationNoticeModel) {
        showApplyLocationDialog(applyLocationNoticeModel);
    }


    /**
     * Agree sends acceptance only when location permission is already held. Otherwise it starts
     * the permission check and sends nothing, so the request stays unanswered. Refuse always sends
     * a rejection.
     */
    private void showApplyLocationDialog(ApplyLocationNoticeModel model) {
        new CommDialog(this).withTitle(getString(R.string.tip_title)).withContent(model.getData().getPhone() + getString(R.string.apply_location_tip)).withNegativeText(getString(R.string.refuse)).withPositionText(getString(R.string.agree)).setOnClickBottomListener(new CommDialog.OnClickBottomListener() {
            @Override
            public void onConfigClick() {
                if (GlobalSetting.getInstance().isHasPermission()) {
                    handleFriendApply(model.getData().getTodoid(), true);
                } else {
                    checkPermission();
                }
            }

            @Override
            public void onNegativeClick() {
                handleFriendApply(model.getData().getTodoid(), false);
            }
        }).show();
    }

    /**
     * Same agree/refuse flow as the location dialog, differing only in the message text.
     */
    private void showFriendApply(FriendApplyNoticeModel model) {
        new CommDialog(this).withTitle(getString(R.string.tip_title)).withContent(model.getData().getPhone() + getString(R.string.apply_you_friend)).withNegativeText(getString(R.string.refuse)).withPositionText(getString(R.string.agree)).setOnClickBottomListener(new CommDialog.OnClickBottomListener() {
            @Override
            public void onConfigClick() {
                if (GlobalSetting.getInstance().isHasPermission()) {
                    handleFriendApply(model.getData().getTodoid(), true);
                } else {
                    checkPermission();
                }
            }

            @Override
            public void onNegativeClick() {
                handleFriendApply(model.getData().getTodoid(), false);
            }
        }).show();
    }

    private void handleFriendApply(String todoId, boolean isAgree) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("todoId", todoId);
            jsonObject.put("isAgreed", isAgree);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApi().friendHandle(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MySubcriber<FriendHandleModel>() {
            @Override
            protected void MyCallBack(FriendHandleModel response) {
                if (response.isSucceeded()) {
                    if (isAgree) {
                        EventBus.getDefault().post(new RefreshFriendListEvent());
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


    @Override
    public void gpsSwitchState(boolean isOpen) {
        gpsOpen = isOpen;
        if (isOpen) {
            // The no-network dialog stays while the network is down.
            if (netWorkUtil.getNetWorkState(this)) {
                hideRequestDialog();
            }
        } else {
            showRequestDialog(getString(R.string.open_gps_tip), Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        }
    }
    private void hideRequestDialog() {
        if (commDialog != null) {
            commDialog.dismiss();
        }
        // Reset to null so the next showRequestDialog builds a fresh dialog.
        commDialog = null;
    }

    /**
     * Builds and shows a dialog only when none is open; if one is already showing, its content and
     * settings action stay as they were. Confirm opens the given settings screen, and cancel ends
     * the whole process.
     */
    private void showRequestDialog(String content, final String action) {
        if (commDialog == null) {
            commDialog = new PermissionDialog(BaseActivity.this).withContent(content).setOnClickBottomListener(new PermissionDialog.OnClickBottomListener() {
                @Override
                public void onConfigClick() {
                    Intent intent = new Intent();
                    intent.setAction(action);
                    startActivity(intent);
                }

                @Override
                public void conCancelClick() {
                    System.exit(0);
                }
            });
            commDialog.show();
        }
    }

    /**
     * GPS is checked only once the network is available, so with both off the user first sees the
     * network prompt.
     */
    public void checkNet() {
        networkOpen = netWorkUtil.getNetWorkState(this);
        if (networkOpen) {
            hideRequestDialog();
            checkGps();
        } else {
            showRequestDialog(getString(R.string.no_network), Settings.ACTION_WIFI_SETTINGS);
        }
    }

    /**
     * When location is enabled in the global settings, this starts LocationService if GPS is on
     * and stops it if GPS is off. Otherwise the service is left alone.
     */
    public void checkGps() {
        gpsOpen = gpsUtils.gpsGpsStatus(this);
        if (gpsOpen) {
            hideRequestDialog();
            if(GlobalSetting.getInstance().isStartLocation()) {
                Intent intent = new Intent(this, LocationService.class);
                startService(intent);
            }
        } else {
            showRequestDialog(getString(R.string.open_gps_tip), Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            if(GlobalSetting.getInstance().isStartLocation()) {
            Intent intent = new Intent(this, LocationService.class);
            stopService(intent);
            }
        }
    }

    /**
     * Registers this activity as the outcome listener before checking, so startLocation or
     * cancelLocation receives the result.
     */
    public void checkPermission() {
        permissionUtils.setLocationListener(this);
        permissionUtils.checkPermission(this, permissions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result whatever its code, leaving the matching of request codes to
        // PermissionUtils.
        permissionUtils.handleActivityResult(this, requestCode, permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The parameter shadows the field, so the system-supplied array is the one forwarded.
        permissionUtils.handleRequestPermissionResult(this, requestCode, grantResults, permissions);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null checks guard against helpers that were never created.
        if (gpsUtils != null) {
            gpsUtils.unregisterReceiver();
        }
        if (netWorkUtil != null) {
            netWorkUtil.unregisterReceiver();
        }
    }

    @Override
    public void onChangeListener(boolean isNetWorkOpen) {
        if (isNetWorkOpen) {
            hideRequestDialog();
            gpsOpen = gpsUtils.gpsGpsStatus(this);
            if (!gpsOpen) {
                showRequestDialog(getString(R.string.open_gps_tip), Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            }

        } else {
            showRequestDialog(getString(R.string.no_network), Settings.ACTION_WIFI_SETTINGS);
        }
    }

    @Override
    public void startLocation() {
        GlobalSetting.getInstance().setHasPermission(true);
        hideRequestDialog();
        Intent intent = new Intent(this, LocationService.class);
        startService(intent);
    }

    @Override
    public void cancelLocation() {
        GlobalSetting.getInstance().setHasPermission(false);
        Intent intent = new Intent(this, LocationService.class);
        stopService(intent);
    }
}

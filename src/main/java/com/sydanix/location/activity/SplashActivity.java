/*
 * Runs the launch screen: it gets agreement to the protocol, makes sure the network and GPS are
 * on, checks location permission, and then routes to login or home after a 3-second timer. The
 * user can move through it in two ways. Agreeing for the first time runs firstcheckNet, then
 * firstcheckGps, then the timer, and skips the permission check. A user who has already agreed
 * goes through checkNet, then checkGps, then PermissionUtils, which calls startLocation or
 * cancelLocation, and both of those start the timer. The network and GPS receiver callbacks re-run
 * checkNet once the user has agreed. Only one settings prompt is kept, in commDialog, and each
 * successful check dismisses it.
 */
package com.sydanix.location.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.sydanix.location.R;
import com.sydanix.location.application.AppConfig;
import com.sydanix.location.application.MyApplication;
import com.sydanix.location.global.GlobalSetting;
import com.sydanix.location.model.SysInitModel;
import com.sydanix.location.network.ApiClient;
import com.sydanix.location.receiver.GpsBroadcastReceiver;
import com.sydanix.location.receiver.NetWorkBroadcastReceiver;
import com.sydanix.location.service.LocationService;
import com.sydanix.location.subcriber.MySubcriber;
import com.sydanix.location.utils.ActivityUtils;
import com.sydanix.location.utils.GpsUtils;
import com.sydanix.location.utils.NetWorkUtil;
import com.sydanix.location.utils.PermissionUtils;
import com.sydanix.location.utils.PushHelper;
import com.sydanix.location.utils.ToastUtils;
import com.sydanix.location.view.PermissionDialog;
import com.sydanix.location.view.ProtocolDialog;
import com.gyf.immersionbar.ImmersionBar;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SplashActivity extends AppCompatActivity implements PermissionUtils.locationListener,
        NetWorkBroadcastReceiver.NetChangeListener,
        GpsBroadcastReceiver.GpsListener {

    private PermissionUtils permissionUtils;
    private GpsUtils gpsUtils;
    private NetWorkUtil netWorkUtil;
    /**
     * Hold the result of the most recent network and GPS checks.
     */
    protected boolean gpsOpen;
    protected boolean networkOpen;
    /**
     * The single settings prompt currently shown, or null when there is none. showRequestDialog
     * creates a dialog only while this is null.
     */
    private PermissionDialog commDialog;

    /**
     * The location permissions passed to PermissionUtils for the request and for handling its
     * results.
     */
    String[] permissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // preInit runs before any agreement check. The full PushHelper.init is called only once
        // the user has agreed, either from stored state or in onAgreeClick.
        PushHelper.preInit(getApplicationContext());
        initImmersionBar();
        initView();
    }

    private void initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.color_A6C613)
                .init();
    }

    private void initView() {
        TextView versionTv = findViewById(R.id.version);
        versionTv.setText(String.format(getString(R.string.app_version), AppConfig.getAppVersionName(SplashActivity.this)));
        gpsUtils = new GpsUtils();
        netWorkUtil = new NetWorkUtil();
        // The receivers are registered before the protocol decision, but their callbacks do
        // nothing until isAgree() is true.
        netWorkUtil.registerReceiver(this, this);
        gpsUtils.registerReceiver(this, this);
        permissionUtils = new PermissionUtils();
        if (GlobalSetting.getInstance().isAgree()) {
            PushHelper.init(getApplicationContext());
            // On API 23 and below the check starts right away. On later versions the only shown
            // path into checkNet is the receiver callbacks further down.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                checkNet();
            }
        } else {
            ProtocolDialog dialog = new ProtocolDialog(this);
            dialog.withContent(getString(R.string.protocol_content))
                    .setClickListener(new ProtocolDialog.OnTextClickListener() {
                        @Override
                        public void onCancelClick() {
                            ActivityUtils.finishActivity(SplashActivity.this);
                        }

                        @Override
                        public void onAgreeClick() {
                            GlobalSetting.getInstance().setAgreeProtocol(true);
                            PushHelper.init(getApplicationContext());
                            // The map SDK is initialised and the location client created only when
                            // no client exists yet, so agreeing does not repeat that setup.
                            if (MyApplication.getLocationClient() == null) {
                                SDKInitializer.initialize(getApplicationContext());
                                SDKInitializer.setCoordType(CoordType.BD09LL);
                                MyApplication.setlocationClient();
                            }

                            // The first-agreement path checks the network and GPS but does not
                            // request the location permission.
                            firstcheckNet();
                        }

                        @Override
                        public void onAgreementClick() {
                            ActivityUtils.startActivity(SplashActivity.this, AgreementActivity.class, R.anim.ani_up_in);
                        }

                        @Override
                        public void onPrivacyClick() {
                            ActivityUtils.startActivity(SplashActivity.this, PrivacyActivity.class, R.anim.ani_up_in);
                        }
                    }).show();
        }

        // Server initialisation data is requested only while the stored permission flag is false,
        // that is, before a grant has been recorded.
        if (!GlobalSetting.getInstance().isHasPermission()) {
            initSystem();
        }
    }

    /**
     * Posts the appKey and stores the returned data in GlobalSetting on success. A network error
     * is ignored without any message.
     */
    private void initSystem() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appKey", MyApplication.getAppKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApi().sysInit(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<SysInitModel>() {
                    @Override
                    protected void MyCallBack(SysInitModel model) {
                        if (model.isSucceeded()) {
                            GlobalSetting.getInstance().setInitData(model.getData());
                        } else {
                            ToastUtils.showErrorToast(model.getStatusCode(), model.getErrors());
                        }
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {
                    }
                });
    }

    /**
     * Same as checkNet, but on success it continues to firstcheckGps.
     */
    public void firstcheckNet() {
        networkOpen = netWorkUtil.getNetWorkState(this);
        if (networkOpen) {
            hideRequestDialog();
            firstcheckGps();
        } else {
            showRequestDialog(getString(R.string.no_network), Settings.ACTION_WIFI_SETTINGS);
        }
    }

    /**
     * When the network is up it dismisses any prompt and moves on to the GPS check. When it is
     * down it offers the Wi-Fi settings.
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
     * When GPS is on, this path goes straight to the timer, so routing happens without a
     * permission check.
     */
    public void firstcheckGps() {
        gpsOpen = gpsUtils.gpsGpsStatus(this);
        if (gpsOpen) {
            hideRequestDialog();
            timer.start();
        } else {
            showRequestDialog(getString(R.string.open_gps_tip), Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        }
    }

    /**
     * Registers this activity as the permission listener before the check, so the result reaches
     * startLocation or cancelLocation.
     */
    public void checkGps() {
        gpsOpen = gpsUtils.gpsGpsStatus(this);
        if (gpsOpen) {
            hideRequestDialog();
            permissionUtils.setLocationListener(this);
            permissionUtils.checkSplashPermission(this, permissions);
        } else {
            showRequestDialog(getString(R.string.open_gps_tip), Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        }
    }

    /**
     * Setting the field to null is what lets the next showRequestDialog build a new prompt with
     * its own text and settings action.
     */
    private void hideRequestDialog() {
        if (commDialog != null) {
            commDialog.dismiss();
        }
        commDialog = null;
    }

    /**
     * While a prompt exists, later calls do nothing, so the first prompt's text and settings
     * action stay on screen until hideRequestDialog runs.
     */
    private void showRequestDialog(String text, final String action) {
        if (commDialog == null) {
            commDialog = new PermissionDialog(this).withContent(text)
                    .setOnClickBottomListener(new PermissionDialog.OnClickBottomListener() {
                        @Override
                        public void onConfigClick() {
                            // Opens the settings screen named by action, for example the Wi-Fi or
                            // the location source settings.
                            Intent intent = new Intent();
                            intent.setAction(action);
                            SplashActivity.this.startActivity(intent);
                        }

                        @Override
                        public void conCancelClick() {
                            // Declining the prompt ends the whole process, not just this screen.
                            System.exit(0);
                        }
                    });
            commDialog.show();
        }
    }

    /**
     * Waits 3 seconds and then routes. The ticks are ignored, and onDestroy cancels the timer so
     * that routing cannot happen after the screen is gone.
     */
    CountDownTimer timer = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            checkToken();
        }
    };

    /**
     * A null access token sends the user to login. Any non-null token, including one that has
     * expired, goes to home.
     */
    private void checkToken() {
        if (GlobalSetting.getInstance().getAccessToken() == null) {
            ActivityUtils.startActivity(this, LoginActivity.class, true, R.anim.ani_right_in);
        } else {
            ActivityUtils.startActivity(this, HomeActivity.class, true, R.anim.ani_right_in);
        }
    }

    /**
     * Records that the permission was granted and starts LocationService only when the protocol
     * has been agreed.
     */
    @Override
    public void startLocation() {
        GlobalSetting.getInstance().setHasPermission(true);
        hideRequestDialog();
        if (GlobalSetting.getInstance().isAgree()) {
            Intent intent = new Intent(this, LocationService.class);
            startService(intent);
        }
        timer.start();
    }

    /**
     * A denial is recorded but does not block launch: the timer still starts and the user is
     * routed as usual.
     */
    @Override
    public void cancelLocation() {
        GlobalSetting.getInstance().setHasPermission(false);
        hideRequestDialog();
        timer.start();
    }

    /**
     * Every activity result is passed to PermissionUtils with the same permission list, whatever
     * the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        permissionUtils.handleActivityResult(this, requestCode, permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionUtils.handleRequestPermissionResult(this, requestCode, grantResults, permissions);
    }

    /**
     * The null checks cover the receiver helpers in case initView never assigned them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        if (gpsUtils != null) {
            gpsUtils.unregisterReceiver();
        }
        if (netWorkUtil != null) {
            netWorkUtil.unregisterReceiver();
        }
    }

    /**
     * The network state argument is ignored. Any change re-runs the whole check, starting with the
     * network, but only after the user has agreed.
     */
    @Override
    public void onChangeListener(boolean netWorkState) {
        if (GlobalSetting.getInstance().isAgree()) {
            checkNet();
        }
    }

    /**
     * A GPS switch also re-runs the check from the network step, so a network outage is reported
     * before any GPS prompt.
     */
    @Override
    public void gpsSwitchState(boolean gpsSwitch) {
        if (GlobalSetting.getInstance().isAgree()) {
            checkNet();
        }
    }
}

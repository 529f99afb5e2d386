/*
 * Runs Baidu location polling as a started service and turns each fix into stored state, a
 * repeated server init, socket uploads and EventBus posts. onCreate takes the shared client from
 * MyApplication, seeds lastLocation from GlobalSetting, then configures and starts the client. The
 * inner listener calls initSystem until init is marked done, sends moved coordinates through
 * NettyUtils, and stores and broadcasts each accepted fix. onDestroy unregisters the listener,
 * stops the client and closes the socket.
 */
package com.sydanix.location.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.sydanix.location.application.MyApplication;
import com.sydanix.location.event.ShowHomeTipEvent;
import com.sydanix.location.global.GlobalSetting;
import com.sydanix.location.model.SysInitModel;
import com.sydanix.location.network.ApiClient;
import com.sydanix.location.subcriber.MySubcriber;
import com.sydanix.location.utils.NettyUtils;
import com.sydanix.location.utils.ToastUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LocationService extends Service {

    private LocationClient locationClient;
    private MyLocationListener locationListener;

    /**
     * Point each new fix is compared against; it changes only in the init branch or when a moved
     * position passes the upload check, so with upload off it keeps the older point.
     */
    private BDLocation lastLocation;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationClient = MyApplication.getLocationClient();
        // If this is null, the listener's first callback takes the init branch and uses that
        // callback's own fix.
        lastLocation = GlobalSetting.getInstance().getLocation();
        initLocationOption();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * 初始化地图设置
     */
    private void initLocationOption() {
        LocationClientOption locationOption = new LocationClientOption();
        locationListener = new MyLocationListener();
        //注册监听函数
        locationClient.registerLocationListener(locationListener);
        //设置定位模式为高精度
        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        //设置返回经纬度坐标类型为百度经纬度坐标
        locationOption.setCoorType("bd09ll");

        //设置发起定位请求的间隔，单位ms
        locationOption.setScanSpan(5000);
        //设置使用gps
        locationOption.setOpenGps(true);

        //设置需要地址信息
        locationOption.setIsNeedAddress(true);

        //设置需要地址描述
        locationOption.setIsNeedLocationDescribe(true);
        //设置不需要设备方向结果
        locationOption.setNeedDeviceDirect(false);
        //设置gps有效时不按照1S/1次频率输出GPS结果
        locationOption.setLocationNotify(false);
        //设置在stop的时候不杀死定位进程
        locationOption.setIgnoreKillProcess(true);
        locationOption.SetIgnoreCacheException(false);
        //不需要获取周边信息
        locationOption.setIsNeedLocationPoiList(false);

        locationClient.setLocOption(locationOption);
        //开始定位
        locationClient.start();

        GlobalSetting.getInstance().setStartLocation(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        locationClient.unRegisterLocationListener(locationListener);
        locationClient.stop();
        NettyUtils.disconnect();
    }

    /**
     * 定位结果回调
     */
    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {

            if (location == null) {
                return;
            }

            String addr = location.getAddrStr();    //获取详细地址信息

            // Fixes without an address are dropped entirely, so they neither update GlobalSetting
            // nor reach EventBus subscribers.
            if (addr == null) {
                return;
            }

            //第一次上传地图
            if (lastLocation == null || !GlobalSetting.getInstance().getInitMapStatus()) {
                // With no earlier fix the current one is used; otherwise the fix the previous
                // callback stored in GlobalSetting is sent. Init status turns true only after a
                // successful init while home status is set, so until then this branch runs on
                // every callback, about every 5 s.
                lastLocation = lastLocation == null ? location : GlobalSetting.getInstance().getLocation();
                initSystem(lastLocation);
            }

            //更新位置，上传服务器
            if ((location.getLatitude() != lastLocation.getLatitude() || location.getLongitude() != lastLocation.getLongitude()) && GlobalSetting.getInstance().isUploadLocation()) {
                // Reached only when a coordinate differs exactly from lastLocation and upload is
                // enabled. On the very first fix lastLocation was just set to this same fix, so
                // nothing is sent here; that position goes out through initSystem and the socket's
                // connect-success upload instead.
                double latitude = location.getLatitude();    //获取纬度信息
                double longitude = location.getLongitude();    //获取经度信息
                lastLocation = location;
                // Without a token lastLocation still advances, so this move is never sent later.
                if (GlobalSetting.getInstance().getAccessToken() != null) {
                    NettyUtils.sendMessage(latitude, longitude, location.getAddrStr());
                }
            }

            // Stored for every accepted fix, whether or not it was uploaded, and read back by
            // onCreate and the init branch.
            GlobalSetting.getInstance().setLocation(location);
            if (GlobalSetting.getInstance().getAccessToken() != null) {
                EventBus.getDefault().post(location);
            }
        }

        /**
         * 服务器初始化
         */
        private void initSystem(final BDLocation lastLocation) {
            // Builds the sysInit body from the given fix; on JSONException the error is only
            // printed and the request is still sent with the fields put so far.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("appKey", MyApplication.getAppKey());
                jsonObject.put("latitude", lastLocation.getLatitude());
                jsonObject.put("longitude", lastLocation.getLongitude());
                jsonObject.put("province", lastLocation.getProvince());
                jsonObject.put("city", lastLocation.getCity());
                jsonObject.put("area", lastLocation.getDistrict());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            // The call runs on the io scheduler and results arrive on the Android main thread, so
            // the callbacks below can post UI events directly.
            ApiClient.getApi().sysInit(requestBody).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MySubcriber<SysInitModel>() {
                        @Override
                        protected void MyCallBack(SysInitModel sysInitModel) {
                            if (sysInitModel.isSucceeded()) {
                                GlobalSetting.getInstance().setInitData(sysInitModel.getData());
                                //链接socket
                                if (GlobalSetting.getInstance().getAccessToken() != null) {
                                    NettyUtils.connectNettyClient(lastLocation);
                                }
                                // When home status is false the tip event is posted and init
                                // status stays false, so the next fix runs initSystem again.
                                if (!GlobalSetting.getInstance().getHomeStatus()) {
                                    EventBus.getDefault().post(ShowHomeTipEvent.getShowHomeTipEvent());
                                } else {
                                    GlobalSetting.getInstance().setInitMapStatus(true);
                                }
                            } else {
                                ToastUtils.showErrorToast(sysInitModel.getStatusCode(), sysInitModel.getErrors());
                            }
                        }

                        // Transport errors get only MySubcriber's handling; init status stays
                        // false, so the next location callback retries.
                        @Override
                        protected void ErrorCallBack(Throwable e) {
                        }
                    });
        }
    }


}

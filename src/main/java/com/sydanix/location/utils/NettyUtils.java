/*
 * Manages the app's single socket connection to the location server and the encrypted JSON
 * messages sent and received over it. connectNettyClient replaces any earlier client, builds one
 * with reconnects and a heartbeat, and on each successful connect uploads the fix it was given;
 * sendMessage pushes later fixes through the same client. Each outgoing message is Gson JSON
 * passed through EncryUtils.Encrypt with MyApplication.getAesKey(), and handleNettyMessage
 * reverses that and posts each incoming type to EventBus as its own model.
 */
package com.sydanix.location.utils;

import com.baidu.location.BDLocation;
import com.sydanix.location.application.MyApplication;
import com.sydanix.location.base.BaseNettyModel;
import com.sydanix.location.global.GlobalSetting;
import com.sydanix.location.model.ApplyLocationNoticeModel;
import com.sydanix.location.model.FriendApplyNoticeModel;
import com.sydanix.location.model.FriendLocationModel;
import com.sydanix.location.model.HeartBeatModel;
import com.sydanix.location.model.PayNoticeModel;
import com.sydanix.location.model.ToDoNoticeModel;
import com.sydanix.location.model.UserLocationModel;
import com.sydanix.location.netty.client.NettyTcpClient;
import com.sydanix.location.netty.client.listener.NettyClientListener;
import com.sydanix.location.netty.client.status.ConnectState;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

/**
 * netty 工具类
 */

public class NettyUtils {

    private static final Gson gson = new Gson();
    /**
     * One shared client. Each connectNettyClient disconnects the previous one before replacing it.
     */
    private static NettyTcpClient mNettyTcpClient;

    public static void connectNettyClient(BDLocation lastLocation) {
        // Closing the previous client first keeps a repeated init from leaving two connections
        // reconnecting at once.
        disconnect();
        // heartBeatData() is evaluated once here, so every heartbeat carries the access token
        // current at connect time even if it changes later; Integer.MAX_VALUE makes the reconnect
        // limit effectively unbounded.
        mNettyTcpClient = new NettyTcpClient
                .Builder()
                .setHost(MyApplication.getNettyHost())//设置服务端地址
                .setTcpPort(MyApplication.getNettyPort()) //设置服务器端口号
                .setMaxReconnectTimes(Integer.MAX_VALUE)//设置最大重连次数
                .setReconnectIntervalTime(1)//设置重连间隔时间
                .setSendheartBeat(true)  //设置是否发送心跳
                .setHeartBeatInterval(30) //设置心跳间隔时间
                .setHeartBeatData(heartBeatData())   //设置心跳数据
                .setIndex(0)  //设置客户端标识
                .build();

        mNettyTcpClient.connect();//连接服务器

        mNettyTcpClient.setListener(new NettyClientListener<String>() {
            @Override
            public void onMessageResponseClient(String msg, int index) {
                // Every received message goes through handleNettyMessage, whatever its index.
                handleNettyMessage(msg);
            }

            @Override
            public void onClientStatusConnectChanged(int statusCode, int statusIndex) {
                //连接成功后上传当前位置
                if (statusCode == ConnectState.STATUS_CONNECT_SUCCESS) {
                    // Every STATUS_CONNECT_SUCCESS, reconnects included, sends this same captured fix
                    // and not the newest one, while upload is on (PermissionSettingActivity's switch).
                    if (GlobalSetting.getInstance().getAccessToken() != null && lastLocation != null && GlobalSetting.getInstance().isUploadLocation()) {
                        mNettyTcpClient.sendMsgToServer(userLocationData(lastLocation.getLatitude(), lastLocation.getLongitude(), lastLocation.getAddrStr()));
                    }
                }
            }
        });
    }

    public static void disconnect() {
        // The field keeps the disconnected client, so sendMessage's null check only skips sends
        // before the first connect.
        if (mNettyTcpClient != null) {
            mNettyTcpClient.disconnect();
        }
    }

    /**
     * 更新位置信息给后台
     */
    public static void sendMessage(double latitude, double longitude, String addressInfo) {
        //尚未建立连接时不发送，连接成功后会上传位置
        if (mNettyTcpClient == null) {
            return;
        }
        mNettyTcpClient.sendMsgToServer(userLocationData(latitude, longitude, addressInfo));
    }

    /**
     * 心跳数据
     */
    public static String heartBeatData() {
        HeartBeatModel heartBeatModel = new HeartBeatModel();
        heartBeatModel.setAuthorization(GlobalSetting.getInstance().getAccessToken());
        heartBeatModel.setType("heartbeat");
        // The heartbeat payload is just the type and the token, with no position.
        return EncryUtils.Encrypt(gson.toJson(heartBeatModel), MyApplication.getAesKey());
    }

    /**
     * 用户位置信息
     */
    public static String userLocationData(double latitude, double longitude, String addressInfo) {
        UserLocationModel.Location location = new UserLocationModel.Location(latitude, longitude, addressInfo);
        UserLocationModel userLocationModel = new UserLocationModel();
        userLocationModel.setAuthorization(GlobalSetting.getInstance().getAccessToken());
        userLocationModel.setType("user_location");
        userLocationModel.setData(location);
        // Payload type user_location with latitude, longitude and address inside data; the token
        // is read at call time, unlike the heartbeat's.
        return EncryUtils.Encrypt(gson.toJson(userLocationModel),MyApplication.getAesKey());
    }

    /**
     * 处理后台传递过来的消息
     */
    public static void handleNettyMessage(String msg) {
        String message = EncryUtils.Decrypt(msg, MyApplication.getAesKey());
        // The message is parsed twice: first as BaseNettyModel to read the type, then as the
        // concrete model for that type.
        BaseNettyModel baseNettyModel = gson.fromJson(message, BaseNettyModel.class);
        // A null type makes the string switch throw NullPointerException; types not listed are
        // ignored.
        switch (baseNettyModel.getType()) {
            case "apply_notice":   //处理朋友申请的情况
                FriendApplyNoticeModel friendApplyNoticeModel = gson.fromJson(message, FriendApplyNoticeModel.class);
                EventBus.getDefault().post(friendApplyNoticeModel);
                break;
            case "heartbeat":     //处理心跳的情况
                HeartBeatModel heartBeatModel = gson.fromJson(message, HeartBeatModel.class);
                EventBus.getDefault().post(heartBeatModel);
                break;
            case "view_notice":   //处理查看申请的情况
                ApplyLocationNoticeModel applyLocationNoticeModel = gson.fromJson(message, ApplyLocationNoticeModel.class);
                EventBus.getDefault().post(applyLocationNoticeModel);
                break;
            case "todo_notice":
                ToDoNoticeModel toDoNoticeModel = gson.fromJson(message, ToDoNoticeModel.class);
                EventBus.getDefault().post(toDoNoticeModel);
                break;
            case "paid_notice":
                PayNoticeModel payNoticeModel = gson.fromJson(message, PayNoticeModel.class);
                EventBus.getDefault().post(payNoticeModel);
                break;
            case "friend_location":
                // Friend positions are dropped unless isLocationFriend is set; every other listed
                // type is posted unconditionally.
                if(GlobalSetting.getInstance().isLocationFriend()) {
                    FriendLocationModel friendLocationModel = gson.fromJson(message, FriendLocationModel.class);
                    EventBus.getDefault().post(friendLocationModel);
                }
                break;
        }
    }

}

package com.sydanix.location.utils;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付。init once with the app id, then doPay with the order's JSON (keys appid, partnerid,
 * prepayid, noncestr, timestamp, package, sign). WeChat hands its answer to
 * wxapi.WXPayEntryActivity, which passes the code to onResp.
 */
public class WXPay {

    /**
     * WeChat is not installed, or too old to pay.
     */
    public static final int NO_OR_LOW_WX = 1;
    /**
     * The order's JSON is not usable.
     */
    public static final int ERROR_PAY_PARAM = 2;
    /**
     * WeChat reports that the payment failed.
     */
    public static final int ERROR_PAY = 3;

    private static WXPay mWXPay;
    private IWXAPI mWXApi;
    private WXPayResultCallBack mCallback;

    public interface WXPayResultCallBack {
        void onSuccess();

        void onError(int error_code);

        void onCancel();
    }

    private WXPay(Context context, String wx_appid) {
        mWXApi = WXAPIFactory.createWXAPI(context, null);
        mWXApi.registerApp(wx_appid);
    }

    /**
     * Only the first call creates the instance; later calls keep it.
     */
    public static void init(Context context, String wx_appid) {
        if (mWXPay == null) {
            mWXPay = new WXPay(context, wx_appid);
        }
    }

    /**
     * Null until init has run.
     */
    public static WXPay getInstance() {
        return mWXPay;
    }

    public IWXAPI getWXApi() {
        return mWXApi;
    }

    /**
     * Sends the order to WeChat. The callback is kept until WeChat answers through onResp.
     */
    public void doPay(String pay_param, WXPayResultCallBack callback) {
        mCallback = callback;

        if (!check()) {
            mCallback.onError(NO_OR_LOW_WX);
            mCallback = null;
            return;
        }

        JSONObject param;
        try {
            param = new JSONObject(pay_param);
        } catch (JSONException e) {
            mCallback.onError(ERROR_PAY_PARAM);
            mCallback = null;
            return;
        }
        if (TextUtils.isEmpty(param.optString("appid")) || TextUtils.isEmpty(param.optString("partnerid"))
                || TextUtils.isEmpty(param.optString("prepayid")) || TextUtils.isEmpty(param.optString("package"))
                || TextUtils.isEmpty(param.optString("noncestr")) || TextUtils.isEmpty(param.optString("timestamp"))
                || TextUtils.isEmpty(param.optString("sign"))) {
            mCallback.onError(ERROR_PAY_PARAM);
            mCallback = null;
            return;
        }

        PayReq req = new PayReq();
        req.appId = param.optString("appid");
        req.partnerId = param.optString("partnerid");
        req.prepayId = param.optString("prepayid");
        req.packageValue = param.optString("package");
        req.nonceStr = param.optString("noncestr");
        req.timeStamp = param.optString("timestamp");
        req.sign = param.optString("sign");

        mWXApi.sendReq(req);
    }

    /**
     * WeChat's errCode: 0 paid, -2 cancelled by the user, any other failed. Only the first answer
     * to a doPay reaches its callback.
     */
    public void onResp(int error_code) {
        if (mCallback == null) {
            return;
        }

        if (error_code == 0) {
            mCallback.onSuccess();
        } else if (error_code == -2) {
            mCallback.onCancel();
        } else {
            mCallback.onError(ERROR_PAY);
        }

        mCallback = null;
    }

    /**
     * WeChat is installed and its version supports paying.
     */
    private boolean check() {
        return mWXApi.isWXAppInstalled() && mWXApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }
}

/*
 * Base Rx subscriber that ties an optional LoadingDialog to a request's lifetime and handles HTTP
 * 401 centrally before handing results on. onStart shows the dialog, onCompleted or onError
 * dismiss it, and onNext and onError forward to MyCallBack and ErrorCallBack.
 */
package com.sydanix.location.subcriber;

import com.sydanix.location.global.GlobalSetting;
import com.sydanix.location.utils.ActivityUtils;
import com.sydanix.location.view.LoadingDialog;

import retrofit2.HttpException;

import rx.Subscriber;

public abstract class MySubcriber<T> extends Subscriber<T> {

    private LoadingDialog loadingDialog = null;

    public MySubcriber() {
    }

    public MySubcriber(LoadingDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onStart() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void onCompleted() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // Nulling the dialog keeps a later onError from touching it again.
            loadingDialog = null;
        }
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof HttpException) {
            int code = ((HttpException) e).code();
            // The jumpingLogin flag makes only the first 401 among concurrent failures clear both
            // tokens and return to login.
            if (code == 401 && !GlobalSetting.getInstance().isJumpingLogin()) {
                GlobalSetting.getInstance().setJumpingLogin(true);
                GlobalSetting.getInstance().setAccessToken(null);
                GlobalSetting.getInstance().setxAccessToken(null);
                ActivityUtils.returnLoginActivity();
            }
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Subclasses still get every error, including a 401 that triggered the login redirect.
        ErrorCallBack(e);
    }

    @Override
    public void onNext(T t) {
        MyCallBack(t);
    }

    /**
     * 成功回调
     */
    protected abstract void MyCallBack(T t);

    /**
     * 失败回调
     */
    protected abstract void ErrorCallBack(Throwable e);

}

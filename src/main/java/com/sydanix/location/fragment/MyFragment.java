/*
 * The profile tab shows the stored phone number under a title, opens one of five screens from its
 * entries, and closes the account through a password dialog. onClick is wired by the generated
 * binding and switches on the clicked id. The close button shows CloseUserDialog, whose confirm
 * callback hands the entered text to closeUser. closeUser posts that text as JSON on an io thread
 * and handles the reply on the main thread.
 */
package com.sydanix.location.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.sydanix.location.R;
import com.sydanix.location.activity.AboutActivity;
import com.sydanix.location.activity.AgreementActivity;
import com.sydanix.location.activity.PermissionSettingActivity;
import com.sydanix.location.activity.PrivacyActivity;
import com.sydanix.location.activity.ProductListActivity;
import com.sydanix.location.base.BaseFragment;
import com.sydanix.location.global.GlobalSetting;
import com.sydanix.location.model.UserCloseModel;
import com.sydanix.location.network.ApiClient;
import com.sydanix.location.subcriber.MySubcriber;
import com.sydanix.location.utils.ActivityUtils;
import com.sydanix.location.utils.ToastUtils;
import com.sydanix.location.view.CloseUserDialog;
import com.sydanix.location.view.LoadingDialog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

//我的
public class MyFragment extends BaseFragment {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_account)
    TextView tvAccount;

    @Override protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        tvTitle.setText(getString(R.string.my_title));
        // The number is read once when the view is made. A phone number changed later shows only
        // after the view is recreated.
        tvAccount.setText(GlobalSetting.getInstance().getUserPhone());
    }

    @OnClick({ R.id.lay_vip, R.id.lay_permission, R.id.lay_about, R.id.lay_agreement, R.id.lay_privacy,
        R.id.btn_close_user })
    public void onClick(View view) {
        // Only the six ids listed in @OnClick reach this method through the binding; any other id
        // falls through and does nothing.
        switch (view.getId()) {
            case R.id.lay_vip: //会员
                ActivityUtils.startActivity(getActivity(), ProductListActivity.class, R.anim.ani_right_in);
                break;
            case R.id.lay_permission: //权限设置
                ActivityUtils.startActivity(getActivity(), PermissionSettingActivity.class, R.anim.ani_right_in);
                break;
            case R.id.lay_about: //关于
                ActivityUtils.startActivity(getActivity(), AboutActivity.class, R.anim.ani_right_in);
                break;
            case R.id.lay_agreement: //用户协议
                // The agreement and privacy screens slide up, while the other three screens come
                // in from the right.
                ActivityUtils.startActivity(getActivity(), AgreementActivity.class, R.anim.ani_up_in);
                break;
            case R.id.lay_privacy: //隐私政策
                ActivityUtils.startActivity(getActivity(), PrivacyActivity.class, R.anim.ani_up_in);
                break;
            case R.id.btn_close_user: //注销账号
                // closeUser runs only from the dialog's confirm callback, with the text that
                // callback passes in.
                new CloseUserDialog(getActivity())
                    .setOnClickBottomListener(new CloseUserDialog.OnClickBottomListener() {
                        @Override public void onConfigClick(String content) {
                            closeUser(content);
                        }
                    })
                    .show();
                break;
        }
    }

    /**
     * Closes the account with its password. On success the tokens are cleared and the login
     * screen replaces every open screen, as after a session expiry.
     */
    private void closeUser(String password) {
        JSONObject object = new JSONObject();
        try {
            // With a literal key and a String value, put has no case that throws here, so the
            // catch only logs.
            object.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApi()
            .userClose(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new MySubcriber<UserCloseModel>(new LoadingDialog(getActivity(), R.style.CustomDialog)) {
                @Override protected void MyCallBack(UserCloseModel model) {
                    if (model.isSucceeded()) {
                        ToastUtils.showToast(getString(R.string.close_user_success));
                        // The tokens are cleared before returnLoginActivity, so anything that
                        // screen reads from GlobalSetting already sees null tokens.
                        GlobalSetting.getInstance().setAccessToken(null);
                        GlobalSetting.getInstance().setxAccessToken(null);
                        ActivityUtils.returnLoginActivity();
                    } else {
                        // On a rejected close the tokens are kept and the user stays on this tab.
                        // The server's status code and error text go to the toast.
                        ToastUtils.showErrorToast(model.getStatusCode(), model.getErrors());
                    }
                }

                // Nothing is done here when the request fails: the tokens stay as they were and no
                // screen changes.
                @Override protected void ErrorCallBack(Throwable e) {

                }
            });
    }
}

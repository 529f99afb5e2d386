/*
 * Lets a user log in with a phone number and password, or open registration from the title bar's
 * right text. The login button is enabled only while both fields hold non-blank text. The phone
 * field is prefilled with the last stored account, and an account returned by the register screen
 * replaces it. A successful login stores the phone, connects the socket client if a location is
 * already known, and starts HomeActivity.
 */
package com.sydanix.location.activity;

import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.sydanix.location.R;
import com.sydanix.location.application.AppConfig;
import com.sydanix.location.application.MyApplication;
import com.sydanix.location.base.BaseActivity;
import com.sydanix.location.global.GlobalSetting;
import com.sydanix.location.model.UserLoginModel;
import com.sydanix.location.network.ApiClient;
import com.sydanix.location.subcriber.MySubcriber;
import com.sydanix.location.utils.ActivityUtils;
import com.sydanix.location.utils.NettyUtils;
import com.sydanix.location.utils.StringUtils;
import com.sydanix.location.utils.TextChangeListener;
import com.sydanix.location.utils.ToastUtils;
import com.sydanix.location.view.LoadingDialog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity {

    @BindView(R.id.view_top)
    LinearLayout viewTop;
    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_right)
    TextView tvRegister;
    @BindView(R.id.logo)
    LinearLayout viewLogo;
    @BindView(R.id.register)
    LinearLayout viewRegister;

    /**
     * Request code that onActivityResult matches to recognise the register screen's result.
     */
    private static final int REGISTER_CODE = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        super.initView();
        // Puts the layout in its login form: the register section is hidden, the top bar
        // background is cleared and the logo is shown.
        viewRegister.setVisibility(View.GONE);
        viewTop.setBackground(null);
        viewLogo.setVisibility(View.VISIBLE);

        tvTitle.setText(getString(R.string.login_title));
        tvRegister.setText(getString(R.string.register));
        // Each listener checks its own new text plus the other field's current text, so the button
        // follows both fields. For example, "138" with an empty password stays disabled, and
        // spaces alone count as empty after trim.
        etMobile.addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                btnLogin.setEnabled(editable.toString().trim().length() > 0 && etPassword.getText().toString().trim().length() > 0);
            }
        });

        etPassword.addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                btnLogin.setEnabled(editable.toString().trim().length() > 0 && etMobile.getText().toString().trim().length() > 0);
            }
        });
    }

    @Override
    protected void initData() {
        // Prefills the account saved by the last successful login, if there is one.
        String user = AppConfig.getUser();
        if (user != null) {
            etMobile.setText(user);
        }
    }

    @OnClick({R.id.btn_login, R.id.tv_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_right:
                // Started with REGISTER_CODE so onActivityResult can pick up the new account.
                ActivityUtils.startActivity(this, RegisterActivity.class, REGISTER_CODE, R.anim.ani_right_in);
                break;
            default:
                break;
        }
    }

    private void login() {
        final String phone = etMobile.getText().toString().trim();
        // Only the phone format is checked before the request is sent.
        if (!StringUtils.regexPhone(phone)) {
            ToastUtils.showToast(getString(R.string.error_phone_tip));
            return;
        }

        JSONObject object = new JSONObject();
        try {
            object.put("appKey", MyApplication.getAppKey());
            object.put("account", phone);
            object.put("password", etPassword.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getApi()
                .userLogin(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<UserLoginModel>(new LoadingDialog(this, R.style.CustomDialog)) {
                    @Override
                    protected void MyCallBack(UserLoginModel model) {
                        if (model.isSucceeded()) {
                            // The stored account is the one initData prefills next time.
                            AppConfig.setUser(phone);
                            GlobalSetting.getInstance().setUserPhone(phone);
                            // The socket client connects here only when a fix is already known;
                            // otherwise HomeActivity's system init can connect it later, once a
                            // token is present.
                            if (GlobalSetting.getInstance().getLocation() != null) {
                                NettyUtils.connectNettyClient(GlobalSetting.getInstance().getLocation());
                            }
                            ActivityUtils.startActivity(LoginActivity.this, HomeActivity.class, true, R.anim.ani_right_in);
                        } else {
                            ToastUtils.showErrorToast(model.getStatusCode(), model.getErrors());
                        }
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {
                        // Request failures show the throwable's text as a toast.
                        ToastUtils.showToast(e.toString());
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful register result fills the field, and a missing account extra leaves
        // the field unchanged.
        if (requestCode == REGISTER_CODE && resultCode == RESULT_OK) {
            if (data.hasExtra("account")) {
                etMobile.setText(data.getStringExtra("account"));
            }
        }
    }

}

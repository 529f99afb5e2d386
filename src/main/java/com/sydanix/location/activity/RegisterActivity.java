/*
 * Runs the phone-number sign-up screen: it keeps the register button enabled only while every
 * required field is filled in, it can request an SMS code, and it submits the registration.
 * GlobalSetting.isNeedSmsCode() is read in three places: to show the verification row, to attach
 * that field's listener, and inside checkVerify(). A successful code request grays out the code
 * button and starts mCountDownTimer, which re-enables the button after 60 seconds. A successful
 * registration returns the trimmed phone number to the calling screen as the "account" extra with
 * RESULT_OK, then closes this screen.
 */
package com.sydanix.location.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.sydanix.location.R;
import com.sydanix.location.application.MyApplication;
import com.sydanix.location.base.BaseActivity;
import com.sydanix.location.global.GlobalSetting;
import com.sydanix.location.model.SendRegisterCodeModel;
import com.sydanix.location.model.UserRegisterPhoneModel;
import com.sydanix.location.network.ApiClient;
import com.sydanix.location.subcriber.MySubcriber;
import com.sydanix.location.utils.ActivityUtils;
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

public class RegisterActivity extends BaseActivity {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.btn_verify_code)
    Button btnVerifyCode;
    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.et_re_password)
    EditText etRePassword;
    @BindView(R.id.btn_register)
    Button btnRegister;
    @BindView(R.id.cb_agree)
    CheckBox cbAgree;
    @BindView(R.id.lay_verification)
    LinearLayout layVerification;
    @BindView(R.id.tv_protocol)
    TextView tvProtocol;
    @BindView(R.id.et_verification)
    EditText etVerify;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.view_top)
    LinearLayout viewTop;
    @BindView(R.id.logo)
    LinearLayout viewLogo;

    /**
     * Runs for 60 seconds and ticks once a second. It is started only after the server confirms
     * that a code was sent, and onDestroy cancels it so that its callbacks never touch the button
     * after the screen is gone.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division shows whole seconds left, so 59400 ms remaining shows "59 S".
            btnVerifyCode.setText((millisUntilFinished / 1000) + " S");
        }

        @Override
        public void onFinish() {
            // Restores the enabled state, colour and label that sendRegisterCode changed on
            // success, so the user can ask for a new code.
            btnVerifyCode.setEnabled(true);
            btnVerifyCode.setTextColor(getResources().getColor(R.color.color_12CBA1));
            btnVerifyCode.setText(getString(R.string.get_verify_code));
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        super.initView();
        viewLogo.setVisibility(View.GONE);
        tvLeft.setText(getString(R.string.login));
        tvTitle.setText(getString(R.string.register));
        viewTop.setBackground(null);
        // Two fixed-range spans make parts of the protocol sentence open the agreement and privacy
        // screens.
        SpannableStringBuilder spanStr = new SpannableStringBuilder(getString(R.string.i_agree_protocol));
        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ActivityUtils.startActivity(RegisterActivity.this, AgreementActivity.class, R.anim.ani_up_in);
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ActivityUtils.startActivity(RegisterActivity.this, PrivacyActivity.class, R.anim.ani_up_in);
            }
        };
        // The spans cover characters 7 to 12 and 13 to 18 of the i_agree_protocol string. Any
        // wording or translation of that string must be at least 19 characters long and put the
        // link words at these offsets, or setSpan throws IndexOutOfBoundsException or the wrong
        // words become links.
        spanStr.setSpan(agreementSpan, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(privacySpan, 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpans, so
        // neither link would respond.
        tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        tvProtocol.setText(spanStr);
        // The row is only made visible here and is never hidden, so when no code is required it
        // keeps whatever visibility the layout gives it.
        if (GlobalSetting.getInstance().isNeedSmsCode()) {
            layVerification.setVisibility(View.VISIBLE);
        }
        initListener();
    }

    /**
     * Each listener applies the same rule: the register button is enabled only when the mobile,
     * password and repeat fields are non-blank after trimming, checkVerify() passes, and the
     * agreement box is checked. The listener reads the field that changed from its Editable and
     * every other field from its view, so a new required input has to be added to all five
     * conditions.
     */
    private void initListener() {
        etMobile.addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Example: with the password, repeat and agreement box set and no code required,
                // typing "1" here enables the button, and deleting it or typing only spaces
                // disables it again.
                btnRegister.setEnabled(s.toString().trim().length() > 0
                        && etPassword.getText().toString().trim().length() > 0
                        && etRePassword.getText().toString().trim().length() > 0
                        && checkVerify()
                        && cbAgree.isChecked());
            }
        });

        etPassword.addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                btnRegister.setEnabled(s.toString().trim().length() > 0
                        && etMobile.getText().toString().trim().length() > 0
                        && checkVerify()
                        && etRePassword.getText().toString().trim().length() > 0
                        && cbAgree.isChecked());
            }
        });

        etRePassword.addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                btnRegister.setEnabled(s.toString().trim().length() > 0
                        && etMobile.getText().toString().trim().length() > 0
                        && etPassword.getText().toString().trim().length() > 0
                        && checkVerify()
                        && cbAgree.isChecked());
            }
        });

        // This listener is attached only when a code is required, and it tests its own text
        // directly instead of calling checkVerify().
        if (GlobalSetting.getInstance().isNeedSmsCode()) {
            etVerify.addTextChangedListener(new TextChangeListener() {
                @Override
                public void afterTextChanged(Editable s) {
                    btnRegister.setEnabled(s.toString().trim().length() > 0
                            && etMobile.getText().toString().trim().length() > 0
                            && etPassword.getText().toString().trim().length() > 0
                            && etRePassword.getText().toString().trim().length() > 0
                            && cbAgree.isChecked());
                }
            });
        }

        // Unchecking the box disables registration at once, whatever the fields hold.
        cbAgree.setOnCheckedChangeListener((buttonView, isChecked) -> btnRegister.setEnabled(isChecked
                && etMobile.getText().toString().trim().length() > 0
                && etPassword.getText().toString().trim().length() > 0
                && etRePassword.getText().toString().trim().length() > 0
                && checkVerify()));
    }

    /**
     * Returns true when no SMS code is required, so a blank code field never blocks registration
     * in that mode. When a code is required it returns true only if the code field has text after
     * trimming.
     */
    private boolean checkVerify() {
        if (!GlobalSetting.getInstance().isNeedSmsCode()) {
            return true;
        } else {
            return etVerify.getText().toString().trim().length() > 0;
        }
    }

    /**
     * The R.id.register view closes this screen without setting a result. The other two ids start
     * the code request and the registration.
     */
    @OnClick({R.id.register, R.id.btn_verify_code, R.id.btn_register})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register:
                ActivityUtils.finishActivity(this);
                break;
            case R.id.btn_verify_code:
                sendRegisterCode();
                break;
            case R.id.btn_register:
                register();
                break;
        }
    }

    /**
     * An invalid phone number, as judged by StringUtils.regexPhone, only shows a toast and sends
     * nothing. Otherwise the code posts {appKey, phone} as JSON on the IO scheduler and handles
     * the reply on the main thread, because the callbacks change views.
     */
    private void sendRegisterCode() {
        String phone = etMobile.getText().toString().trim();
        if (!StringUtils.regexPhone(phone)) {
            ToastUtils.showToast(getString(R.string.error_phone_tip));
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("appKey", MyApplication.getAppKey());
                jsonObject.put("phone", phone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiClient.getApi()
                    .sendRegisterCode(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                            jsonObject.toString()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MySubcriber<SendRegisterCodeModel>() {
                        @Override
                        protected void MyCallBack(SendRegisterCodeModel model) {
                            // Only a successful reply locks the button and starts the countdown. A
                            // server-side failure or a network error leaves the button enabled so
                            // the user can try again.
                            if (model.isSucceeded()) {
                                btnVerifyCode.setEnabled(false);
                                btnVerifyCode.setTextColor(getResources().getColor(R.color.color_gray));
                                mCountDownTimer.start();
                                ToastUtils.showToast(getString(R.string.send_verify_success));
                            } else {
                                ToastUtils.showErrorToast(model.getStatusCode(), model.getErrors());
                            }
                        }

                        @Override
                        protected void ErrorCallBack(Throwable e) {
                            ToastUtils.showToast(getString(R.string.send_verify_fail));
                        }
                    });
        }
    }

    /**
     * The checks run in order: the phone format first, then whether the two passwords match after
     * trimming, so "abc " and "abc" count as equal. Either failure shows a toast and returns
     * before any request is made. The code itself is not checked here, because the button's
     * enabled rule already covers it.
     */
    private void register() {
        String phone = etMobile.getText().toString().trim();
        if (!StringUtils.regexPhone(phone)) {
            ToastUtils.showToast(getString(R.string.error_phone_tip));
            return;
        } else if (!etPassword.getText().toString().trim().equals(etRePassword.getText().toString().trim())) {
            ToastUtils.showToast(getString(R.string.two_password_diff));
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appKey", MyApplication.getAppKey());
            jsonObject.put("phone", phone);
            jsonObject.put("password", etPassword.getText().toString().trim());
            jsonObject.put("rePassword", etRePassword.getText().toString().trim());
            // The code field is always sent, which means an empty string when no SMS code is
            // required.
            jsonObject.put("verificationCode", etVerify.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApi()
                .userRegister(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        jsonObject.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<UserRegisterPhoneModel>(new LoadingDialog(this, R.style.CustomDialog)) {
                    @Override
                    protected void MyCallBack(UserRegisterPhoneModel model) {
                        if (model.isSucceeded()) {
                            ToastUtils.showToast(getString(R.string.register_success));
                            Intent intent = new Intent();
                            // The account is read again from the field when the reply arrives, so
                            // it is whatever the field holds at that moment.
                            intent.putExtra("account", etMobile.getText().toString().trim());
                            setResult(Activity.RESULT_OK, intent);
                            ActivityUtils.finishActivity(RegisterActivity.this);
                        } else {
                            ToastUtils.showErrorToast(model.getStatusCode(), model.getErrors());
                        }
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {
                        ToastUtils.showToast(getString(R.string.register_fail));
                    }
                });
    }

    /**
     * Cancelling the timer after super.onDestroy() stops any later onTick or onFinish from
     * updating the code button.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCountDownTimer.cancel();
    }
}

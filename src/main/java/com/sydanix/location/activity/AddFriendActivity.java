/*
 * Lets the user send a friend request by phone number, or share an invitation page to a WeChat
 * chat. Both actions post a JSON body to the API and handle the reply on the main thread. When the
 * reply says the account lacks authorization, they open ProductListActivity with
 * Constant.addFriendCode, and an OK result for that code comes back through onActivityResult and
 * resends the friend request. A tip dialog may open first, driven by GlobalSetting flags.
 */
package com.sydanix.location.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.sydanix.location.R;
import com.sydanix.location.application.MyApplication;
import com.sydanix.location.base.BaseActivity;
import com.sydanix.location.constant.Constant;
import com.sydanix.location.global.GlobalSetting;
import com.sydanix.location.model.FriendApplyModel;
import com.sydanix.location.model.UserInfoModel;
import com.sydanix.location.network.ApiClient;
import com.sydanix.location.subcriber.MySubcriber;
import com.sydanix.location.utils.ActivityUtils;
import com.sydanix.location.utils.StringUtils;
import com.sydanix.location.utils.TextChangeListener;
import com.sydanix.location.utils.ToastUtils;
import com.sydanix.location.view.AddFriendmentTipDialog;
import com.sydanix.location.view.CommDialog;
import com.sydanix.location.view.LoadingDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * DESC：添加好友
 */
public class AddFriendActivity extends BaseActivity {
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_remark)
    EditText etRemark;
    @BindView(R.id.btn_add)
    Button btnAdd;
    private CommDialog dialog;
    /**
     * Recreated and registered on every share, and the reply callback reads this field when it
     * sends the request.
     */
    private IWXAPI api;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_friend;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        // The tip shows only when GlobalSetting reports permission, tips are enabled and the
        // dialog has not been suppressed. Choosing use calls checkPermission and, if the checkbox
        // is ticked, stores the suppressed flag so later visits skip the tip.
        if (GlobalSetting.getInstance().isHasPermission()
                && GlobalSetting.getInstance().isShowFindTips()
                && !GlobalSetting.getInstance().getAddFriendDialogStatus()){
            AddFriendmentTipDialog tipDialog =new AddFriendmentTipDialog(this);
            tipDialog.withContent(GlobalSetting.getInstance().getFindTips())
                    .setOnClickBottomListener(new AddFriendmentTipDialog.OnClickBottomListener() {
                @Override
                public void onUseClick() {
                    checkPermission();
                    if(tipDialog.getCheck()){
                        GlobalSetting.getInstance().setAddFriendDialogStatus(true);
                    }
                }
            }).show();
        }
        // An optional phone extra prefills the field, and it is null when the screen is opened
        // without one.
        String phone = getIntent().getStringExtra("phone");
        imgBack.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.add_friend_title);
        // The watcher is attached before the prefill below, so setText triggers it and a prefilled
        // number enables the add button at once. Whitespace-only input leaves the button disabled.
        etPhone.addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                btnAdd.setEnabled(s.toString().trim().length() > 0);
            }
        });
        if (phone != null)
            etPhone.setText(phone);

    }

    @OnClick({R.id.img_back, R.id.btn_add,R.id.lay_item_share})
    public void onClick(View view) {
        // All three ids arrive through the binding's click listeners. Share always targets a chat
        // session and never the timeline, because false is passed.
        int id = view.getId();
        if (id == R.id.img_back) {
            ActivityUtils.finishActivity(this);
        } else if (id == R.id.btn_add) {

            addFriend();
        }else if (id == R.id.lay_item_share){
            doWXshare(false);
        }
    }

    private void showNoPermissionDialog() {
        dialog = new CommDialog(this).withTitle(getString(R.string.tip_title))
                .withContent(GlobalSetting.getInstance().getFindTips())
                .withPositionText(getString(R.string.i_known))
                .setOnClickBottomListener(new CommDialog.OnClickBottomListener() {
                    @Override
                    public void onConfigClick() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick() {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    private void addFriend() {
        // Checks run before any request. A number failing StringUtils.regexPhone, or one equal to
        // the stored user phone from GlobalSetting, only shows a toast. For example, entering the
        // user's own number returns without calling the API.
        String phone = etPhone.getText().toString().trim();
        if (!StringUtils.regexPhone(phone)) {
            ToastUtils.showToast(getString(R.string.error_phone_tip));
            return;
        }
        if (phone.equals(GlobalSetting.getInstance().getUserPhone())) {
            ToastUtils.showToast(getString(R.string.can_not_add_self));
            return;
        }
        // The remark is sent as mark only when it is non-blank after trimming, so an empty remark
        // leaves the key out of the JSON.
        String remark = etRemark.getText().toString().trim();
        JSONObject object = new JSONObject();
        try {
            object.put("phone", phone);
            if (!remark.isEmpty()) object.put("mark", remark);

            // When MyApplication.isIsVivo() is true, the request also sets allowViewLocation to
            // false.
            if (MyApplication.isIsVivo()){
                //vivo机型适配
                object.put("allowViewLocation", false);
            }
        } catch (JSONException e) {

        }
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // where the toast, finish and activity start below run. The subscriber is given a
        // LoadingDialog.
        ApiClient.getApi().friendApply(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                object.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<FriendApplyModel>(new LoadingDialog(this, R.style.CustomDialog)) {
                    @Override
                    protected void MyCallBack(FriendApplyModel model) {
                        if (model.isSucceeded()) {
                            // A successful reply still needs data.isAuth. When it is true the
                            // request is done and the screen closes. Otherwise the user is sent to
                            // ProductListActivity with the request code that onActivityResult
                            // watches.
                            if (model.getData().isAuth()) {
                                ToastUtils.showToast(getString(R.string.add_friend_success));
                                ActivityUtils.finishActivity(AddFriendActivity.this);
                            } else {
                                ActivityUtils.startActivity(AddFriendActivity.this,
                                        ProductListActivity.class, Constant.addFriendCode, R.anim.ani_up_in);
                            }
                        } else {
                            // A non-success reply shows its status code and errors as a toast.
                            ToastUtils.showErrorToast(model.getStatusCode(), model.getErrors());
                        }

                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }

                });
    }
    private void doWXshare(boolean isTimelineCb){
        // The app id from MyApplication is used both to create the API object and to register it,
        // before any request is sent.
        String wechatAppid =MyApplication.getWxAppid();
        api = WXAPIFactory.createWXAPI(this, wechatAppid, true);
        api.registerApp(wechatAppid);
        WXWebpageObject webpage = new WXWebpageObject();
        // The shared message is a web page link whose URL, title and description all come from
        // string resources.
        webpage.webpageUrl = getString(R.string.wx_share_webpageUrl);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = getString(R.string.wx_share_title);
        msg.description = getString(R.string.wx_share_description);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string is the current time in milliseconds. scene picks the timeline
        // when the flag is true, and a chat session otherwise.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        req.message = msg;
        JSONObject object =new JSONObject();
        // appKey is always sent. The location fields from GlobalSetting are added only when it
        // reports permission, so without permission the body carries the key alone.
        try {
            object.put("appKey",MyApplication.getAppKey());
            if (GlobalSetting.getInstance().isHasPermission()){
                object.put("latitude",GlobalSetting.getInstance().getLocation().getLatitude());
                object.put("longitude",GlobalSetting.getInstance().getLocation().getLongitude());
                object.put("province",GlobalSetting.getInstance().getLocation().getProvince());
                object.put("city",GlobalSetting.getInstance().getLocation().getCity());
                object.put("area",GlobalSetting.getInstance().getLocation().getDistrict());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApi().userInfo(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                object.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<UserInfoModel>() {
                    @Override
                    protected void MyCallBack(UserInfoModel model) {
                        if (model.isSucceeded()){
                            // The prepared share request is sent only if the reply says the
                            // account is authorized. Otherwise ProductListActivity opens with
                            // Constant.addFriendCode, the same code the friend-request path uses.
                            if(model.getData().getAuth()){
                                api.sendReq(req);
                            }else {
                                ActivityUtils.startActivity(AddFriendActivity.this,
                                        ProductListActivity.class,Constant.addFriendCode,R.anim.ani_up_in);
                            }
                        }else {
                            ToastUtils.showErrorToast(model.getStatusCode(),model.getErrors());
                        }
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both paths use Constant.addFriendCode, so an OK result after the share path also calls
        // addFriend, which then reads whatever the phone and remark fields hold.
        if (resultCode==RESULT_OK&&requestCode==Constant.addFriendCode){
            addFriend();
        }
    }
}

/*
 * Shows one friend-request to-do and lets the user answer it. initView reads the to-do from the
 * intent and picks one of two states for the bottom area. If the to-do is still open, it shows the
 * agree and refuse menu. If it was already handled, it shows a result text. handleFriendApply
 * sends the answer off the main thread. On success it switches to the result text through
 * showResult, which hides the menu.
 */
package com.sydanix.location.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.sydanix.location.R;
import com.sydanix.location.base.BaseActivity;
import com.sydanix.location.event.RefreshFriendListEvent;
import com.sydanix.location.model.FriendHandleModel;
import com.sydanix.location.model.FriendTodoListModel;
import com.sydanix.location.network.ApiClient;
import com.sydanix.location.subcriber.MySubcriber;
import com.sydanix.location.utils.ActivityUtils;
import com.sydanix.location.utils.ToastUtils;
import com.sydanix.location.view.LoadingDialog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Function：待办消息详情。The to-do arrives under the extra "model"; agree or refuse answers it
 * through Friend/Handle.
 */
public class FriendMessageActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_apply_time)
    TextView tvApplyTime;
    @BindView(R.id.tv_Mesg)
    TextView tvMesg;
    @BindView(R.id.lay_menu)
    LinearLayout layMenu;
    @BindView(R.id.handleresult)
    TextView HandleResult;
    /**
     * The to-do shown; its id is what the answer refers to.
     */
    private FriendTodoListModel.FriendData data;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend_message;
    }

    @Override
    protected void initView() {
        super.initView();
        tvTitle.setText(R.string.friend_message_title);
        // There is no null check here. Without the "model" extra, data is null and the next line
        // throws.
        data = (FriendTodoListModel.FriendData) getIntent().getSerializableExtra("model");
        tvPhone.setText(data.getPhone());
        tvApplyTime.setText(data.getApplyTime());
        tvMesg.setText(data.getMessage());
        // A to-do already handled shows no menu, only that it was handled.
        if (data.isHandle()) {
            showResult(getString(R.string.processed_read));
        } else {
            layMenu.setVisibility(View.VISIBLE);
            HandleResult.setVisibility(View.GONE);
        }
    }

    /**
     * tv_agree and tv_refuse map to true and false for handleFriendApply.
     */
    @OnClick({R.id.img_back, R.id.tv_agree, R.id.tv_refuse})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                ActivityUtils.finishActivity(FriendMessageActivity.this);
                break;
            case R.id.tv_agree:
                handleFriendApply(true);
                break;
            case R.id.tv_refuse:
                handleFriendApply(false);
                break;
            default:
                break;
        }
    }

    /**
     * Swaps the menu for a single result line. It is used both for to-dos handled earlier and
     * right after a successful answer.
     */
    private void showResult(String result) {
        layMenu.setVisibility(View.GONE);
        HandleResult.setVisibility(View.VISIBLE);
        HandleResult.setText(result);
    }

    /**
     * Request body is {"todoId": <to-do id>, "isAgreed": <answer>}, as BaseActivity sends it. As
     * there, only an accepted to-do posts RefreshFriendListEvent.
     */
    private void handleFriendApply(boolean isAgree) {
        // The answer is sent on an IO thread, and the callback runs on the main thread, where
        // showResult may change the views.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("todoId", data.getTodoId());
            jsonObject.put("isAgreed", isAgree);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApi().friendHandle(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<FriendHandleModel>(new LoadingDialog(this, R.style.CustomDialog)) {
                    @Override
                    protected void MyCallBack(FriendHandleModel response) {
                        if (response.isSucceeded()) {
                            // The result text names the answer just sent. For example, a refusal
                            // that succeeds shows handle_refused.
                            showResult(getString(isAgree ? R.string.handle_agreed : R.string.handle_refused));
                            if (isAgree) {
                                EventBus.getDefault().post(new RefreshFriendListEvent());
                            }
                        } else {
                            // On a refusal from the server the menu stays visible, so the user may
                            // answer again.
                            ToastUtils.showErrorToast(response.getStatusCode(), response.getErrors());
                        }
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });
    }
}

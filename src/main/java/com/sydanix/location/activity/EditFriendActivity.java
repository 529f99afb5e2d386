/*
 * Shows one friend's phone, remark and permission switch, and sends each edit to the server as its
 * own JSON request. Each request runs on an IO thread and is answered on the main thread. The
 * field model is the state these steps share. initView fills it from the intent, and the views are
 * drawn from it. Each success updates it before telling the friend list to refresh, and a failed
 * permission change restores the switch from it. initView must have run before any click, because
 * every request reads model.getFriendId().
 */
package com.sydanix.location.activity;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.sydanix.location.R;
import com.sydanix.location.base.BaseActivity;
import com.sydanix.location.event.RefreshFriendListEvent;
import com.sydanix.location.model.ChangeAllowViewLocationModel;
import com.sydanix.location.model.ChangeMarkModel;
import com.sydanix.location.model.DeleteFriendModel;
import com.sydanix.location.model.FriendListModel;
import com.sydanix.location.network.ApiClient;
import com.sydanix.location.subcriber.MySubcriber;
import com.sydanix.location.utils.ActivityUtils;
import com.sydanix.location.utils.ToastUtils;
import com.sydanix.location.view.CommDialog;
import com.sydanix.location.view.InputDialog;
import com.sydanix.location.view.LoadingDialog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Function：编辑好友。The friend arrives under the extra "model" (FriendsFragment.editFriend):
 * change the remark, allow or forbid him to view my location, delete him. Each change that
 * succeeds posts RefreshFriendListEvent.
 */
public class EditFriendActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_mark)
    TextView tvMark;
    @BindView(R.id.switch_allow_view)
    Switch switchAllowView;
    /**
     * The friend being edited. It is changed only after the server accepts a change, so it is the
     * reference used to undo a failed switch change.
     */
    private FriendListModel.FriendData.Item model;
    /**
     * Kept so the success callback in changeMark can dismiss the dialog the remark came from.
     */
    private InputDialog inputDialog;
    private CommDialog dialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_friend;
    }

    @Override
    protected void initView() {
        super.initView();
        tvTitle.setText(R.string.edit_friend_title);
        // There is no null check here. Without the "model" extra, model is null and the next line
        // throws a NullPointerException.
        model = (FriendListModel.FriendData.Item) getIntent().getSerializableExtra("model");
        tvPhone.setText(model.getPhone());
        tvMark.setText(model.getMark());
        switchAllowView.setChecked(model.isAllowViewLocation());
        // A click has already toggled the switch; its new state is what gets sent. Restoring the
        // state after a failure uses setChecked, which does not click.
        switchAllowView.setOnClickListener(v -> changeAllowViewLocation(switchAllowView.isChecked()));
    }

    /**
     * The binding class debounces repeated taps before calling this. The switch is not routed
     * here; initView gives it its own listener.
     */
    @OnClick({R.id.img_back, R.id.lay_mark, R.id.tv_delete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                ActivityUtils.finishActivity(EditFriendActivity.this);
                break;
            case R.id.lay_mark:
                showMarkDialog();
                break;
            case R.id.tv_delete:
                showDeleteDialog();
                break;
            default:
                break;
        }
    }

    private void showMarkDialog() {
        // Each tap builds a new dialog and overwrites inputDialog, so changeMark's callback
        // dismisses the latest one. The entry is trimmed, so "  Tom " is sent as "Tom". changeMark
        // itself does not reject an empty result.
        inputDialog = new InputDialog(this).withTitle(getString(R.string.change_mark_title))
                .withTips(model.getPhone())
                .withHint(getString(R.string.change_mark_hint))
                .setOnClickBottomListener(content -> changeMark(content.trim()));
        inputDialog.show();
    }

    private void showDeleteDialog() {
        // Only the positive button acts. Choosing no leaves the friend untouched.
        dialog = new CommDialog(this).withTitle(getString(R.string.tip_title))
                .withContent(getString(R.string.delete_friend_tip))
                .withPositionText(getString(R.string.yes))
                .withNegativeText(getString(R.string.no))
                .setOnClickBottomListener(new CommDialog.OnClickBottomListener() {
                    @Override
                    public void onConfigClick() {
                        deleteFriend();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
        dialog.show();
    }

    /**
     * Request body is {"friendId": <id>, "mark": <remark>}. The dialog stays open on failure.
     */
    private void changeMark(String mark) {
        JSONObject object = new JSONObject();
        try {
            object.put("friendId", model.getFriendId());
            object.put("mark", mark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Network work runs on the IO scheduler, and the callbacks run on the main thread, where
        // the views and dialogs may be touched.
        ApiClient.getApi().changeMark(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<ChangeMarkModel>(new LoadingDialog(this, R.style.CustomDialog)) {
                    @Override
                    protected void MyCallBack(ChangeMarkModel response) {
                        // On success, the local copy and the label take the trimmed remark that
                        // was sent, not a value read from the response.
                        if (response.isSucceeded()) {
                            inputDialog.dismiss();
                            model.setMark(mark);
                            tvMark.setText(mark);
                            ToastUtils.showToast(getString(R.string.change_success));
                            EventBus.getDefault().post(new RefreshFriendListEvent());
                        } else {
                            // On a refusal the input dialog stays open, so the remark can be
                            // edited and sent again.
                            ToastUtils.showErrorToast(response.getStatusCode(), response.getErrors());
                        }
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });
    }

    /**
     * Request body is {"friendId": <id>, "allowViewLocation": <whether he may view my location>}.
     * When the change is not made, the switch goes back to the stored state.
     */
    private void changeAllowViewLocation(boolean allow) {
        JSONObject object = new JSONObject();
        try {
            object.put("friendId", model.getFriendId());
            object.put("allowViewLocation", allow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApi().changeAllowViewLocation(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<ChangeAllowViewLocationModel>(new LoadingDialog(this, R.style.CustomDialog)) {
                    @Override
                    protected void MyCallBack(ChangeAllowViewLocationModel response) {
                        // The stored state changes only here, after the server accepted it. For
                        // example, switching on and getting success leaves both the switch and
                        // model at true.
                        if (response.isSucceeded()) {
                            model.setAllowViewLocation(allow);
                            ToastUtils.showToast(getString(R.string.change_success));
                            EventBus.getDefault().post(new RefreshFriendListEvent());
                        } else {
                            // The switch already shows the requested state, so a refusal puts it
                            // back to the stored one. If it was switched on while model holds
                            // false, it returns to off.
                            switchAllowView.setChecked(model.isAllowViewLocation());
                            ToastUtils.showErrorToast(response.getStatusCode(), response.getErrors());
                        }
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {
                        // A failed call is undone the same way, so the switch does not keep a
                        // state the server did not take.
                        switchAllowView.setChecked(model.isAllowViewLocation());
                    }
                });
    }

    /**
     * Request body is {"friendId": <id>}. On success the screen closes.
     */
    private void deleteFriend() {
        JSONObject object = new JSONObject();
        try {
            object.put("friendId", model.getFriendId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApi().deleteFriend(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<DeleteFriendModel>(new LoadingDialog(this, R.style.CustomDialog)) {
                    @Override
                    protected void MyCallBack(DeleteFriendModel response) {
                        // The screen closes only after a confirmed delete. A refusal keeps it open
                        // and shows the error toast.
                        if (response.isSucceeded()) {
                            ToastUtils.showToast(getString(R.string.delete_success));
                            EventBus.getDefault().post(new RefreshFriendListEvent());
                            ActivityUtils.finishActivity(EditFriendActivity.this);
                        } else {
                            ToastUtils.showErrorToast(response.getStatusCode(), response.getErrors());
                        }
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });
    }
}

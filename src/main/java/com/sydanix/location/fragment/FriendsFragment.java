/*
 * Shows the user's own row followed by a paged friend list fetched from the server, with
 * pull-to-refresh reloading it and load-more adding to it. dataList is shared with FriendAdapter,
 * and row 0 is reserved for meItem with friend rows after it. Adapter menu callbacks lead to
 * dialing, editing or location actions. Location actions first check the permission flag in
 * GlobalSetting, then either post location data on EventBus, offer a request dialog or open the
 * product list. EventBus events received between onStart and onStop reset paging and reload the
 * list.
 */
package com.sydanix.location.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.sydanix.location.R;
import com.sydanix.location.activity.AddFriendActivity;
import com.sydanix.location.activity.EditFriendActivity;
import com.sydanix.location.activity.ProductListActivity;
import com.sydanix.location.adapter.FriendAdapter;
import com.sydanix.location.base.BaseActivity;
import com.sydanix.location.base.BaseFragment;
import com.sydanix.location.constant.Constant;
import com.sydanix.location.event.RefreshFriendListEvent;
import com.sydanix.location.global.GlobalSetting;
import com.sydanix.location.model.ApplyViewLocationModel;
import com.sydanix.location.model.FriendListModel;
import com.sydanix.location.model.SubscribeLocationModel;
import com.sydanix.location.model.ToDoNoticeModel;
import com.sydanix.location.network.ApiClient;
import com.sydanix.location.subcriber.MySubcriber;
import com.sydanix.location.utils.ActivityUtils;
import com.sydanix.location.utils.ToastUtils;
import com.sydanix.location.view.CommDialog;
import com.zhangxq.refreshlayout.QRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

//联系人
public class FriendsFragment extends BaseFragment
    implements FriendAdapter.menuClickListener, QRefreshLayout.OnRefreshListener, QRefreshLayout.OnLoadListener {

    /**
     * ButterKnife fills these views from the layout; they are null before binding and after
     * unbind, which is why the network callbacks check refreshLayout for null.
     */
    @BindView(R.id.refresh_view)
    QRefreshLayout refreshLayout;
    @BindView(R.id.recycler_friends)
    RecyclerView recyclerFriends;

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.view_top)
    LinearLayout viewTop;
    @BindView(R.id.tv_friends)
    LinearLayout viewFriends;
    @BindView(R.id.register)
    LinearLayout viewRegister;
    private FriendAdapter adapter;
    /**
     * Mutated in place here and handed again to the adapter through setDataList after each change.
     */
    private List<FriendListModel.FriendData.Item> dataList = new ArrayList<>();
    /**
     * One-based page number. onLoad raises it before a request, and a failed later page lowers it
     * back.
     */
    private int pageIndex = 1;
    private final int pageSize = 20;
    /**
     * Empty placeholder until setMeLocation swaps in a new item holding the address and update
     * time.
     */
    private FriendListModel.FriendData.Item meItem = new FriendListModel.FriendData.Item();
    /**
     * Server timestamp from the last successful list reply. Zero means none, and then it is left
     * out of the request; refreshData resets it.
     */
    private long timestamp;
    private boolean friend = true;
    private CommDialog dialog;
    private String friendId;//查看的好友id
    /**
     * Own-location payload built by checkfriend and posted on EventBus.
     */
    private SubscribeLocationModel.LocationData data;

    @Override protected int getLayoutId() {
        return R.layout.fragment_friends;
    }

    @Override protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The header layout is shared, so the register block is hidden, the friends block is shown
        // and the top background is removed here.
        viewRegister.setVisibility(View.GONE);
        viewFriends.setVisibility(View.VISIBLE);
        viewTop.setBackground(null);
        tvTitle.setText(getString(R.string.add_friend_title));
        //添加我自己. HomeActivity.onResume refreshes before this view exists, which may have filled it.
        if (dataList.isEmpty()) dataList.add(meItem);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_12CBA1),
            getResources().getColor(R.color.color_green),
            getResources().getColor(R.color.color_red));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        recyclerFriends.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Built over the same list object the network callback fills, so rows that arrived before
        // the view existed appear at once.
        adapter = new FriendAdapter(getActivity(), dataList);
        adapter.setMenuClickListener(this);
        recyclerFriends.setAdapter(adapter);
    }

    /**
     * Every resume restarts at page 1 but keeps the timestamp and the current rows; the page-1
     * reply then clears and rebuilds dataList.
     */
    @Override public void onResume() {
        super.onResume();
        pageIndex = 1;
        reqFriendList();
    }

    /**
     * Registered only while started, so non-sticky events posted while stopped never reach this
     * fragment.
     */
    @Override public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sends pageIndex, pageSize and, when known, timestamp as a JSON body, and handles the reply
     * on the main thread. Example: after two onLoad calls the request carries pageIndex 3 and
     * pageSize 20, and its items are appended after the rows already shown.
     */
    public void reqFriendList() {
        // The answer is placed by the page it was asked for, not by pageIndex when it lands.
        final int page = pageIndex;
        JSONObject object = new JSONObject();
        try {
            object.put("pageIndex", pageIndex);
            object.put("pageSize", pageSize);
            if (timestamp != 0) object.put("timestamp", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApi()
            .friendList(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new MySubcriber<FriendListModel>() {
                @Override protected void MyCallBack(FriendListModel model) {
                    if (model.isSucceeded()) {
                        // Kept from every successful reply and sent with later requests until
                        // refreshData clears it.
                        timestamp = model.getTimestamp();
                        // A first-page reply replaces every row, so rows from an earlier resume or
                        // refresh are not shown twice.
                        if (page == 1) {
                            dataList.clear();
                            dataList.add(meItem);//把用户放到第一个
                            dataList.addAll(1, model.getData().getItems());
                        } else {
                            dataList.addAll(model.getData().getItems());
                        }
                        // Before the view exists the rows wait in dataList, which initView hands on.
                        if (adapter != null) adapter.setDataList(dataList);
                    } else {
                        ToastUtils.showErrorToast(model.getStatusCode(), model.getErrors());
                        // A failed later page is asked for again by the next load.
                        if (page > 1 && pageIndex == page) pageIndex--;
                    }
                    // Both indicators are stopped whichever gesture started the request.
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setLoading(false);
                    }
                }

                @Override protected void ErrorCallBack(Throwable e) {
                    // Transport or parsing failures roll back the page the same way a server error
                    // does.
                    if (page > 1 && pageIndex == page) pageIndex--;
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setLoading(false);
                    }
                }
            });
    }

    @OnClick({ R.id.btn_add })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add: //加好友
                ActivityUtils.startActivity(getActivity(), AddFriendActivity.class, R.anim.ani_right_in);
                break;
        }
    }

    /**
     * Call only after initView, because row 0 must exist and adapter must be set. Because a new
     * item replaces meItem, later page-1 rebuilds put this filled item first.
     */
    public void setMeLocation(String address, String updateTime) {
        meItem = new FriendListModel.FriendData.Item();
        meItem.setAddress(address);
        meItem.setUpdateTime(updateTime);
        dataList.set(0, meItem);
        adapter.setDataList(dataList);
    }

    //查看位置
    @Override public void checkLocation(String friendId) {
        // friendId is kept in a field because subscribeLocation reads it from there, not from a
        // parameter.
        if (GlobalSetting.getInstance().isHasPermission()) {
            this.friendId = friendId;
            subscribeLocation();
        } else {
            showNoPermissionDialog();
        }
    }

    /**
     * Builds LocationData from the last location held by GlobalSetting and stores the friend flag
     * both here and in GlobalSetting. It then posts the data on EventBus for its subscribers.
     */
    @Override public void checkfriend(boolean friend) {
        if (GlobalSetting.getInstance().isHasPermission()) {
            data = new SubscribeLocationModel.LocationData();
            data.setTime(GlobalSetting.getInstance().getLocation().getTime());
            data.setAddress(GlobalSetting.getInstance().getLocation().getAddress().address);
            data.setIsfriend(friend);
            data.setLatitude(GlobalSetting.getInstance().getLocation().getLatitude());
            data.setLongitude(GlobalSetting.getInstance().getLocation().getLongitude());
            this.friend = friend;
            GlobalSetting.getInstance().setLocationFriend(friend);
            EventBus.getDefault().post(data);
        } else {
            showNoPermissionDialog();
        }
    }

    /**
     * Confirm asks the hosting activity to request permission. The cast requires this fragment to
     * live inside a BaseActivity.
     */
    private void showNoPermissionDialog() {
        dialog = new CommDialog(getActivity()).withTitle(getString(R.string.tip_title))
            .withContent(getString(R.string.location_no_permission_tip))
            .withPositionText(getString(R.string.request_permission))
            .withNegativeText(getString(R.string.cancel))
            .setOnClickBottomListener(new CommDialog.OnClickBottomListener() {
                @Override public void onConfigClick() {
                    ((BaseActivity) getActivity()).checkPermission();
                    dialog.dismiss();
                }

                @Override public void onNegativeClick() {
                    dialog.dismiss();
                }
            });
        dialog.show();
    }

    /**
     * Yes sends a view-location request for the friend id taken from the server reply; either
     * button closes the dialog.
     */
    private void showApplyLocationDialog(String friendId) {
        dialog = new CommDialog(getActivity()).withTitle(getString(R.string.tip_title))
            .withContent(getString(R.string.apply_location_content))
            .withPositionText(getString(R.string.yes))
            .withNegativeText(getString(R.string.no))
            .setOnClickBottomListener(new CommDialog.OnClickBottomListener() {
                @Override public void onConfigClick() {
                    applyFriendLocation(friendId);
                    dialog.dismiss();
                }

                @Override public void onNegativeClick() {
                    dialog.dismiss();
                }
            });
        dialog.show();
    }

    //申请查看好友的位置
    private void applyFriendLocation(String friendId) {
        JSONObject object = new JSONObject();
        try {
            object.put("friendId", friendId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApi()
            .applyViewLocation(
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new MySubcriber<ApplyViewLocationModel>() {
                // Success reuses the add-friend success message.
                @Override protected void MyCallBack(ApplyViewLocationModel model) {
                    if (model.isSucceeded()) {
                        ToastUtils.showToast(getString(R.string.add_friend_success));
                    } else {
                        ToastUtils.showErrorToast(model.getStatusCode(), model.getErrors());
                    }
                }

                @Override protected void ErrorCallBack(Throwable e) {

                }
            });
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed.
     */
    @Override public void callPhone(String phone) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    @Override public void editFriend(FriendListModel.FriendData.Item model) {
        // The tapped item is passed to EditFriendActivity under the key "model".
        ActivityUtils.startActivity(getActivity(), EditFriendActivity.class, new HashMap<String, Object>() {
            {
                put("model", model);
            }
        }, R.anim.ani_right_in);
    }

    /**
     * On success there are three outcomes. With auth and view-location auth, the reply is flagged
     * as a friend and posted. With auth alone, the user is offered a request to the friend.
     * Without auth, the product list opens with locateFriendCode.
     */
    public void subscribeLocation() {
        JSONObject object = new JSONObject();
        try {
            object.put("friendId", friendId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApi()
            .subscribeLocation(
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new MySubcriber<SubscribeLocationModel>() {
                @Override protected void MyCallBack(SubscribeLocationModel model) {
                    if (model.isSucceeded()) {
                        if (model.getData().isAuth()) {
                            if (model.getData().isViewLocationAuth()) {
                                GlobalSetting.getInstance().setLocationFriend(true);
                                model.getData().setIsfriend(true);
                                EventBus.getDefault().post(model.getData());
                            } else {
                                showApplyLocationDialog(model.getData().getFriendId());
                            }
                        } else {
                            // On this result HomeActivity runs subscribeLocation again.
                            ActivityUtils.startActivity(getActivity(), ProductListActivity.class,
                                Constant.locateFriendCode, R.anim.ani_right_in);
                        }
                    } else {
                        ToastUtils.showErrorToast(model.getStatusCode(), model.getErrors());
                    }
                }

                @Override protected void ErrorCallBack(Throwable e) {

                }
            });
    }

    @Override public void onRefresh() {
        refreshData();
    }

    /**
     * Raises the page first, so the request asks for the next page; reqFriendList undoes this on
     * failure.
     */
    @Override public void onLoad() {
        pageIndex++;
        reqFriendList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUnReadMsg(ToDoNoticeModel event) {
        refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshFriendList(RefreshFriendListEvent event) {
        refreshData();
    }

    /**
     * Unlike onResume, this clears the timestamp and the rows at once, leaving only the user's row
     * until page 1 arrives.
     */
    private void refreshData() {
        pageIndex = 1;
        timestamp = 0;
        dataList.clear();
        dataList.add(meItem);//把用户放到第一个
        reqFriendList();
    }
}

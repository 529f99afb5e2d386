package com.sydanix.location.fragment;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.sydanix.location.R;
import com.sydanix.location.activity.FriendMessageActivity;
import com.sydanix.location.adapter.UnreadMsgAdapter;
import com.sydanix.location.base.BaseFragment;
import com.sydanix.location.model.FriendTodoListModel;
import com.sydanix.location.network.ApiClient;
import com.sydanix.location.subcriber.MySubcriber;
import com.sydanix.location.utils.ActivityUtils;
import com.sydanix.location.utils.ToastUtils;
import com.zhangxq.refreshlayout.QRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

//消息：好友申请和查看位置申请的待办
public class MsgFragment extends BaseFragment
    implements UnreadMsgAdapter.handleUnreadListener, QRefreshLayout.OnRefreshListener, QRefreshLayout.OnLoadListener {

    @BindView(R.id.refresh_view)
    QRefreshLayout refreshLayout;
    @BindView(R.id.recycler_msg)
    RecyclerView recyclerMsg;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    private UnreadMsgAdapter adapter;
    private List<FriendTodoListModel.FriendData> dataList = new ArrayList<>();
    /**
     * Pages start at 1. onRefresh resets it to 1 and onLoad increments it.
     */
    private int pageIndex = 1;
    private final int pageSize = 20;

    @Override protected int getLayoutId() {
        return R.layout.fragment_msg;
    }

    @Override protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        tvTitle.setText(getString(R.string.msg_title));
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_12CBA1),
            getResources().getColor(R.color.color_green),
            getResources().getColor(R.color.color_red));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        recyclerMsg.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Built over dataList, which may already hold a page loaded before the view existed.
        adapter = new UnreadMsgAdapter(getActivity(), dataList);
        adapter.setHandleUnreadListener(this);
        recyclerMsg.setAdapter(adapter);
    }

    /**
     * Requests page pageIndex. Page 1 replaces the list and later pages append to it. HomeActivity
     * calls onRefresh from its onResume, possibly before this fragment's view exists: the answer
     * is then kept in dataList, which initView hands to the adapter.
     */
    public void reqTodoList() {
        // The answer is placed by the page it answers: a later onLoad does not make it a later page.
        final int page = pageIndex;
        JSONObject object = new JSONObject();
        try {
            object.put("pageIndex", page);
            object.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApi()
            .friendTodoList(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new MySubcriber<FriendTodoListModel>() {
                @Override protected void MyCallBack(FriendTodoListModel model) {
                    if (model.isSucceeded()) {
                        if (page == 1) {
                            dataList.clear();
                        }
                        dataList.addAll(model.getData());
                        if (adapter != null) {
                            adapter.setDataList(dataList);
                        }
                    } else {
                        ToastUtils.showErrorToast(model.getStatusCode(), model.getErrors());
                        // A failed later page is asked for again by the next load.
                        if (page > 1 && pageIndex == page) pageIndex--;
                    }
                    stopRefreshing();
                }

                @Override protected void ErrorCallBack(Throwable e) {
                    if (page > 1 && pageIndex == page) pageIndex--;
                    stopRefreshing();
                }
            });
    }

    private void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.setLoading(false);
        }
    }

    //查看待办：同意或拒绝
    @Override public void handle(FriendTodoListModel.FriendData data) {
        ActivityUtils.startActivity(getActivity(), FriendMessageActivity.class, new HashMap<String, Object>() {
            {
                put("model", data);
            }
        }, R.anim.ani_right_in);
    }

    @Override public void onRefresh() {
        pageIndex = 1;
        reqTodoList();
    }

    @Override public void onLoad() {
        pageIndex++;
        reqTodoList();
    }
}

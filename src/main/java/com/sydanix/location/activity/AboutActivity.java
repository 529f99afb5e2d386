/*
 * Shows the about screen: a title and a vertically scrolling list of three contact strings read
 * from resources, plus a back button that closes the activity.
 */
package com.sydanix.location.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.sydanix.location.R;
import com.sydanix.location.adapter.AboutAdapter;
import com.sydanix.location.base.BaseActivity;
import com.sydanix.location.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Function：关于
 */
public class AboutActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.about_lish)
    RecyclerView rvLish;
    private AboutAdapter adapter;
    private List<String> list;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        super.initView();
        tvTitle.setText(R.string.about_us);
        // A LinearLayoutManager built with only a context lays the rows out vertically, and the
        // adapter gets the three strings in the order they are added below.
        rvLish.setLayoutManager(new LinearLayoutManager(this));
        list = new ArrayList<>();
        list.add(getString(R.string.about_QQ));
        list.add(getString(R.string.about_mail));
        list.add(getString(R.string.about_url));
        adapter =new AboutAdapter(this,list);
        rvLish.setAdapter(adapter);
    }

    @OnClick({R.id.img_back})
    public void onClick(View view) {
        // img_back is the only view the binding routes to this method, so any other view id is
        // ignored.
        if (view.getId() == R.id.img_back) {
            ActivityUtils.finishActivity(this);
        }
    }
}

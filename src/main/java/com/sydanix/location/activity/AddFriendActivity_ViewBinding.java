/*
 * Connects AddFriendActivity's views: it fills the activity's five view fields by id and routes
 * clicks on the back button, the add button and the share row to onClick. unbind clears those
 * fields and listeners, and it may run only once.
 */
package com.sydanix.location.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sydanix.location.R;

public class AddFriendActivity_ViewBinding implements Unbinder {
    private AddFriendActivity target;

    private View imgBackView;

    private View btnAddView;

    private View layItemShareView;

    public AddFriendActivity_ViewBinding(AddFriendActivity target) {
        // The one-argument form searches the window's decor view, so the activity layout must be
        // set before binding or the required lookups fail.
        this(target, target.getWindow().getDecorView());
    }

    public AddFriendActivity_ViewBinding(final AddFriendActivity target, View source) {
        this.target = target;

        View view;
        // img_back and btn_add are both stored in fields and given click listeners, so each is
        // looked up once and then cast. The descriptions passed in name the field or method in the
        // error raised when the view is missing.
        view = Utils.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onClick'");
        target.imgBack = Utils.castView(view, R.id.img_back, "field 'imgBack'", ImageView.class);
        imgBackView = view;
        // DebouncingOnClickListener ignores clicks that come too close together, so a rapid double
        // tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
        target.etRemark = Utils.findRequiredViewAsType(source, R.id.et_remark, "field 'etRemark'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btn_add, "field 'btnAdd' and method 'onClick'");
        target.btnAdd = Utils.castView(view, R.id.btn_add, "field 'btnAdd'", Button.class);
        btnAddView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The share row has no field in the activity, and it is kept here only so unbind can
        // remove its listener.
        view = Utils.findRequiredView(source, R.id.lay_item_share, "method 'onClick'");
        layItemShareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        AddFriendActivity target = this.target;
        // A second unbind throws rather than touching views that were already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgBack = null;
        target.tvTitle = null;
        target.etPhone = null;
        target.etRemark = null;
        target.btnAdd = null;

        imgBackView.setOnClickListener(null);
        imgBackView = null;
        btnAddView.setOnClickListener(null);
        btnAddView = null;
        layItemShareView.setOnClickListener(null);
        layItemShareView = null;
    }
}

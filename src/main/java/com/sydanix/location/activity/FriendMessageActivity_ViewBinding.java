/*
 * Binds FriendMessageActivity's text views and menu layout by resource id. Clicks on the back,
 * agree and refuse views all go to the activity's single onClick(View), which must tell them apart
 * by the view it receives. The binding holds the target and the three clickable views until
 * unbind() removes the listeners and nulls every field, so unbind() can run only once.
 */
package com.sydanix.location.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sydanix.location.R;

public class FriendMessageActivity_ViewBinding implements Unbinder {
  private FriendMessageActivity target;

  private View imgBackView;
  private View tvAgreeView;
  private View tvRefuseView;

  public FriendMessageActivity_ViewBinding(FriendMessageActivity target) {
    // Uses the window's decor view as the root for the lookups, so the activity's content view
    // must already be set before this runs or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public FriendMessageActivity_ViewBinding(final FriendMessageActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type; the quoted name
    // appears only in that error message.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.tvApplyTime = Utils.findRequiredViewAsType(source, R.id.tv_apply_time, "field 'tvApplyTime'", TextView.class);
    target.tvMesg = Utils.findRequiredViewAsType(source, R.id.tv_Mesg, "field 'tvMesg'", TextView.class);
    target.layMenu = Utils.findRequiredViewAsType(source, R.id.lay_menu, "field 'layMenu'", LinearLayout.class);
    target.HandleResult = Utils.findRequiredViewAsType(source, R.id.handleresult, "field 'HandleResult'", TextView.class);
    // The clickable views are kept in fields only so unbind() can remove their listeners;
    // DebouncingOnClickListener drops rapid repeated clicks before they reach onClick.
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onClick'");
    imgBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_agree, "method 'onClick'");
    tvAgreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_refuse, "method 'onClick'");
    tvRefuseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FriendMessageActivity target = this.target;
    // Clearing target first makes a second call fail with this exception instead of running
    // against already-nulled fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvPhone = null;
    target.tvApplyTime = null;
    target.tvMesg = null;
    target.layMenu = null;
    target.HandleResult = null;

    imgBackView.setOnClickListener(null);
    imgBackView = null;
    tvAgreeView.setOnClickListener(null);
    tvAgreeView = null;
    tvRefuseView.setOnClickListener(null);
    tvRefuseView = null;
  }
}

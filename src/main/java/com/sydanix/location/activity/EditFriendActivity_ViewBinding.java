/*
 * Connects EditFriendActivity's fields and click targets to views found in its layout, and later
 * releases them. The constructor fills the four fields. It gives img_back, lay_mark and tv_delete
 * each a debounced listener that calls the same onClick, which tells them apart by view id. It
 * keeps those three views so unbind can detach their listeners. unbind then clears the fields and
 * the kept views, and it works only once.
 */
package com.sydanix.location.activity;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sydanix.location.R;

/**
 * Binds tvTitle, tvPhone, tvMark and switchAllowView and routes img_back, lay_mark and tv_delete
 * clicks to EditFriendActivity.onClick. The switch's own listener is set by the activity.
 */
public class EditFriendActivity_ViewBinding implements Unbinder {
  private EditFriendActivity target;

  /**
   * These three are kept only so unbind can remove the listeners set on them.
   */
  private View imgBackView;
  private View layMarkView;
  private View tvDeleteView;

  public EditFriendActivity_ViewBinding(EditFriendActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EditFriendActivity_ViewBinding(final EditFriendActivity target, View source) {
    this.target = target;

    // view is reused for each click target. It is copied into its own field right after each
    // lookup, before the next lookup replaces it.
    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.tvMark = Utils.findRequiredViewAsType(source, R.id.tv_mark, "field 'tvMark'", TextView.class);
    target.switchAllowView = Utils.findRequiredViewAsType(source, R.id.switch_allow_view, "field 'switchAllowView'", Switch.class);
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onClick'");
    imgBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lay_mark, "method 'onClick'");
    layMarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_delete, "method 'onClick'");
    tvDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    EditFriendActivity target = this.target;
    // target is nulled first, so a repeated call fails at the check above instead of touching
    // already cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvPhone = null;
    target.tvMark = null;
    target.switchAllowView = null;

    // Each listener is removed before its reference is dropped. Nulling the reference first would
    // make the setOnClickListener call throw.
    imgBackView.setOnClickListener(null);
    imgBackView = null;
    layMarkView.setOnClickListener(null);
    layMarkView = null;
    tvDeleteView.setOnClickListener(null);
    tvDeleteView = null;
  }
}

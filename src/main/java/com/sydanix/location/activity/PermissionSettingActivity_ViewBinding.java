/*
 * Binds PermissionSettingActivity's title text and switch from the layout, and routes clicks on
 * the back image to the activity's onClick. unbind undoes both, and may run only once.
 */
package com.sydanix.location.activity;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sydanix.location.R;

public class PermissionSettingActivity_ViewBinding implements Unbinder {
  private PermissionSettingActivity target;

  private View imgBackView;

  public PermissionSettingActivity_ViewBinding(PermissionSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PermissionSettingActivity_ViewBinding(final PermissionSettingActivity target,
      View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.permissionSwitch = Utils.findRequiredViewAsType(source, R.id.permission_switch, "field 'permissionSwitch'", Switch.class);
    // The back image is not stored in any activity field; it is looked up only to attach the
    // listener, and kept in imgBackView so unbind can remove it.
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onClick'");
    imgBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PermissionSettingActivity target = this.target;
    // Throws on a second call because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.permissionSwitch = null;

    imgBackView.setOnClickListener(null);
    imgBackView = null;
  }
}

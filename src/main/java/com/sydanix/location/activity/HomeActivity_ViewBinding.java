/*
 * Looks up HomeActivity's radio group, pager and unread badge by id under the window's decor view
 * and assigns them to its fields. unbind() nulls those fields and throws if it has already run.
 */
package com.sydanix.location.activity;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydanix.location.R;
import com.sydanix.location.view.NoScrollViewPager;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  public HomeActivity_ViewBinding(HomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", NoScrollViewPager.class);
    target.viewUnread = Utils.findRequiredViewAsType(source, R.id.view_unread, "field 'viewUnread'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // A cleared target marks the binding as spent, so a repeated unbind fails here instead of
    // passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioGroup = null;
    target.viewPager = null;
    target.viewUnread = null;
  }
}

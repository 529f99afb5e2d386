/*
 * Binds the four views of an unread-message row to the fields of
 * UnreadMsgAdapter.UnReadViewHolder. The constructor finds each required view by id and casts it,
 * and unbind sets the fields back to null. unbind throws if it is called a second time, because it
 * clears target before clearing the fields.
 */
package com.sydanix.location.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydanix.location.R;

public class UnreadMsgAdapter$UnReadViewHolder_ViewBinding implements Unbinder {
  private UnreadMsgAdapter.UnReadViewHolder target;

  @UiThread
  public UnreadMsgAdapter$UnReadViewHolder_ViewBinding(UnreadMsgAdapter.UnReadViewHolder target,
      View source) {
    this.target = target;

    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.tvApplyTime = Utils.findRequiredViewAsType(source, R.id.tv_apply_time, "field 'tvApplyTime'", TextView.class);
    target.unreadMsg = Utils.findRequiredViewAsType(source, R.id.unread_msg, "field 'unreadMsg'", LinearLayout.class);
    // btnCheck is looked up as a TextView, so the view with id btn_check must be a TextView or a
    // subclass of it.
    target.btnCheck = Utils.findRequiredViewAsType(source, R.id.btn_check, "field 'btnCheck'", TextView.class);
  }

  @Override
  public void unbind() {
    UnreadMsgAdapter.UnReadViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPhone = null;
    target.tvApplyTime = null;
    target.unreadMsg = null;
    target.btnCheck = null;
  }
}

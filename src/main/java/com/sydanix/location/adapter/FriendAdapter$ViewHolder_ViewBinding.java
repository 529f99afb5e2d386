/*
 * Looks up the seven views of one friend row for FriendAdapter.ViewHolder and clears them again on
 * unbind. Every lookup is a required one typed as TextView. So btn_location, btn_call and btn_edit
 * must be a TextView or a subclass of it in the row layout. There are no click bindings here;
 * FriendAdapter sets the button listeners on each bind.
 */
package com.sydanix.location.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydanix.location.R;

public class FriendAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FriendAdapter.ViewHolder target;

  @UiThread
  public FriendAdapter$ViewHolder_ViewBinding(FriendAdapter.ViewHolder target, View source) {
    // Kept so unbind knows which holder to clear. unbind sets it to null to mark the binding as
    // used.
    this.target = target;

    // A missing id or a wrong view type fails here, when the holder is bound.
    target.tvMark = Utils.findRequiredViewAsType(source, R.id.tv_mark, "field 'tvMark'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
    target.tvUpdateTime = Utils.findRequiredViewAsType(source, R.id.tv_update_time, "field 'tvUpdateTime'", TextView.class);
    target.btnLocation = Utils.findRequiredViewAsType(source, R.id.btn_location, "field 'btnLocation'", TextView.class);
    target.btnCall = Utils.findRequiredViewAsType(source, R.id.btn_call, "field 'btnCall'", TextView.class);
    target.btnEdit = Utils.findRequiredViewAsType(source, R.id.btn_edit, "field 'btnEdit'", TextView.class);
  }

  @Override
  public void unbind() {
    FriendAdapter.ViewHolder target = this.target;
    // unbind may run only once. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the fields are cleared. This class set no listeners, so there is nothing else to
    // detach.
    target.tvMark = null;
    target.tvPhone = null;
    target.tvAddress = null;
    target.tvUpdateTime = null;
    target.btnLocation = null;
    target.btnCall = null;
    target.btnEdit = null;
  }
}

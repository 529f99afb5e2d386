/*
 * Fills ViewHolder.tvContent from the item view given as source and clears it again in unbind, so
 * the holder keeps no view after unbinding.
 */
package com.sydanix.location.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydanix.location.R;

public class AboutAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AboutAdapter.ViewHolder target;

  @UiThread
  public AboutAdapter$ViewHolder_ViewBinding(AboutAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutAdapter.ViewHolder target = this.target;
    // Calling unbind twice throws, since target is null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
  }
}

/*
 * Fills MsgFragment's three view fields when BaseFragment binds the inflated layout, and nulls
 * them in unbind, which BaseFragment calls from onDestroy or before binding a new view.
 */
package com.sydanix.location.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydanix.location.R;
import com.zhangxq.refreshlayout.QRefreshLayout;

/**
 * Connects MsgFragment's annotated fields to views found under source.
 */
public class MsgFragment_ViewBinding implements Unbinder {
  private MsgFragment target;

  public MsgFragment_ViewBinding(MsgFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent or its view has another class, so the
    // layout must keep all three views.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_view, "field 'refreshLayout'", QRefreshLayout.class);
    target.recyclerMsg = Utils.findRequiredViewAsType(source, R.id.recycler_msg, "field 'recyclerMsg'", RecyclerView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    MsgFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw.
    this.target = null;

    target.refreshLayout = null;
    target.recyclerMsg = null;
    target.tvTitle = null;
  }
}

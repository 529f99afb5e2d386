/*
 * Connects FriendsFragment to its inflated layout. The constructor looks up each required view by
 * id, stores it in the fragment's fields and wires the add button to onClick through a listener
 * that ignores rapid repeat taps. unbind undoes this exactly once, clearing the fields and
 * removing the click listener.
 */
package com.sydanix.location.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sydanix.location.R;
import com.zhangxq.refreshlayout.QRefreshLayout;

public class FriendsFragment_ViewBinding implements Unbinder {
  private FriendsFragment target;

  private View btnAddView;

  public FriendsFragment_ViewBinding(final FriendsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or holds another view type, naming the
    // field in the message.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_view, "field 'refreshLayout'", QRefreshLayout.class);
    target.recyclerFriends = Utils.findRequiredViewAsType(source, R.id.recycler_friends, "field 'recyclerFriends'", RecyclerView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.viewTop = Utils.findRequiredViewAsType(source, R.id.view_top, "field 'viewTop'", LinearLayout.class);
    target.viewFriends = Utils.findRequiredViewAsType(source, R.id.tv_friends, "field 'viewFriends'", LinearLayout.class);
    target.viewRegister = Utils.findRequiredViewAsType(source, R.id.register, "field 'viewRegister'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_add, "method 'onClick'");
    // Kept so unbind can detach the listener later.
    btnAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    FriendsFragment target = this.target;
    // A second unbind is refused, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.recyclerFriends = null;
    target.tvTitle = null;
    target.viewTop = null;
    target.viewFriends = null;
    target.viewRegister = null;

    btnAddView.setOnClickListener(null);
    btnAddView = null;
  }
}

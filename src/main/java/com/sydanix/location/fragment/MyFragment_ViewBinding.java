/*
 * ButterKnife.bind, called from BaseFragment.onCreateView, builds this binding. It casts and
 * stores the title and account text views on the fragment, and sends clicks from the six entries
 * to the fragment's onClick. It keeps each clicked view so unbind can detach it. BaseFragment runs
 * unbind before a rebind or in onDestroy; unbind clears every reference and throws if called
 * twice.
 */
package com.sydanix.location.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sydanix.location.R;

/**
 * Connects MyFragment's annotated fields and the clicks of its entries and close button to views
 * found under source.
 */
public class MyFragment_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, and a null here marks the binding as already cleared.
   */
  private MyFragment target;

  /**
   * There is one field per click target, needed only to remove its listener in unbind.
   */
  private View layVipView;
  private View layPermissionView;
  private View layAboutView;
  private View layAgreementView;
  private View layPrivacyView;
  private View btnCloseUserView;

  public MyFragment_ViewBinding(final MyFragment target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tvAccount'", TextView.class);
    // findRequiredView throws if lay_vip is absent, naming onClick in the message. No cast is
    // needed, because a listener can be set on any View.
    view = Utils.findRequiredView(source, R.id.lay_vip, "method 'onClick'");
    layVipView = view;
    // Debouncing drops a second click that arrives in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // All six listeners call the same onClick, which switches on the clicked view's id.
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.lay_permission, "method 'onClick'");
    layPermissionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.lay_about, "method 'onClick'");
    layAboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.lay_agreement, "method 'onClick'");
    layAgreementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.lay_privacy, "method 'onClick'");
    layPrivacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close_user, "method 'onClick'");
    btnCloseUserView = view;
    // The close button is debounced like the others, so a fast double tap opens one
    // CloseUserDialog rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local so its fields can still be nulled after this.target is
    // cleared.
    MyFragment target = this.target;
    // unbind may run only once for each binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here until the next bind, the fragment's view fields are null.
    target.tvTitle = null;
    target.tvAccount = null;

    // Removing the listeners means the views no longer hold a reference to the fragment.
    layVipView.setOnClickListener(null);
    layVipView = null;
    layPermissionView.setOnClickListener(null);
    layPermissionView = null;
    layAboutView.setOnClickListener(null);
    layAboutView = null;
    layAgreementView.setOnClickListener(null);
    layAgreementView = null;
    layPrivacyView.setOnClickListener(null);
    layPrivacyView = null;
    btnCloseUserView.setOnClickListener(null);
    btnCloseUserView = null;
  }
}

/*
 * Wires LoginActivity's view fields and click handling to a layout, and later clears them. The
 * constructor looks up each required view by id and stores it in the activity's fields. It
 * attaches debouncing click listeners that forward clicks on the register text and the login
 * button to the activity's onClick. Those two clickable views are also kept here, so unbind can
 * detach their listeners after nulling every bound field; unbind may run only once per binding.
 */
package com.sydanix.location.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sydanix.location.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View tvRegisterView;

  private View btnLoginView;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set when this runs.
   */
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.img_back, "field 'imgBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // The tv_right view serves both as the tvRegister field and as an onClick source, so it is
    // looked up once and then cast to TextView.
    view = Utils.findRequiredView(source, R.id.tv_right, "field 'tvRegister' and method 'onClick'");
    target.tvRegister = Utils.castView(view, R.id.tv_right, "field 'tvRegister'", TextView.class);
    tvRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.etMobile = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'etMobile'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onClick'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
    btnLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.viewTop = Utils.findRequiredViewAsType(source, R.id.view_top, "field 'viewTop'", LinearLayout.class);
    target.viewLogo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'viewLogo'", LinearLayout.class);
    target.viewRegister = Utils.findRequiredViewAsType(source, R.id.register, "field 'viewRegister'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind finds target null and throws rather than silently repeating the teardown.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgBack = null;
    target.tvTitle = null;
    target.tvRegister = null;
    target.etMobile = null;
    target.etPassword = null;
    target.btnLogin = null;
    target.viewTop = null;
    target.viewLogo = null;
    target.viewRegister = null;

    tvRegisterView.setOnClickListener(null);
    tvRegisterView = null;
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
  }
}

/*
 * Links RegisterActivity's annotated view fields to the views in its layout and sends clicks on
 * the code button, the register button and the R.id.register view to the activity's onClick. The
 * constructor looks up each id under the given root view, casts it and stores it in the matching
 * target field. The three clickable views are also kept here so that unbind() can remove their
 * listeners. unbind() clears every field it set and may be called only once.
 */
package com.sydanix.location.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sydanix.location.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind(), which marks this binding as already released.
   */
  private RegisterActivity target;

  /**
   * The clickable views are kept so their listeners can be removed in unbind(). viewRegisterLink
   * is kept only for that, because it has no matching field in the activity.
   */
  private View viewVerifyCode;

  private View viewRegister;

  private View viewRegisterLink;

  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Uses the window's decor view as the root, so every id below is searched across the whole
    // activity window.
    this(target, target.getWindow().getDecorView());
  }

  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.img_back, "field 'imgBack'", ImageView.class);
    // The description string is used in the error raised when the id is missing or has the wrong
    // type. Here it names both the field and the click method that depend on this view.
    view = Utils.findRequiredView(source, R.id.btn_verify_code, "field 'btnVerifyCode' and method 'onClick'");
    target.btnVerifyCode = Utils.castView(view, R.id.btn_verify_code, "field 'btnVerifyCode'", Button.class);
    viewVerifyCode = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a quick double tap cannot
    // start two code requests or two registrations.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.etMobile = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'etMobile'", EditText.class);
    target.etVerify = Utils.findRequiredViewAsType(source, R.id.et_verification, "field 'etVerify'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    target.etRePassword = Utils.findRequiredViewAsType(source, R.id.et_re_password, "field 'etRePassword'", EditText.class);
    target.cbAgree = Utils.findRequiredViewAsType(source, R.id.cb_agree, "field 'cbAgree'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.btn_register, "field 'btnRegister' and method 'onClick'");
    target.btnRegister = Utils.castView(view, R.id.btn_register, "field 'btnRegister'", Button.class);
    viewRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.layVerification = Utils.findRequiredViewAsType(source, R.id.lay_verification, "field 'layVerification'", LinearLayout.class);
    target.tvProtocol = Utils.findRequiredViewAsType(source, R.id.tv_protocol, "field 'tvProtocol'", TextView.class);
    target.tvLeft = Utils.findRequiredViewAsType(source, R.id.tv_left, "field 'tvLeft'", TextView.class);
    target.viewTop = Utils.findRequiredViewAsType(source, R.id.view_top, "field 'viewTop'", LinearLayout.class);
    target.viewLogo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'viewLogo'", LinearLayout.class);
    // This view is only looked up to attach a click listener. No activity field receives it.
    view = Utils.findRequiredView(source, R.id.register, "method 'onClick'");
    viewRegisterLink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.imgBack = null;
    target.btnVerifyCode = null;
    target.etMobile = null;
    target.etVerify = null;
    target.etPassword = null;
    target.etRePassword = null;
    target.cbAgree = null;
    target.btnRegister = null;
    target.layVerification = null;
    target.tvProtocol = null;
    target.tvLeft = null;
    target.viewTop = null;
    target.viewLogo = null;

    // Removing the listeners keeps the views from still holding references to the activity through
    // the click callbacks.
    viewVerifyCode.setOnClickListener(null);
    viewVerifyCode = null;
    viewRegister.setOnClickListener(null);
    viewRegister = null;
    viewRegisterLink.setOnClickListener(null);
    viewRegisterLink = null;
  }
}

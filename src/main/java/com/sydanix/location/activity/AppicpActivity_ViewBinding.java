/*
 * Wires AppicpActivity to its layout. The constructor looks up the three views the activity uses
 * and gives img_back a debounced listener that calls the activity's onClick. unbind later undoes
 * this. The one-argument constructor searches the window's decor view, so those views must already
 * be in that window, or the required lookups throw.
 */
package com.sydanix.location.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sydanix.location.R;

/**
 * Binds tvTitle, tvAppNumber and webView and routes back-button clicks to AppicpActivity.onClick.
 */
public class AppicpActivity_ViewBinding implements Unbinder {
  private AppicpActivity target;

  private View imgBackView;

  public AppicpActivity_ViewBinding(AppicpActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AppicpActivity_ViewBinding(final AppicpActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvAppNumber = Utils.findRequiredViewAsType(source, R.id.tv_app_number, "field 'tvAppNumber'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.icp_webview, "field 'webView'", WebView.class);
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
    AppicpActivity target = this.target;
    // Single use: target is cleared on the first call, so a second call throws instead of clearing
    // the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvAppNumber = null;
    target.webView = null;

    // Only img_back got a listener, so it is the only view to detach. The text and web views are
    // just dropped from the activity.
    imgBackView.setOnClickListener(null);
    imgBackView = null;
  }
}

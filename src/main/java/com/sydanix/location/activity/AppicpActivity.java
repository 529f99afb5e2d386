package com.sydanix.location.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.sydanix.location.R;
import com.sydanix.location.base.BaseActivity;
import com.sydanix.location.utils.ActivityUtils;

/**
 * Function：APP备案信息。Opened from the ICP number on the map tab after the number was copied; the
 * page shows the number and the public filing query site, where it can be pasted.
 */
public class AppicpActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_app_number)
    TextView tvAppNumber;
    @BindView(R.id.icp_webview)
    WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_appicp;
    }

    @Override
    protected void initView() {
        super.initView();
        tvTitle.setText(R.string.appicp_title);
        tvAppNumber.setText(getString(R.string.app_number));
        // The query site is a script page; links stay inside this WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getString(R.string.icp_query_url));
    }

    @OnClick({R.id.img_back})
    public void onClick(View view) {
        if (view.getId() == R.id.img_back) {
            ActivityUtils.finishActivity(this);
        }
    }
}

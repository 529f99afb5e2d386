package com.sydanix.location.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.sydanix.location.R;
import com.sydanix.location.base.BaseActivity;
import com.sydanix.location.global.GlobalSetting;
import com.sydanix.location.model.SysInitModel;
import com.sydanix.location.utils.ActivityUtils;

/**
 * Function：用户协议，页面地址来自 Sys/Init 的 userAgreementUrl
 */
public class AgreementActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.my_webview)
    WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_agreement;
    }

    @Override
    protected void initView() {
        super.initView();
        tvTitle.setText(R.string.agreement_page_title);
        // Links open inside this WebView instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        // The settings arrive with Sys/Init; before its answer there is no address to load.
        SysInitModel.InitData initData = GlobalSetting.getInstance().getInitData();
        if (initData != null && initData.getUserAgreementUrl() != null) {
            webView.loadUrl(initData.getUserAgreementUrl());
        }
    }

    @OnClick({R.id.img_back})
    public void onClick(View view) {
        if (view.getId() == R.id.img_back) {
            ActivityUtils.finishActivity(this);
        }
    }
}

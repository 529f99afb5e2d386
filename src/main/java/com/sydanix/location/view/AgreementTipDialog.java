/*
 * Shows an agreement tip with a text, a checkbox and two buttons, styled with CustomDialog, and
 * touches outside it do not close it. Content and listener are set by chained calls before show().
 * The first show() runs onCreate, which finds the views, writes the text and wires both buttons.
 * Each button calls its own listener method and then dismisses, so the caller can read getCheck()
 * inside that callback.
 */
package com.sydanix.location.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sydanix.location.R;

public class AgreementTipDialog extends Dialog {

    public interface OnClickBottomListener {
        void onUseClick();

        void onCloseClick();
    }

    private Button btnUse;
    private Button btnClose;
    private String content;
    private TextView tvContent;
    private CheckBox tvAgree;
    /**
     * Required before either button is pressed, because both click handlers call it without a null
     * check.
     */
    public OnClickBottomListener listener;

    public AgreementTipDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_agreement_dialog);
        setCanceledOnTouchOutside(false);
        initView();
        initEvent();
    }

    private void initEvent() {
        btnUse.setOnClickListener(view -> {
            listener.onUseClick();
            dismiss();
        });
        btnClose.setOnClickListener(view -> {
            listener.onCloseClick();
            dismiss();
        });
    }

    private void initView() {
        tvContent = findViewById(R.id.tv_content);
        btnUse = findViewById(R.id.btn_use);
        tvAgree = findViewById(R.id.tv_agree);
        btnClose = findViewById(R.id.btn_close);
        tvContent.setText(content);
    }

    public AgreementTipDialog withContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * Reads the checkbox each time rather than storing its state, so it is valid only after
     * onCreate has found the view, for example inside onUseClick.
     */
    public boolean getCheck() {
        return tvAgree.isChecked();
    }

    public AgreementTipDialog setOnClickBottomListener(OnClickBottomListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // The sizes are set after super.show() so they apply to the window now showing.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attributes);
    }
}

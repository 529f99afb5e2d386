/*
 * Collects one text entry under a title and a tip line, with a hint in the field, in the
 * CustomDialog style. Title, tips, hint and listener are set by chained calls before the first
 * show(). That show() runs onCreate, which copies them into the views and wires the buttons.
 * Confirm passes the current text to the listener without closing the dialog. Cancel closes it
 * with no callback.
 */
package com.sydanix.location.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sydanix.location.R;

public class InputDialog extends Dialog {

    private Button btnConfig;
    private Button btnCancel;
    private String title;
    private TextView tvTitle;
    private String tips ;
    private TextView tvTips;
    private String hint ;
    private EditText etContent;

    public interface OnClickBottomListener {
        void onConfigClick(String content);
    }

    public OnClickBottomListener onClickBottomListener;

    public InputDialog(@NonNull Context context) {
        super(context,R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_input_dialog);
        setCanceledOnTouchOutside(false);
        initView();
        initEvent();
    }

    private void initEvent() {
        // The dialog stays open after confirm, so the listener must call dismiss() itself; this
        // lets it reject bad input and keep the dialog up. With no listener the button does
        // nothing.
        btnConfig.setOnClickListener(view -> {
            if (onClickBottomListener != null) {
                onClickBottomListener.onConfigClick(etContent.getText().toString());
            }
        });
        btnCancel.setOnClickListener(view -> {
            dismiss();
        });
    }

    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        btnConfig = findViewById(R.id.btn_config);
        btnCancel = findViewById(R.id.btn_cancel);
        tvTips = findViewById(R.id.tv_tip);
        etContent = findViewById(R.id.et_mobile);
        tvTitle.setText(title);
        tvTips.setText(tips);
        // Title, tips and hint are applied only here, so calls to withTitle, withTips or withHint
        // after the first show() have no visible effect.
        etContent.setHint(hint);
    }


    public InputDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    public InputDialog withTitle(String title) {
        this.title = title;
        return this;
    }
    public InputDialog withTips(String tips) {
        this.tips = tips;
        return this;
    }
    public InputDialog withHint(String hint) {
        this.hint = hint;
        return this;
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attributes);
    }
}

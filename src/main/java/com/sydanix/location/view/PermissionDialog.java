/*
 * Shows a message with a settings button and an exit button, in the CustomDialog style. Content
 * and listener are set before the first show(), whose onCreate writes the text and wires the
 * buttons. Neither button dismisses the dialog, and it cannot be cancelled, so it stays on screen
 * until the listener's code closes it or leaves the screen.
 */
package com.sydanix.location.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sydanix.location.R;

public class PermissionDialog extends Dialog {
    private Button btnSetting;
    private Button btnExit;
    private String content;
    private TextView tvContent;

    public interface OnClickBottomListener {
        void onConfigClick();
        void conCancelClick();
    }

    public OnClickBottomListener onClickBottomListener;

    public PermissionDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_error_dialog);
        setCanceledOnTouchOutside(false);
        // Together with the line above, this blocks both the back key and outside touches, so the
        // buttons are the only way out.
        setCancelable(false);
        initView();
        initEvent();
    }

    private void initEvent() {
        btnSetting.setOnClickListener(view -> {
            // Without a listener neither button has any effect, and because the dialog cannot be
            // cancelled it stays open until code calls dismiss().
            if (onClickBottomListener != null) {
                onClickBottomListener.onConfigClick();
            }
        });
        btnExit.setOnClickListener(view -> {
            if (onClickBottomListener != null) {
                onClickBottomListener.conCancelClick();
            }
        });
    }

    private void initView() {
        btnSetting = findViewById(R.id.btn_setting);
        btnExit = findViewById(R.id.btn_exit);
        tvContent = findViewById(R.id.tv_content);
        tvContent.setText(content);
    }


    public PermissionDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    public PermissionDialog withContent(String content) {
        this.content = content;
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

/*
 * Builds a general confirm dialog with a title, a message and two buttons whose labels can be
 * replaced. Callers chain withTitle, withContent, withNegativeText, withPositionText and
 * setOnClickBottomListener, then call show(). The first show() runs onCreate, which copies those
 * fields into the views once, so setter calls made after that do not change the dialog. Both
 * buttons call the matching listener method and then dismiss.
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

public class CommDialog extends Dialog {
    private Button btnConfig;
    private Button btnCancel;
    private String title;
    private String content;
    private String negativeText;
    private String positionText;
    private TextView titleTv;
    private TextView tvContent;

    public interface OnClickBottomListener {
        void onConfigClick();

        void onNegativeClick();
    }

    public OnClickBottomListener onClickBottomListener;

    public CommDialog(@NonNull Context context) {
        super(context,R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_comm_dialog);
        setCanceledOnTouchOutside(false);
        initView();
        initEvent();
    }

    private void initEvent() {
        btnConfig.setOnClickListener(view -> {
            // Dismissal sits inside the null check, so without a listener neither button does
            // anything. The back key still closes the dialog, because only outside touches are
            // blocked.
            if (onClickBottomListener != null) {
                onClickBottomListener.onConfigClick();
                dismiss();
            }
        });
        btnCancel.setOnClickListener(view -> {
            if (onClickBottomListener != null) {
                onClickBottomListener.onNegativeClick();
                dismiss();
            }
        });
    }

    private void initView() {
        btnConfig = findViewById(R.id.btn_config);
        btnCancel = findViewById(R.id.btn_cancel);
        titleTv = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        // A null title or content leaves that text view empty.
        titleTv.setText(title);
        tvContent.setText(content);
        // A null label keeps the text the layout defines, so callers override only the buttons
        // they want to change.
        if (negativeText != null) {
            btnCancel.setText(negativeText);
        }
        if (positionText != null) {
            btnConfig.setText(positionText);
        }
    }

    public CommDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    public CommDialog withTitle(String title) {
        this.title = title;
        return this;
    }

    public CommDialog withContent(String content) {
        this.content = content;
        return this;
    }

    public CommDialog withNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public CommDialog withPositionText(String positionText) {
        this.positionText = positionText;
        return this;
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Makes the window as wide as the screen while keeping its height to its content.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attributes);
    }
}

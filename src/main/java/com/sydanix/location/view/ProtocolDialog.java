/*
 * Shows a consent text in which two fixed phrases become tappable links, with cancel and agree
 * buttons, in the CustomDialog style. The caller sets content and listener with chained calls
 * before the first show(). onCreate then builds a spannable copy of the text, attaches one
 * clickable span per phrase and wires both buttons. A link tap calls the listener without closing
 * the dialog. Each button closes the dialog first and then notifies the listener.
 */
package com.sydanix.location.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sydanix.location.R;

public class ProtocolDialog extends Dialog {

    private Button btnCancel;
    private Button btnAgree;
    private String content;
    /**
     * Must be set before the dialog is shown, because every span and button calls it without a
     * null check.
     */
    private OnTextClickListener listener;
    private TextView tvContent;

    public interface OnTextClickListener {
        void onAgreementClick();

        void onPrivacyClick();

        void onCancelClick();

        void onAgreeClick();

    }

    public ProtocolDialog(@NonNull Context context) {
        super(context,R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_protocol_dialog);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        btnCancel = findViewById(R.id.btn_cancel);
        btnAgree = findViewById(R.id.btn_agree);
        tvContent = findViewById(R.id.tv_content);
        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                listener.onAgreementClick();
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                listener.onPrivacyClick();
            }
        };
        // Content must be non-null and contain both phrases. A missing phrase gives an index of
        // -1, and setSpan then throws on the negative start.
        int agreementIndex = content.indexOf("用户协议");
        int privacyIndex = content.indexOf("隐私政策");
        // Each span starts one character before the four-character phrase and ends one character
        // after it. For a phrase at index 10, the span covers indexes 9 to 14, because the end
        // value of 15 is exclusive.
        sb.setSpan(agreementSpan,agreementIndex - 1,agreementIndex + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(privacySpan,privacyIndex - 1, privacyIndex + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the text view would not pass taps on to the clickable spans.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(sb);
        btnCancel.setOnClickListener(view -> {
            dismiss();
            listener.onCancelClick();

        });
        btnAgree.setOnClickListener(view -> {
            dismiss();
            listener.onAgreeClick();
        });
    }


    public ProtocolDialog withContent(String content) {
        this.content = content;
        return this;
    }
    public ProtocolDialog setClickListener(OnTextClickListener listener) {
        this.listener = listener;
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

/*
 * A two-button dialog whose clicks reach the caller through the listener given to
 * setClickListener, which returns the dialog so the calls can be chained before show(). Each
 * button closes the dialog before it calls the listener.
 */
package com.sydanix.location.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.sydanix.location.R;

/**
 * Told when a searched phone is not registered: offers to invite its owner. Cancel and invite
 * each close the dialog, then tell the listener.
 */
public class SearchDialog extends Dialog {

    private Button btnCancel;
    private Button btnAgree;
    private OnTextClickListener listener;

    public interface OnTextClickListener {
        void onAgreementClick();

        void onPrivacyClick();

        void onCancelClick();

        void onAgreeClick();

    }

    public SearchDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_search);
        // A tap outside does not close the dialog, but the back key still can, as a Dialog is
        // cancelable by default, and then neither callback runs.
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        btnCancel = findViewById(R.id.btn_cancel);
        btnAgree = findViewById(R.id.btn_agree);
        // The listener is called without a null check, so setClickListener must come before any
        // click.
        btnCancel.setOnClickListener(view -> {
            dismiss();
            listener.onCancelClick();
        });
        btnAgree.setOnClickListener(view -> {
            dismiss();
            listener.onAgreeClick();
        });
    }

    public SearchDialog setClickListener(OnTextClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void show() {
        super.show();
        // This runs after super.show() on every show, so the window spans the screen's width and
        // is as tall as its content.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attributes);
    }
}

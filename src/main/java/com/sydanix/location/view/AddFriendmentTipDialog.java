/*
 * Shows a one-button tip dialog with a text and a checkbox, using the default dialog theme.
 * Callers set the text and listener with chained calls and then call show(). The first show() runs
 * onCreate, which copies content into the text view and wires the button. Pressing the button
 * notifies the listener and then closes the dialog.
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

public class AddFriendmentTipDialog extends Dialog {

    private Button btnUse;
    private String content;
    private TextView tvContent;
    private boolean isCheck;
    private CheckBox tvCheck;
    public interface OnClickBottomListener {
        void onUseClick();
    }
    /**
     * Must be set before the button is pressed, because the click handler calls it without a null
     * check.
     */
    public OnClickBottomListener listener;

    public AddFriendmentTipDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_addfriend_dialog);
        setCanceledOnTouchOutside(false);
        initView();
        initEvent();
    }

    private void initEvent() {
        btnUse.setOnClickListener(view -> {
            listener.onUseClick();
            dismiss();
        });
    }

    private void initView() {
        tvContent = findViewById(R.id.tv_content);
        btnUse = findViewById(R.id.btn_use);
        tvCheck = findViewById(R.id.tv_agree);
        tvContent.setText(content);
    }

    /**
     * Takes effect only if called before the first show(), because initView() copies it into the
     * view once.
     */
    public AddFriendmentTipDialog withContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * Reads the live checkbox, so it works only after onCreate has found the view; isCheck only
     * caches the last value read.
     */
    public boolean getCheck() {
        isCheck = tvCheck.isChecked();
        return isCheck;
    }

    public AddFriendmentTipDialog setOnClickBottomListener(OnClickBottomListener listener) {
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

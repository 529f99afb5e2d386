/*
 * Asks for one line of text with confirm and cancel buttons, in the CustomDialog style. onCreate,
 * which the first show() runs, finds the views and wires the buttons. Confirm passes the entered
 * text to the listener and closes the dialog. Cancel closes it with no callback.
 */
package com.sydanix.location.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.sydanix.location.R;

public class CloseUserDialog extends Dialog {
    private Button btnConfig;
    private Button btnCancel;
    private EditText etContent;

    public interface OnClickBottomListener {
        void onConfigClick(String content);
    }

    public OnClickBottomListener onClickBottomListener;

    public CloseUserDialog(@NonNull Context context) {
        super(context,R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_close_user_dialog);
        setCanceledOnTouchOutside(false);
        initView();
        initEvent();
    }

    private void initEvent() {
        // With no listener set, pressing confirm does nothing and the dialog stays open. The
        // listener gets the text exactly as typed, which may be empty.
        btnConfig.setOnClickListener(view -> {
            if (onClickBottomListener != null) {
                onClickBottomListener.onConfigClick(etContent.getText().toString());
                dismiss();
            }
        });
        btnCancel.setOnClickListener(view -> {
            dismiss();
        });
    }

    private void initView() {
        btnConfig = findViewById(R.id.btn_config);
        btnCancel = findViewById(R.id.btn_cancel);
        // The field is read only when confirm is pressed, so its text is never kept in a field of
        // this class.
        etContent = findViewById(R.id.et_password);
    }


    public CloseUserDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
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

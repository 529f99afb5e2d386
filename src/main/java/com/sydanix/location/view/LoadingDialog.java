package com.sydanix.location.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.sydanix.location.R;

public class LoadingDialog extends Dialog {

    /**
     * themeResId is the style resource passed to Dialog. Neither the back key nor an outside touch
     * closes it, so code must call dismiss().
     */
    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(false);
        View view = getLayoutInflater().inflate(R.layout.view_loading_dialog, null);
        setContentView(view);
        setCancelable(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}

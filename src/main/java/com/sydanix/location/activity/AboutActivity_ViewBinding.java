/*
 * Wires AboutActivity's views: it looks up the title text and the list by id, stores them in the
 * activity's fields, and makes the back button forward clicks to onClick. unbind undoes all of it,
 * and only once.
 */
package com.sydanix.location.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sydanix.location.R;

public class AboutActivity_ViewBinding implements Unbinder {
    private AboutActivity target;

    private View imgBackView;

    public AboutActivity_ViewBinding(AboutActivity target) {
        // Without an explicit root, views are searched under the window's decor view, so the
        // activity's layout must already be in place or the required lookups fail.
        this(target, target.getWindow().getDecorView());
    }

    public AboutActivity_ViewBinding(final AboutActivity target, View source) {
        this.target = target;

        View view;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.rvLish = Utils.findRequiredViewAsType(source, R.id.about_lish, "field 'rvLish'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.img_back, "method 'onClick'");
        // The back view is kept only so unbind can detach its listener, because the activity has
        // no field for it.
        imgBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        AboutActivity target = this.target;
        // A second unbind throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.rvLish = null;

        imgBackView.setOnClickListener(null);
        imgBackView = null;
    }
}

package com.sydanix.location.base;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base for the app's RecyclerView adapters, built with a Context.
 */
public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context context;

    public BaseAdapter(Context context) {
        this.context = context;
    }
}

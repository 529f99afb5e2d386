/*
 * Feeds a RecyclerView with one view_about_item row per string. onCreateViewHolder inflates a row,
 * and its ViewHolder binds tv_content through ButterKnife. onBindViewHolder copies the string at
 * that position into the row. getItemCount counts a null list as empty, so no row is ever bound
 * against it.
 */
package com.sydanix.location.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydanix.location.R;
import com.sydanix.location.base.BaseAdapter;

import java.util.List;

/**
 * The contact rows of the about screen, one text each, in the order given.
 */
public class AboutAdapter extends BaseAdapter<AboutAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The caller's list itself is kept, not a copy.
     */
    private List<String> mDataList;

    public AboutAdapter(Context context, List<String> dataList) {
        super(context);
        mContext = context;
        mDataList = dataList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false. The RecyclerView adds the row itself, while parent still supplies
        // the layout parameters.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_about_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvContent.setText(mDataList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list yields 0 rows, so onBindViewHolder is not called with it.
        return mDataList == null ? 0 : mDataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_content)
        TextView tvContent;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}

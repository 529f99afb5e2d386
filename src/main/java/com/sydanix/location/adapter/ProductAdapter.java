/*
 * Shows a list of products in a RecyclerView and keeps track of one selected row. onBindViewHolder
 * fills each row from mDataList and gives the row at selectedIndex a different background. When a
 * row is tapped, it stores that row's index, passes the product id to the ProductSelectListener
 * and redraws every row so the old highlight is removed. setSelectListener must be called before
 * any row is tapped, because the click handler calls the listener directly. setDataList replaces
 * the list and redraws all rows but does not change selectedIndex.
 */
package com.sydanix.location.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydanix.location.R;
import com.sydanix.location.base.BaseAdapter;
import com.sydanix.location.model.ProductListModel;

import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public class ProductAdapter extends BaseAdapter<ProductAdapter.ViewHolder> {

    private ProductSelectListener listener;
    private Context mContext;
    private List<ProductListModel.Product> mDataList;
    /**
     * Starts at 0, so the first row is highlighted before any tap, and an empty list highlights
     * nothing.
     */
    private int selectedIndex = 0;

    public ProductAdapter(Context context, List<ProductListModel.Product> dataList) {
        super(context);
        mContext = context;
        mDataList = dataList;
    }

    public void setDataList(List<ProductListModel.Product> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_product_item, parent, false));

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.setIsRecyclable(true);
        ProductListModel.Product product = mDataList.get(position);
        holder.tvPrice.setText("优惠价:¥" + product.getPrice() + " 原价:¥" + (product.getPrice() + 100.0));
        holder.tvName.setText(product.getName());
        holder.tvDuration.setText(product.getDuration());
        // The background is chosen on every bind rather than once per holder, because recycled
        // holders move between positions; otherwise a reused row could keep an old highlight.
        Drawable drawable = holder.cardView.getContext().getResources()
                .getDrawable((position == selectedIndex) ? R.drawable.bg_corner_25dp_1 : R.drawable.bg_corner_25dp);
        holder.cardView.setBackground(drawable);
        holder.imgSelected.setVisibility(View.GONE);
        holder.cardView.setOnClickListener(view -> {
            // position is fixed when the row is bound, and notifyDataSetChanged rebinds every row
            // so that backgrounds and click handlers are refreshed together.
            selectedIndex = position;
            listener.selected(product.getId());
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_price)
        TextView tvPrice;
        @BindView(R.id.tv_duration)
        TextView tvDuration;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.img_selected)
        ImageView imgSelected;
        @BindView(R.id.view_card)
        RelativeLayout cardView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public void setSelectListener(ProductSelectListener listener) {
        this.listener = listener;
    }

    public interface ProductSelectListener {
        void selected(String productId);
    }
}

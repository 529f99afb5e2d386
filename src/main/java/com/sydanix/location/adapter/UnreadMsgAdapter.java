/*
 * Lists friend messages in a RecyclerView, one row per FriendData. onBindViewHolder labels each
 * row with the sender's phone and apply time, and sets the check button's text and background from
 * the message. An empty message gets a fixed label and the disabled background; otherwise handled
 * messages get the disabled background and unhandled ones the enabled background. Tapping a row
 * passes its FriendData to the listener given to setHandleUnreadListener, which must be set before
 * the first tap. setDataList replaces the list and redraws all rows.
 */
package com.sydanix.location.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydanix.location.R;
import com.sydanix.location.base.BaseAdapter;
import com.sydanix.location.model.FriendTodoListModel;

import java.util.List;

public class UnreadMsgAdapter extends BaseAdapter<UnreadMsgAdapter.UnReadViewHolder> {

    private handleUnreadListener listener;
    private Integer DrawableID;
    private Context mContext;
    private List<FriendTodoListModel.FriendData> mDataList;
    /**
     * Holds only the most recently inflated row; onBindViewHolder uses it just to reach Resources,
     * which are the same for whichever row it happens to be.
     */
    private View rowView;

    public UnreadMsgAdapter(Context context, List<FriendTodoListModel.FriendData> dataList) {
        super(context);
        mContext = context;
        mDataList = dataList;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setDataList(List<FriendTodoListModel.FriendData> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public UnReadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        rowView = LayoutInflater.from(mContext).inflate(R.layout.view_unreadmesg, parent, false);
        return new UnReadViewHolder(rowView);

    }

    @Override
    public void onBindViewHolder(@NonNull UnReadViewHolder holder, int position) {
        holder.setIsRecyclable(true);
        FriendTodoListModel.FriendData data = mDataList.get(position);
        // getMessage must not return null here, since equals is called on its result; an empty
        // string is treated as no message.
        if (data.getMessage().equals("")){
            holder.btnCheck.setText("消息");
            DrawableID = R.drawable.btn_disable_bg;
        }else {
            DrawableID = data.isHandle() ? R.drawable.btn_disable_bg : R.drawable.btn_enable_bg;
            // Here setText receives a string resource id, while the empty-message branch passes
            // literal text.
            holder.btnCheck.setText(data.isHandle() ? R.string.processed_read : R.string.untreated_read);
        }
        Drawable drawable = rowView.getResources().getDrawable(DrawableID);
        holder.btnCheck.setBackground(drawable);
        holder.tvPhone.setText("来自" + data.getPhone() + "Vip用户的消息");
        holder.tvApplyTime.setText(data.getApplyTime());
        holder.unreadMsg.setOnClickListener(view -> listener.handle(data));
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    public void setHandleUnreadListener(handleUnreadListener listener) {
        this.listener = listener;
    }

    static class UnReadViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_phone)
        TextView tvPhone;
        @BindView(R.id.tv_apply_time)
        TextView tvApplyTime;
        @BindView(R.id.unread_msg)
        LinearLayout unreadMsg;
        @BindView(R.id.btn_check)
        TextView btnCheck;

        public UnReadViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface handleUnreadListener {
        void handle(FriendTodoListModel.FriendData data);
    }

}

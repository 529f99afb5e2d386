/*
 * Turns a list of friend items into rows and hands the row buttons' actions back to its owner
 * through menuClickListener. setDataList replaces the list and redraws every row. onBindViewHolder
 * fills a row and sets fresh listeners on each bind, so a recycled row always acts on the item it
 * now shows. The listener must be set through setMenuClickListener before any button is pressed,
 * because the click handlers call it without a null check.
 */
package com.sydanix.location.adapter;

import android.annotation.SuppressLint;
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
import com.sydanix.location.global.GlobalSetting;
import com.sydanix.location.model.FriendListModel;

import java.util.List;

/**
 * Friends list. Row 0 is the user's own row ("me"), the friends follow from row 1.
 */
public class FriendAdapter extends BaseAdapter<FriendAdapter.ViewHolder> {

    /**
     * Null until setMenuClickListener is called; only the row click handlers use it.
     */
    private menuClickListener listener;
    private Context mContext;
    private List<FriendListModel.FriendData.Item> mDataList;

    public FriendAdapter(Context context, List<FriendListModel.FriendData.Item> dataList) {
        super(context);
        mContext = context;
        mDataList = dataList;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setDataList(List<FriendListModel.FriendData.Item> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_friend_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setIsRecyclable(true);
        // Row 0 still reads an item from the list for its address and time. So the list must carry
        // the user's own entry at index 0.
        FriendListModel.FriendData.Item item = mDataList.get(position);
        // The first row is the user: its name and phone come from the session, and it has no call
        // or edit menu.
        boolean me = position == 0;
        holder.tvMark.setText(me ? mContext.getString(R.string.myself) : item.getMark());
        holder.tvPhone.setText(me ? GlobalSetting.getInstance().getUserPhone() : item.getPhone());
        holder.tvAddress.setText(item.getAddress());
        // A null time leaves the line blank instead of formatting the word "null" into
        // update_time.
        holder.tvUpdateTime.setText(item.getUpdateTime() == null ? ""
                : String.format(mContext.getString(R.string.update_time), item.getUpdateTime()));
        holder.btnCall.setVisibility(me ? View.GONE : View.VISIBLE);
        holder.btnEdit.setVisibility(me ? View.GONE : View.VISIBLE);
        // LocationFragment.setFriendInfo reads the located row from GlobalSetting, so it is set
        // before the listener is told.
        holder.btnLocation.setOnClickListener(view -> {
            GlobalSetting.getInstance().setFriendModel(item);
            // The own row goes to checkfriend(false). Other rows pass their friend id to
            // checkLocation.
            if (me) {
                listener.checkfriend(false);
            } else {
                listener.checkLocation(item.getFriendId());
            }
        });
        // Each lambda captures this bind's item, so a call or edit always uses the friend
        // currently shown in the row.
        holder.btnCall.setOnClickListener(view -> listener.callPhone(item.getPhone()));
        holder.btnEdit.setOnClickListener(view -> listener.editFriend(item));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound against it.
        return mDataList == null ? 0 : mDataList.size();
    }

    public void setMenuClickListener(menuClickListener listener) {
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_mark)
        TextView tvMark;
        @BindView(R.id.tv_phone)
        TextView tvPhone;
        @BindView(R.id.tv_address)
        TextView tvAddress;
        @BindView(R.id.tv_update_time)
        TextView tvUpdateTime;
        @BindView(R.id.btn_location)
        TextView btnLocation;
        @BindView(R.id.btn_call)
        TextView btnCall;
        @BindView(R.id.btn_edit)
        TextView btnEdit;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Callbacks for the row buttons. Each is invoked from a click listener, so it runs on the main
     * thread.
     */
    public interface menuClickListener {
        void checkLocation(String friendId);

        void checkfriend(boolean friend);

        void callPhone(String phone);

        void editFriend(FriendListModel.FriendData.Item model);
    }
}

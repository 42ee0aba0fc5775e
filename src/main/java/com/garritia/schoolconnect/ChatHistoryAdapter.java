/*
 * Binds open-chat rows for a RecyclerView. Each row shows the role name, message subject and a
 * converted creation date. A tap on the row passes that row's ChatListObject to the listener given
 * in the constructor. The list starts empty and is replaced wholesale by setDataSet.
 */
package com.garritia.schoolconnect;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garritia.schoolconnect.api.responsepojos.ChatListObject;
import com.garritia.schoolconnect.helper.Functions;

import java.util.ArrayList;

public class ChatHistoryAdapter extends RecyclerView.Adapter<ChatHistoryAdapter.MyViewHolder> {

    /**
     * Starts empty, so getItemCount is zero until setDataSet is called.
     */
    private ArrayList<ChatListObject> data = new ArrayList<>();
    private Context mContext;
    private OnChatItemClickListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtMessage, txtMsgDate, txtRole;
        public RelativeLayout rlMain;

        public MyViewHolder(View view) {
            super(view);
            txtMessage = view.findViewById(R.id.txtMessage);
            txtMsgDate = view.findViewById(R.id.txtMsgDate);
            txtRole = view.findViewById(R.id.txtRole);
            rlMain = view.findViewById(R.id.rlMain);
        }
    }

    public ChatHistoryAdapter(Context mContext, OnChatItemClickListener listener) {
        this.mContext = mContext;
        this.listener = listener;
    }

    public void setDataSet(ArrayList<ChatListObject> data) {
        // A null list is ignored and the previous rows stay. Otherwise the caller's list object
        // itself is kept and every row is redrawn.
        if (data != null) {
            this.data = data;
            notifyDataSetChanged();
            Log.e("count", "" + data.size());
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.txtRole.setText(data.get(position).ROLE_NAME);
        holder.txtMessage.setText(data.get(position).MESSAGE_SUB);
        holder.txtMsgDate.setText(Functions.getConvertedChatDate(data.get(position).CREATED_TIMESTAMP));

        // The click listener is rebuilt on every bind, so it uses the position this holder was
        // last bound to.
        holder.rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(data.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


}

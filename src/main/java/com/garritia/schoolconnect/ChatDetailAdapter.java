/*
 * Renders one conversation's messages in a RecyclerView, choosing each row's layout by whether the
 * message has a teacher id. setDataSet swaps in the server's list and refreshes the view.
 * getItemViewType picks the type from the data, onCreateViewHolder inflates the matching layout
 * and holder, and onBindViewHolder fills it. Teacher rows show the sender's name, the text and a
 * converted date; other rows show only the text and the date.
 */
package com.garritia.schoolconnect;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garritia.schoolconnect.api.responsepojos.ChatDetailHeaderObject;
import com.garritia.schoolconnect.api.responsepojos.ChatDetailObject;
import com.garritia.schoolconnect.helper.Functions;

import java.util.ArrayList;

public class ChatDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Starts empty, so getItemCount returns 0 and nothing is drawn before the first setDataSet
     * call.
     */
    private ArrayList<ChatDetailObject> data = new ArrayList<>();
    private ChatDetailHeaderObject headerData;

    public ChatDetailAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * A null argument keeps the earlier value: a null header keeps the old header, and a null
     * result keeps the old list and triggers no refresh. A non-null list is held by reference, not
     * copied.
     */
    public void setDataSet(ChatDetailHeaderObject headerData, ArrayList<ChatDetailObject> result) {
        if (headerData != null) {
            this.headerData = headerData;
        }
        if (result != null) {
            this.data = result;
            notifyDataSetChanged();
            Log.e("count", "" + data.size());
        }
    }

    // Messages with a teacher id use the teacher layout (1), others the student layout (0).
    @Override
    public int getItemViewType(int position) {
        if (data.get(position).TEACHER_ID != null) {
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Type 1 inflates the teacher layout item_chat_detail; any other type inflates
        // item_chat_detail_right with the student holder.
        if (viewType == 1)
            return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_detail, parent, false));
        return new StudentViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_detail_right, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's own type, which always matches the holder class chosen in
        // onCreateViewHolder, so the casts below hold.
        if (holder.getItemViewType() == 1) {
            final MyViewHolder teacherHolder = (MyViewHolder) holder;
            teacherHolder.txtTeacherName.setText(data.get(position).TECH_FIRST_NAME + " " + data.get(position).TECH_LAST_NAME);
            teacherHolder.txtMessage.setText(data.get(position).MESSSGE);
            // Both row kinds format CREATED_TIMESTAMP through Functions.getConvertedChatDate
            // before showing it.
            teacherHolder.txtMsgDate.setText(Functions.getConvertedChatDate(data.get(position).CREATED_TIMESTAMP));
        } else {
            final StudentViewHolder studentHolder = (StudentViewHolder) holder;
            studentHolder.txtMessage.setText(data.get(position).MESSSGE + "");
            studentHolder.txtMsgDate.setText(Functions.getConvertedChatDate(data.get(position).CREATED_TIMESTAMP));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holder for teacher rows; it adds the sender name view that the student row does not have.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtTeacherName;
        TextView txtMessage;
        TextView txtMsgDate;
        LinearLayout liMain;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtTeacherName = (TextView) itemView.findViewById(R.id.txtTeacherName);
            txtMessage = (TextView) itemView.findViewById(R.id.txtMessage);
            txtMsgDate = (TextView) itemView.findViewById(R.id.txtMsgDate);
            liMain = (LinearLayout) itemView.findViewById(R.id.liMain);
        }
    }

    /**
     * Holder for rows without a teacher id: the message and date views only.
     */
    public class StudentViewHolder extends RecyclerView.ViewHolder {
        TextView txtMessage;
        TextView txtMsgDate;
        LinearLayout liMain;

        public StudentViewHolder(View itemView) {
            super(itemView);
            txtMessage = (TextView) itemView.findViewById(R.id.txtMessage);
            txtMsgDate = (TextView) itemView.findViewById(R.id.txtMsgDate);
            liMain = (LinearLayout) itemView.findViewById(R.id.liMain);
        }
    }
}

/*
 * Shows a list of performance cards in a RecyclerView, one inflated item_performance_card row per
 * entry of the list given to the constructor. Each bind fills the exam name, the class and
 * division text and a reformatted publish date range, and wires the card's three buttons to the
 * listener. The listener is handed the card's object and does the work; the adapter only reports
 * which button was tapped.
 */
package com.garritia.schoolconnect.performance;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garritia.schoolconnect.R;
import com.garritia.schoolconnect.api.responsepojos.PerformanceCardsObject;
import com.garritia.schoolconnect.custom.TfTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PerformanceAdapter extends RecyclerView.Adapter<PerformanceAdapter.MyViewHolder> {

    /**
     * Parsing with this year-first pattern and formatting with the day-first one below keeps the
     * same date and only reverses the order of its fields in the shown text.
     */
    SimpleDateFormat inputformatter = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat outputformatter = new SimpleDateFormat("dd-MM-yyyy");


    /**
     * The constructor stores the caller's list reference, so item count and binding always read
     * its current contents.
     */
    private ArrayList<PerformanceCardsObject> dataSet;
    private final PerformanceAdapter.OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(PerformanceCardsObject item);

        void onItemDownload(PerformanceCardsObject item);

        void onItemViewClick(PerformanceCardsObject item);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TfTextView txtExamName, txClassDiv, txDate;
        TfTextView txtView;
        TfTextView txtDownload;
        TfTextView txtViewOnline;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtExamName = itemView.findViewById(R.id.txtExamName);
            txClassDiv = itemView.findViewById(R.id.txClassDiv);
            txDate = itemView.findViewById(R.id.txDate);
            txtView = itemView.findViewById(R.id.txtView);
            txtDownload = itemView.findViewById(R.id.txtDownload);
            txtViewOnline = itemView.findViewById(R.id.txtViewOnline);

            // Runs once per holder, so the bold style carries over to every row the holder is
            // later reused for.
            txtExamName.setBold(true);
        }
    }

    public PerformanceAdapter(ArrayList<PerformanceCardsObject> data, PerformanceAdapter.OnItemClickListener listener) {
        this.dataSet = data;
        this.listener = listener;
    }

    @Override
    public PerformanceAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                              int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_performance_card, parent, false);
        return new PerformanceAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PerformanceAdapter.MyViewHolder holder, final int listPosition) {

        holder.txtExamName.setText(dataSet.get(listPosition).examName);
        // Class and division are joined with a spaced hyphen, e.g. "5" and "B" give "5 - B".
        holder. txClassDiv.setText(dataSet.get(listPosition).className+" - "+dataSet.get(listPosition).divName);


        try{
            // A null or unparsable date makes parse throw, so the catch below handles both cases.
            Date startDate = inputformatter.parse(dataSet.get(listPosition).starDate);
            Date endDate = inputformatter.parse(dataSet.get(listPosition).endDate);
            holder. txDate.setText("Publish date: "+outputformatter.format(startDate)+" to "+outputformatter.format(endDate));
        }catch (Exception e){
            // missing or malformed dates clear the text a recycled card may still show
            holder. txDate.setText("");
        }

        // Listeners are set again on every bind, so a recycled card's buttons act on the row it
        // now shows.
        holder.txtViewOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The online-view button goes to onItemViewClick, while the plain view button
                // below goes to onItemClick.
                listener.onItemViewClick(dataSet.get(listPosition));
            }
        });
        holder.txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(dataSet.get(listPosition));
            }
        });
        holder.txtDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemDownload(dataSet.get(listPosition));
            }
        });


    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows.
        return dataSet.size();
    }
}

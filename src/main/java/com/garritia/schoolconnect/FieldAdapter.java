/*
 * Shows a list of mapped fields in a RecyclerView, one item_field row per entry, each pairing the
 * field's configured label with its value. The adapter keeps the caller's list itself rather than
 * a copy, so changes to that list appear only after the adapter is notified; rows are inflated per
 * view holder and rebound by position.
 */
package com.garritia.schoolconnect;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garritia.schoolconnect.api.responsepojos.FieldsConfigResponse;
import com.garritia.schoolconnect.helper.MappedField;

import java.util.List;

public class FieldAdapter extends RecyclerView.Adapter<FieldAdapter.FieldViewHolder> {

    private final List<MappedField> mappedFields;

    public FieldAdapter(List<MappedField> mappedFields) {
        this.mappedFields = mappedFields;
    }

    @Override
    public FieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_field, parent, false);
        return new FieldViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FieldViewHolder holder, int position) {
        MappedField mappedField = mappedFields.get(position);
        FieldsConfigResponse.Field field = mappedField.getFieldConfig();

        // A null label shows "Unknown" and a null value shows "-", so a recycled row never keeps
        // the text of the entry it showed before.
        holder.tvLabel.setText(field.label != null ? field.label : "Unknown");
        holder.tvValue.setText(mappedField.getValue() != null ? mappedField.getValue() : "-");
    }

    @Override
    public int getItemCount() {
        return mappedFields.size();
    }

    static class FieldViewHolder extends RecyclerView.ViewHolder {
        TextView tvLabel, tvValue;

        /**
         * Both text views are looked up once here, so binding only sets text and does not search
         * the view tree again.
         */
        FieldViewHolder(View itemView) {
            super(itemView);
            tvLabel = itemView.findViewById(R.id.tvLabel);
            tvValue = itemView.findViewById(R.id.tvValue);
        }
    }
}

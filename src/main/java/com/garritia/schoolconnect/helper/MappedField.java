/*
 * Pairs one field configuration with its string value and makes the pair Parcelable, so it can be
 * carried in a Bundle or Intent. The parcel holds the configuration first and the string second.
 * The Parcel constructor reads in that same order, so the two methods must change together.
 * Failures on either side are logged, and reading falls back to a pair of nulls instead of
 * throwing.
 */
package com.garritia.schoolconnect.helper;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.garritia.schoolconnect.api.responsepojos.FieldsConfigResponse;

public class MappedField implements Parcelable {
    private static final String TAG = "MappedField";

    private FieldsConfigResponse.Field fieldConfig;
    private String value;

    public MappedField(FieldsConfigResponse.Field fieldConfig, String value) {
        this.fieldConfig = fieldConfig;
        this.value = value;
    }

    protected MappedField(Parcel in) {
        try {
            // The Field class loader lets readParcelable locate the Field class when rebuilding
            // the configuration.
            this.fieldConfig = in.readParcelable(FieldsConfigResponse.Field.class.getClassLoader());
            this.value = in.readString();
            Log.d(TAG, "Deserialized MappedField: fieldConfig=" + (fieldConfig != null ? fieldConfig.id : "null") + ", value=" + value);
        } catch (Exception e) {
            Log.e(TAG, "Error deserializing MappedField: " + e.getMessage(), e);
            // Fallback to default values
            this.fieldConfig = null;
            this.value = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeParcelable(fieldConfig, flags);
            dest.writeString(value);
            Log.d(TAG, "Serialized MappedField: fieldConfig=" + (fieldConfig != null ? fieldConfig.id : "null") + ", value=" + value);
        } catch (Exception e) {
            Log.e(TAG, "Error serializing MappedField: " + e.getMessage(), e);
            // Write null to maintain consistency
            dest.writeParcelable(null, flags);
            dest.writeString(null);
        }
    }

    @Override
    public int describeContents() {
        // Zero, because the pair holds no file descriptors.
        return 0;
    }

    /**
     * Required by the Parcelable contract; readers rebuild each object through the Parcel
     * constructor.
     */
    public static final Creator<MappedField> CREATOR = new Creator<MappedField>() {
        @Override
        public MappedField createFromParcel(Parcel in) {
            return new MappedField(in);
        }

        @Override
        public MappedField[] newArray(int size) {
            return new MappedField[size];
        }
    };

    public FieldsConfigResponse.Field getFieldConfig() {
        return fieldConfig;
    }

    public String getValue() {
        return value;
    }
}

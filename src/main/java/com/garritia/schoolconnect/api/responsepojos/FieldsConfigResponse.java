/*
 * Maps a form configuration from JSON with Gson, via the SerializedName keys, into a header
 * string, an Info block and a list of Field entries, each carrying optional Option choices, and
 * lets the whole tree cross Android Parcels. Each Parcelable writes its members in a fixed order
 * in writeToParcel, and its Parcel constructor, reached through CREATOR, must read them back in
 * exactly that order. Field adds its own wire formats: a three-state byte for canEdit,
 * count-prefixed maps where a count of -1 means null, and a type code before each validation
 * value. Null field and option lists are written as empty, so they come back as empty lists.
 */
package com.garritia.schoolconnect.api.responsepojos;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parcel layout at this level is header, then Info written with writeParcelable, then the field
 * list written with writeList.
 */
public class FieldsConfigResponse implements Parcelable {
    /**
     * Log tag shared by the nested Info, Field and Option classes, which log every parcel read and
     * write.
     */
    private static final String TAG = "FieldsConfigResponse";

    @SerializedName("header")
    @Expose
    public String header;

    @SerializedName("info")
    @Expose
    public Info info;

    @SerializedName("fields")
    @Expose
    public List<Field> fields;

    /**
     * Gson creates the object through this no-argument constructor and then fills the fields from
     * JSON; the Parcel constructor below is used only when rebuilding from a parcel.
     */
    public FieldsConfigResponse() {}

    /**
     * Storage and picture settings block; all four strings and both flags go through the parcel in
     * declaration order.
     */
    public static class Info implements Parcelable {

        @SerializedName("feedb")
        @Expose
        public String feedb;

        @SerializedName("normaldb")
        @Expose
        public String normaldb;

        @SerializedName("parenttabledb")
        @Expose
        public String parenttabledb;

        @SerializedName("photoFolder")
        @Expose
        public String photoFolder;

        /**
         * Primitive flag, so a JSON object without this key leaves it false; the same holds for
         * useGrNoInPhoto.
         */
        @SerializedName("canChangePicture")
        @Expose
        public boolean canChangePicture;

        @SerializedName("useGrNoInPhoto")
        @Expose
        public boolean useGrNoInPhoto;

        public Info() {}

        /**
         * The read order must mirror writeToParcel: four strings, then one byte for
         * canChangePicture and one for useGrNoInPhoto.
         */
        protected Info(Parcel in) {
            feedb = in.readString();
            normaldb = in.readString();
            parenttabledb = in.readString();
            photoFolder = in.readString();
            canChangePicture = in.readByte() != 0;
            useGrNoInPhoto = in.readByte() != 0;
            Log.d(TAG, "Deserialized Info: feedb=" + feedb);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(feedb);
            dest.writeString(normaldb);
            dest.writeString(parenttabledb);
            dest.writeString(photoFolder);
            // Each flag becomes one byte, 1 or 0, and the constructor treats any non-zero byte as
            // true.
            dest.writeByte((byte) (canChangePicture ? 1 : 0));
            dest.writeByte((byte) (useGrNoInPhoto ? 1 : 0));
            Log.d(TAG, "Serialized Info: feedb=" + feedb);
        }

        @Override
        public int describeContents() {
            // Zero means the parcel holds no special objects such as file descriptors.
            return 0;
        }

        /**
         * Parcelable requires this public static CREATOR; readParcelable in the outer constructor
         * finds it to rebuild Info.
         */
        public static final Creator<Info> CREATOR = new Creator<Info>() {
            @Override
            public Info createFromParcel(Parcel in) {
                return new Info(in);
            }

            @Override
            public Info[] newArray(int size) {
                return new Info[size];
            }
        };
    }

    /**
     * One form field: label, id, restParam, type, flags, default text, validation rules, style
     * entries and selectable options.
     */
    public static class Field implements Parcelable {
        @SerializedName("label")
        @Expose
        public String label;

        @SerializedName("id")
        @Expose
        public String id;

        @SerializedName("restParam")
        @Expose
        public String restParam;

        @SerializedName("type")
        @Expose
        public String type;

        @SerializedName("isMandatory")
        @Expose
        public boolean isMandatory;

        /**
         * Boxed so that a missing key stays null instead of turning into false; the parcel code
         * keeps that third state.
         */
        @SerializedName("canEdit")
        @Expose
        public Boolean canEdit;

        /**
         * The JSON key is "default", a Java reserved word, so the value lands in defaultValue.
         */
        @SerializedName("default")
        @Expose
        public String defaultValue;

        @SerializedName("validationErrorMessage")
        @Expose
        public String validationErrorMessage;

        /**
         * Gson fills an Object-typed map with String, Double, Boolean or nested map and list
         * values; only the first three survive a parcel round trip.
         */
        @SerializedName("validations")
        @Expose
        public Map<String, Object> validations;

        @SerializedName("style")
        @Expose
        public Map<String, String> style;

        @SerializedName("options")
        @Expose
        public List<Option> options;

        public Field() {}

        /**
         * Reads in the order writeToParcel wrote: label, isMandatory, id, restParam, type,
         * canEdit, defaultValue, validationErrorMessage, validations, style, options; this order
         * differs from the field declarations, so both methods must change together.
         */
        protected Field(Parcel in) {
            // Any exception is logged and swallowed, leaving members not yet read at null or
            // false, and the object is still returned to CREATOR.
            try {
                label = in.readString();
                isMandatory = in.readByte() != 0;
                id = in.readString();
                restParam = in.readString();
                type = in.readString();
                // 0 = null, 1 = true, 2 = false
                byte canEditByte = in.readByte();
                // Example: byte 1 gives TRUE, 2 gives FALSE, and 0 or any other value gives null.
                canEdit = canEditByte == 1 ? Boolean.TRUE : canEditByte == 2 ? Boolean.FALSE : null;
                defaultValue = in.readString();
                validationErrorMessage = in.readString();
                // Read validations map
                validations = readValidationsMap(in);
                // Read style map
                style = readStringMap(in);
                // options is set to a new list before readList fills it, so after reading it is
                // never null; a Field written with null options comes back with an empty list.
                in.readList(options = new ArrayList<>(), Option.class.getClassLoader());
                Log.d(TAG, "Deserialized Field: id=" + id + ", type=" + type + ", validations size=" + (validations != null ? validations.size() : "null") + ", options size=" + (options != null ? options.size() : "null"));
            } catch (Exception e) {
                Log.e(TAG, "Error deserializing Field: " + e.getMessage(), e);
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            try {
                dest.writeString(label);
                dest.writeByte((byte) (isMandatory ? 1 : 0));
                dest.writeString(id);
                dest.writeString(restParam);
                dest.writeString(type);
                // Three-state encoding matching the constructor: null writes 0, true 1, false 2.
                dest.writeByte(canEdit == null ? 0 : canEdit ? (byte) 1 : (byte) 2);
                dest.writeString(defaultValue);
                dest.writeString(validationErrorMessage);
                // Write validations map
                writeValidationsMap(dest, validations);
                // Write style map
                writeStringMap(dest, style);
                // A null list is swapped for an empty one so the reader always finds a list.
                dest.writeList(options == null ? new ArrayList<Option>() : options);
                Log.d(TAG, "Serialized Field: id=" + id + ", type=" + type + ", validations size=" + (validations != null ? validations.size() : "null") + ", options size=" + (options != null ? options.size() : "null"));
            } catch (Exception e) {
                Log.e(TAG, "Error serializing Field: " + e.getMessage(), e);
            }
        }

        /**
         * Reads an int count, with -1 meaning the map was null, then count records of key, int
         * type code and value; code 1 is a string, 2 a double, 3 a one-byte boolean.
         */
        private Map<String, Object> readValidationsMap(Parcel in) {
            int size = in.readInt();
            if (size == -1) {
                Log.d(TAG, "Read null validations map");
                return null;
            }
            Map<String, Object> map = new HashMap<>();
            for (int i = 0; i < size; i++) {
                String key = in.readString();
                int typeCode = in.readInt();
                Object value = null;
                // A failure on one entry is logged and only that entry is dropped; the loop goes
                // on with the next record.
                try {
                    switch (typeCode) {
                        case 1:
                            value = in.readString();
                            break;
                        case 2:
                            value = in.readDouble();
                            break;
                        case 3:
                            value = in.readByte() != 0;
                            break;
                        default:
                            // Code 0 comes from writeValidationsMap for unsupported values, which
                            // writes a null string after it; reading that string here keeps the
                            // next key aligned.
                            Log.w(TAG, "Skipping unknown type code: " + typeCode + " for key: " + key);
                            // Skip the value to avoid misalignment
                            in.readString(); // Read and discard
                            // continue skips the put, so the entry is absent from the rebuilt map.
                            continue;
                    }
                    map.put(key, value);
                    Log.d(TAG, "Read validation: key=" + key + ", value=" + value);
                } catch (Exception e) {
                    Log.e(TAG, "Error reading validation for key: " + key + ", type: " + typeCode + ": " + e.getMessage(), e);
                }
            }
            return map;
        }

        /**
         * The count written first includes unsupported entries, so each of them still writes its
         * key, code 0 and a placeholder string, giving the reader the same number of records.
         * Example: {pattern: "x", maxLength: 10.0, rules: {...}} writes count 3 and three records,
         * and the reader returns a map with pattern and maxLength only.
         */
        private void writeValidationsMap(Parcel dest, Map<String, Object> map) {
            if (map == null) {
                dest.writeInt(-1);
                Log.d(TAG, "Wrote null validations map");
                return;
            }
            dest.writeInt(map.size());
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                dest.writeString(key);
                if (value instanceof String) {
                    dest.writeInt(1);
                    dest.writeString((String) value);
                } else if (value instanceof Double) {
                    dest.writeInt(2);
                    dest.writeDouble((Double) value);
                } else if (value instanceof Boolean) {
                    dest.writeInt(3);
                    dest.writeByte((byte) ((Boolean) value ? 1 : 0));
                } else {
                    dest.writeInt(0);
                    dest.writeString(null); // Placeholder to keep reading consistent
                    Log.w(TAG, "Skipping unknown validation type for key: " + key + ", value: " + value);
                    continue;
                }
                Log.d(TAG, "Wrote validation: key=" + key + ", value=" + value);
            }
        }

        /**
         * Same count prefix as the validations map, with -1 for null, followed by count key and
         * value string pairs; null values pass through writeString and readString unchanged.
         */
        private Map<String, String> readStringMap(Parcel in) {
            int size = in.readInt();
            if (size == -1) {
                Log.d(TAG, "Read null style map");
                return null;
            }
            Map<String, String> map = new HashMap<>();
            for (int i = 0; i < size; i++) {
                String key = in.readString();
                String value = in.readString();
                map.put(key, value);
                Log.d(TAG, "Read style: key=" + key + ", value=" + value);
            }
            return map;
        }

        /**
         * Mirror of readStringMap: -1 for a null map, otherwise the size and then each key and
         * value.
         */
        private void writeStringMap(Parcel dest, Map<String, String> map) {
            if (map == null) {
                dest.writeInt(-1);
                Log.d(TAG, "Wrote null style map");
                return;
            }
            dest.writeInt(map.size());
            for (Map.Entry<String, String> entry : map.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
                Log.d(TAG, "Wrote style: key=" + entry.getKey() + ", value=" + entry.getValue());
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * readList in the outer constructor uses Field's class loader to find this CREATOR for
         * each element.
         */
        public static final Creator<Field> CREATOR = new Creator<Field>() {
            @Override
            public Field createFromParcel(Parcel in) {
                return new Field(in);
            }

            @Override
            public Field[] newArray(int size) {
                return new Field[size];
            }
        };
    }

    /**
     * Choice entry for a field, parcelled as value then label.
     */
    public static class Option implements Parcelable {
        @SerializedName("value")
        @Expose
        public String value;

        @SerializedName("label")
        @Expose
        public String label;

        public Option() {}

        protected Option(Parcel in) {
            value = in.readString();
            label = in.readString();
            Log.d(TAG, "Deserialized Option: value=" + value + ", label=" + label);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(value);
            dest.writeString(label);
            Log.d(TAG, "Serialized Option: value=" + value + ", label=" + label);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Option> CREATOR = new Creator<Option>() {
            @Override
            public Option createFromParcel(Parcel in) {
                return new Option(in);
            }

            @Override
            public Option[] newArray(int size) {
                return new Option[size];
            }
        };
    }

    /**
     * Reads header, Info and the field list in the order writeToParcel writes them; a null Info
     * comes back as null, while fields is always a list, empty if none were written.
     */
    protected FieldsConfigResponse(Parcel in) {
        header = in.readString();
        info = in.readParcelable(Info.class.getClassLoader());
        in.readList(fields = new ArrayList<>(), Field.class.getClassLoader());
        Log.d(TAG, "Deserialized FieldsConfigResponse: header=" + header + ", fields size=" + (fields != null ? fields.size() : "null"));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(header);
        dest.writeParcelable(info, flags);
        // Null fields are written as an empty list, matching the list the constructor always
        // creates.
        dest.writeList(fields == null ? new ArrayList<Field>() : fields);
        Log.d(TAG, "Serialized FieldsConfigResponse: header=" + header + ", fields size=" + (fields != null ? fields.size() : "null"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Entry point Android uses to rebuild the whole tree from a parcel; newArray serves array
     * reads.
     */
    public static final Creator<FieldsConfigResponse> CREATOR = new Creator<FieldsConfigResponse>() {
        @Override
        public FieldsConfigResponse createFromParcel(Parcel in) {
            return new FieldsConfigResponse(in);
        }

        @Override
        public FieldsConfigResponse[] newArray(int size) {
            return new FieldsConfigResponse[size];
        }
    };
}

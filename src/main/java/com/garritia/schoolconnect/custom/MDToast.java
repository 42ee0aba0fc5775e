package com.garritia.schoolconnect.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garritia.schoolconnect.R;

/**
 * A Toast with a coloured background and an icon for its type (info, success, warning, error).
 * The view is R.layout.custom_toast_container; its message TextView has the id
 * android:id/message, so Toast.setText works on it.
 */
public class MDToast extends Toast {

    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    public static final int TYPE_INFO = 0;
    public static final int TYPE_SUCCESS = 1;
    public static final int TYPE_WARNING = 2;
    public static final int TYPE_ERROR = 3;

    public MDToast(Context context) {
        super(context);
    }

    public static MDToast makeText(Context context, String message, int duration) {
        return makeText(context, message, duration, TYPE_INFO);
    }

    public static MDToast makeText(Context context, String message, int duration, int type) {
        MDToast mdToast = new MDToast(context);

        View view = LayoutInflater.from(context).inflate(R.layout.custom_toast_container, null);
        ImageView icon = view.findViewById(android.R.id.icon);
        TextView text = view.findViewById(android.R.id.message);
        text.setText(message);

        switch (type) {
            case TYPE_SUCCESS:
                icon.setImageResource(R.drawable.ic_check_circle_white_24dp);
                view.setBackgroundResource(R.drawable.custom_toast_success_background);
                break;
            case TYPE_WARNING:
                icon.setImageResource(R.drawable.ic_warning_white_24dp);
                view.setBackgroundResource(R.drawable.custom_toast_warn_background);
                break;
            case TYPE_ERROR:
                icon.setImageResource(R.drawable.ic_error_white_24dp);
                view.setBackgroundResource(R.drawable.custom_toast_error_background);
                break;
            default:
                icon.setImageResource(R.drawable.ic_info_white_24dp);
                view.setBackgroundResource(R.drawable.custom_toast_info_background);
                break;
        }

        mdToast.setView(view);
        // Also kept as the toast's own text; on a device this sets the same TextView again.
        mdToast.setText(message);
        mdToast.setDuration(duration);
        return mdToast;
    }
}

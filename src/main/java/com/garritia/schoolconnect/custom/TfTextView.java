/*
 * Reads one boolean attribute during inflation and applies it through setBold, which code can also
 * call later to switch the weight.
 */
package com.garritia.schoolconnect.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.garritia.schoolconnect.R;

/**
 * A TextView whose bold style can be set from the layout (app:isBold) or with setBold.
 */
public class TfTextView extends AppCompatTextView {

    /**
     * Instances created in code read no attributes, so they keep the default style until setBold
     * is called.
     */
    public TfTextView(Context context) {
        super(context);
    }

    public TfTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TfTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Only the attributes written in the layout are read, with no default style or theme
        // fallback.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TfTextView);
        // Without isBold the layout's own textStyle is kept.
        if (a.hasValue(R.styleable.TfTextView_isBold)) {
            setBold(a.getBoolean(R.styleable.TfTextView_isBold, false));
        }
        // Recycled right after reading, as TypedArray requires.
        a.recycle();
    }

    public void setBold(boolean isBold) {
        int style = isBold ? Typeface.BOLD : Typeface.NORMAL;
        // Deriving from the current typeface keeps its family, and the style argument makes the
        // view fake bold when that family has no bold face.
        setTypeface(Typeface.create(getTypeface(), style), style);
    }
}

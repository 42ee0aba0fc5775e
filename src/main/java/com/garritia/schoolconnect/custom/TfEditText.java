/*
 * Adds no behaviour to AppCompatEditText: its three constructors only pass their arguments on, so
 * it inflates and styles exactly like the base class.
 */
package com.garritia.schoolconnect.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class TfEditText extends AppCompatEditText {

    public TfEditText(Context context) {
        super(context);
    }

    public TfEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TfEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

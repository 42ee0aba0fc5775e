/*
 * Auto-complete text field that hands the hint of an enclosing TextInputLayout to the keyboard
 * when an input method connects and the field has no hint of its own. In every other case it
 * behaves like AppCompatAutoCompleteTextView.
 */
package com.garritia.schoolconnect.MEditText;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.google.android.material.textfield.TextInputLayout;

class TextInputAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    public TextInputAutoCompleteTextView(Context context) {
        super(context);
    }

    public TextInputAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextInputAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        final InputConnection ic = super.onCreateInputConnection(outAttrs);
        if (ic != null && outAttrs.hintText == null) {
            // If we don't have a hint and an ancestor is a TextInputLayout (the direct parent is
            // its inner frame), use its hint for the EditorInfo.
            ViewParent parent = getParent();
            // The walk stops at the first TextInputLayout or at the first parent that is not a
            // View, such as the root of the hierarchy. In the second case no layout is found and
            // the hint stays unset.
            while (parent instanceof View && !(parent instanceof TextInputLayout)) {
                parent = parent.getParent();
            }
            if (parent instanceof TextInputLayout) {
                outAttrs.hintText = ((TextInputLayout) parent).getHint();
            }
        }
        return ic;
    }
}

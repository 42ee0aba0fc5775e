/*
 * Callback that receives the current text and whether the change was a deletion.
 */
package com.garritia.schoolconnect.MEditText;

public interface SimpleTextChangedWatcher {
    /**
     * Text changed callback
     */
    void onTextChanged(String text, boolean isDeleted);
}

/*
 * Keeps a companion view visible only while the watched EditText holds text. The text before each
 * edit is saved so afterTextChanged can hide the view again when the field is unfocused and the
 * text ended up unchanged.
 */
package com.ixralin.obbetia.nankin.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class EditChangedListener implements TextWatcher {
    private View view;
    private EditText edit;
    private String beforeText;
    private String afterText;

    public EditChangedListener(EditText edit, View view) {
        this.view = view;
        this.edit = edit;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        beforeText = text.toString();

    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        if (text.length() == 0) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void afterTextChanged(Editable text) {
        afterText = text.toString();
        // Example: if the text is set to its current value while the field has no focus,
        // beforeText equals afterText, so the view is hidden even though onTextChanged just showed
        // it.
        if (!edit.isFocused() && beforeText.equals(afterText)) {
            view.setVisibility(View.INVISIBLE);
        }
    }
}

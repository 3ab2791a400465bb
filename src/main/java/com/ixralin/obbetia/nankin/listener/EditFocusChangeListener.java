/*
 * Ties a companion view to the EditText's focus: it becomes visible when the field gains focus and
 * invisible when it loses it.
 */
package com.ixralin.obbetia.nankin.listener;

import android.view.View;
import android.widget.EditText;

public class EditFocusChangeListener implements View.OnFocusChangeListener {
    private View view;
    private EditText editText;

    public EditFocusChangeListener(EditText editText, View view) {
        this.view = view;
        this.editText = editText;

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // An empty field changes nothing, so the view keeps whatever visibility it already had.
        if (!editText.getText().toString().equals("")) {
            if (hasFocus) {
                this.view.setVisibility(View.VISIBLE);
            } else {
                this.view.setVisibility(View.INVISIBLE);
            }
        }
    }
}

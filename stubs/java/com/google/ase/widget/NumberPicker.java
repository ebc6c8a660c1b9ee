/*
 * Stand-in for com.google.ase.widget.NumberPicker, the number picker widget of an old Android scripting
 * project. No package registry serves it. Written from its one caller, ADDComposite.createChoiceControl:
 * `new NumberPicker(Context)` and `setRange(int, int)`. The same class reads the value back with
 * `((EditText) field).getText()` and writes it with `setText` (getValueFromControl / setValueToControl,
 * property types 1, 2, 3 and 10), so this picker is an EditText in which the number is typed.
 */
package com.google.ase.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;

public class NumberPicker extends EditText {

    private int min = Integer.MIN_VALUE;
    private int max = Integer.MAX_VALUE;
    private boolean adjusting;

    public NumberPicker(Context context) {
        super(context);
        setSingleLine(true);
        setGravity(Gravity.CENTER);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // More digits only move a number further from zero, so a number already past the
                // bound on its own side of zero is pulled back at once.
                Integer v = parse(s.toString());
                if (v == null || adjusting)
                    return;
                if (v > max && v > 0)
                    show(max);
                else if (v < min && v < 0)
                    show(min);
            }
        });
    }

    /** Limits the number to [start, end] (either order) and moves the current number into it. */
    public void setRange(int start, int end) {
        min = Math.min(start, end);
        max = Math.max(start, end);
        Integer v = parse(getText().toString());
        if (v != null)
            show(Math.max(min, Math.min(max, v)));
    }

    private void show(int v) {
        adjusting = true;
        try {
            setText(Integer.toString(v));
            setSelection(length());
        } finally {
            adjusting = false;
        }
    }

    private static Integer parse(String s) {
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}

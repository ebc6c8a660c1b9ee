/*
 * Stand-in for com.google.ase.widget.NumberPicker, the number picker widget of an old Android scripting
 * project. No package registry serves it. Written from its one caller, ADDComposite.createChoiceControl:
 * `new NumberPicker(Context)` and `setRange(int, int)`. The same class reads the value back with
 * `((EditText) field).getText()` and writes it with `setText` (getValueFromControl / setValueToControl,
 * property types 1, 2, 3 and 10), so this picker is an EditText: the number can be typed, or stepped
 * down and up by touching the "-" and "+" marks at its two ends, and it is kept within the range.
 */
package com.google.ase.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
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
        int size = (int) (getTextSize() * 1.5f);
        setCompoundDrawables(new Mark("-", size), null, new Mark("+", size), null);
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // More digits only move a number further from zero, so a number already past the
                // bound on its own side of zero is pulled back at once; any other out-of-range
                // number is pulled back when the field loses focus.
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
            show(clamp(v));
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        Integer v = parse(getText().toString());
        if (!focused && v != null && v != clamp(v))
            show(clamp(v));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && isEnabled()) {
            float x = event.getX();
            if (x < getCompoundPaddingLeft()) {
                step(-1);
                return true;
            }
            if (x > getWidth() - getCompoundPaddingRight()) {
                step(1);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void step(int delta) {
        Integer v = parse(getText().toString());
        if (v == null)
            show(clamp(0)); // an empty field starts from 0, or the nearest end of the range
        else
            show(clamp((long) v + delta));
    }

    private int clamp(long v) {
        return (int) Math.max(min, Math.min(max, v));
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

    /** The "-" or "+" mark drawn at one end of the field. */
    private class Mark extends Drawable {
        private final String text;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Mark(String text, int size) {
            this.text = text;
            paint.setTextAlign(Paint.Align.CENTER);
            setBounds(0, 0, size, size);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            paint.setTextSize(getTextSize() * 1.2f);
            paint.setColor(getCurrentTextColor());
            canvas.drawText(text, b.exactCenterX(), b.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}

/*
 * All typing happens in one numeric EditText whose text, background and cursor are invisible. Each
 * text change redraws every cell from the full text, then reports the text to the listener, and
 * reports it once more through input when the code is complete. Callers read or reset the code
 * through getText and clearText, or reach the EditText through getEditText for focus or the
 * keyboard.
 */
package com.fenterex.lib.views.weidgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 四位验证码输入框：一个透明的 EditText 覆盖在四个格子上，格子显示已输入的数字。
 */
public class CodeEditView extends FrameLayout {
    /**
     * Drives the cell count, the length filter and the completion test together, so changing it
     * changes all three.
     */
    private static final int CODE_LENGTH = 4;

    private final TextView[] cells = new TextView[CODE_LENGTH];
    private final EditText editText;
    private InputEndListener listener;

    public CodeEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and multiplied by density. At density 2, a cell is 88 pixels tall
        // with a 2-pixel border and 12-pixel margins on each side.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            cell.setTextColor(Color.BLACK);
            GradientDrawable border = new GradientDrawable();
            border.setStroke((int) density, Color.GRAY);
            border.setCornerRadius(4 * density);
            cell.setBackground(border);
            // A width of 0 with weight 1 splits the row width evenly among the cells after
            // margins.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) (44 * density), 1f);
            lp.setMargins((int) (6 * density), 0, (int) (6 * density), 0);
            row.addView(cell, lp);
            cells[i] = cell;
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // LengthFilter rejects input beyond the cell count, so the text never has more characters
        // than there are cells.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        editText.setBackgroundColor(Color.TRANSPARENT);
        // The text is transparent so that only the cells show the digits. The EditText is added
        // after the row and lies on top of it, so it still takes the taps and key input.
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                for (int i = 0; i < CODE_LENGTH; i++) {
                    // Each cell takes the character at its index or is emptied, so a deletion
                    // clears trailing cells. For the text "12", cells 0 and 1 show 1 and 2, and
                    // cells 2 and 3 are blank.
                    cells[i].setText(i < text.length() ? String.valueOf(text.charAt(i)) : "");
                }
                // The cells are updated before the listener is called, and they update even when
                // no listener is set.
                if (listener != null) {
                    listener.afterTextChanged(text);
                    // Fires on every change that leaves four characters, so pasting the full code,
                    // or deleting a digit and typing it again, calls input again.
                    if (text.length() == CODE_LENGTH) {
                        listener.input(text);
                    }
                }
            }
        });
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnInputEndCallBack(InputEndListener listener) {
        this.listener = listener;
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    /**
     * 清空输入，监听器的 afterTextChanged 会收到 ""。
     */
    public void clearText() {
        editText.setText("");
    }

    public interface InputEndListener {
        /**
         * 输满四位时调用。
         */
        void input(String text);

        /**
         * 每次内容变化时调用，参数为当前全部内容。
         */
        void afterTextChanged(String text);
    }
}

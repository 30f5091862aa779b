/*
 * Draws the characters array in equal-height rows and turns a touch position into a row index.
 * Drawing and touch share the array length and the chosen index, so the highlighted row matches
 * the last index reported. On each new row it shows that letter in the optional text view and
 * passes the index to the listener. Lifting or cancelling clears the highlight and hides the text
 * view.
 */
package com.welnotro.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/** The letter index beside the area list: touching a letter reports its index and shows it in the dialog. */
public class SideBar extends View {
    /**
     * Static, so every SideBar shares it; 26 letters plus # gives 27 rows.
     */
    public static String[] characters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView textDialog;
    private int chosen = -1;

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(int s);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextDialog(TextView textDialog) {
        this.textDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a height of 540, each cell is 20 pixels, and C (index 2) sits on baseline 20*2 + 16
        // = 56.
        float cell = getHeight() / (float) characters.length;
        for (int i = 0; i < characters.length; i++) {
            paint.setColor(i == chosen ? Color.parseColor("#1E88E5") : Color.parseColor("#666666"));
            canvas.drawText(characters[i], getWidth() / 2f, cell * i + cell * 0.8f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With a height of 540, y = 100 gives 100/540*27 = 5, which is F. y = 560 gives 28 and is
        // ignored below. y = -10 gives -0.5, which the int cast truncates to 0, selecting A.
        int index = (int) (event.getY() / getHeight() * characters.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (textDialog != null) textDialog.setVisibility(INVISIBLE);
        } else if (index >= 0 && index < characters.length && index != chosen) {
            chosen = index;
            if (textDialog != null) {
                textDialog.setText(characters[index]);
                textDialog.setVisibility(VISIBLE);
            }
            if (listener != null) listener.onTouchingLetterChanged(index);
        }
        invalidate();
        // Returning true for every event keeps the rest of the gesture's move events coming to
        // this view.
        return true;
    }
}

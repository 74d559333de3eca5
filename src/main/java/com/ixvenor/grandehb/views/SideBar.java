/*
 * Draws the list adapter's sections as a vertical strip of equal slots and maps the y position of
 * a touch to a slot. Sections are read afresh on every draw and touch, so the strip follows
 * adapter changes from the next redraw on. Both setters must be called before touches arrive.
 */
package com.ixvenor.grandehb.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * The letter index beside a list whose adapter is a SectionIndexer: touching a letter shows it in the
 * floating text and scrolls the list to that letter's first row; releasing hides the letter.
 */
public class SideBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;
    private TextView textView;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12sp is turned into pixels with scaledDensity, so the letters follow the user's font
        // scale.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    /**
     * No list, no adapter, or an adapter that is not a SectionIndexer all give no letters, so
     * nothing is drawn and touches are ignored.
     */
    private Object[] letters() {
        ListAdapter adapter = listView == null ? null : listView.getAdapter();
        return adapter instanceof SectionIndexer ? ((SectionIndexer) adapter).getSections() : new Object[0];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Object[] letters = letters();
        // Math.max keeps the slot finite when there are no letters. For example, a height of 520
        // with 26 letters gives 20-pixel slots.
        float slot = getHeight() / (float) Math.max(1, letters.length);
        for (int i = 0; i < letters.length; i++) {
            // Each baseline sits a quarter slot above the slot's bottom; with 20-pixel slots,
            // letter 0 is drawn at y 15.
            canvas.drawText(String.valueOf(letters[i]), getWidth() / 2f, slot * (i + 1) - slot / 4, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Object[] letters = letters();
        if (letters.length == 0) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // textView has no default, so it must be set before the first touch.
            textView.setVisibility(View.INVISIBLE);
            return true;
        }
        // Uses the same slot size as onDraw; a drag past the strip gives an index out of range
        // that is clamped next. For example, y 530 gives 26 and is clamped to 25, and y -5 gives
        // 0.
        int index = (int) (event.getY() / (getHeight() / (float) letters.length));
        index = Math.max(0, Math.min(letters.length - 1, index));
        textView.setText(String.valueOf(letters[index]));
        textView.setVisibility(View.VISIBLE);
        // The slot index is the section index; the adapter turns it into that section's first row,
        // and a negative row leaves the list where it is.
        int position = ((SectionIndexer) listView.getAdapter()).getPositionForSection(index);
        if (position >= 0) {
            listView.setSelection(position);
        }
        // Returning true for every event, DOWN included, keeps the gesture's MOVE and UP events
        // coming to this view.
        return true;
    }
}

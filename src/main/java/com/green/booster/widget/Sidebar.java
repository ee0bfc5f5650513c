/*
 * Draws the letters of the list's index in equal bands down the view's height, and on touch
 * scrolls the attached ListView to the first row of the touched letter. setListView must be called
 * before drawing or touching does anything, and the list's adapter must be a
 * SidebarCountryAdapter: its getLetter gives the letters and its getPositionForSection gives the
 * row.
 */
package com.green.booster.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.green.booster.adapter.SidebarCountryAdapter;

import java.util.List;

/**
 * 字母索引条：按下某个字母时列表跳到该字母的第一行
 */
public class Sidebar extends View {
    private ListView listView;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#0c96e7"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    private List<String> letters() {
        return ((SidebarCountryAdapter) listView.getAdapter()).getLetter();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listView == null) return;
        List<String> letters = letters();
        // Each letter gets an equal band; Math.max with 1 avoids dividing by zero when there are
        // no letters.
        float h = (float) getHeight() / Math.max(letters.size(), 1);
        for (int i = 0; i < letters.size(); i++) {
            canvas.drawText(letters.get(i), getWidth() / 2f, h * i + h / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listView == null) return false;
        List<String> letters = letters();
        // The touch is mapped back to its band: with a height of 400 and 20 letters, y = 150 gives
        // 150 / 400 * 20 = 7.5, so index 7.
        int index = (int) (event.getY() / getHeight() * letters.size());
        if (index >= 0 && index < letters.size()) {
            int position = ((SidebarCountryAdapter) listView.getAdapter()).getPositionForSection(index);
            // A section with no rows gives -1, and then the list does not move.
            if (position >= 0) listView.setSelection(position);
        }
        // Returning true takes the whole gesture, so moves after the press keep jumping the list.
        return true;
    }
}

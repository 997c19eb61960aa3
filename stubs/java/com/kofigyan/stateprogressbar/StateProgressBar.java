// Stand-in for the StateProgressBar library, which no registry serves: only the members the app calls.
package com.kofigyan.stateprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the step descriptions side by side in equal columns, each centred, one line per "\n".
 */
public class StateProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] descriptions = new String[0];

    public StateProgressBar(Context context) {
        this(context, null);
    }

    public StateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setStateDescriptionData(String[] descriptions) {
        this.descriptions = descriptions == null ? new String[0] : descriptions;
        requestLayout();
        invalidate();
    }

    private int maxLines() {
        int lines = 1;
        for (String description : descriptions) {
            lines = Math.max(lines, description.split("\n").length);
        }
        return lines;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (maxLines() * paint.getFontSpacing()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    /**
     * Only the description text is drawn. The library's view also draws numbered state circles
     * joined by lines and marks the current state, none of which this stub shows.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (descriptions.length == 0) {
            return;
        }
        float column = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) descriptions.length;
        for (int i = 0; i < descriptions.length; i++) {
            float x = getPaddingLeft() + column * (i + 0.5f);
            String[] lines = descriptions[i].split("\n");
            float y = (getHeight() - lines.length * paint.getFontSpacing()) / 2 - paint.ascent();
            for (String line : lines) {
                canvas.drawText(line, x, y, paint);
                y += paint.getFontSpacing();
            }
        }
    }
}

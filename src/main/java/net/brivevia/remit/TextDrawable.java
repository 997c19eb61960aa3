/*
 * Renders one fixed piece of text as a drawable, in a gray anti-aliased paint at 16sp, drawn
 * around the centre of whatever bounds it is given. The constructor measures the text once and
 * reports that size as the intrinsic width and height, so layouts can size the drawable to fit the
 * text. Alpha and colour-filter changes go straight to the single paint. Package code can reach
 * that same paint through `getPaint`.
 */
package net.brivevia.remit;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;

public class TextDrawable extends Drawable {

    private static final String TAG = "TextDrawable";

    private static final int DEFAULT_COLOR = Color.parseColor("#727272");
    private final static int DEFAULT_TEXTSIZE = 16; // in sp

    private final CharSequence mText;
    private final TextPaint mPaint;

    private final int mIntrinsicWidth;
    private final int mIntrinsicHeight;

    public TextDrawable(Resources res, CharSequence text) {
        this.mText = text;

        // The sp size is converted to pixels with the resources' display metrics, so the text
        // scales with the user's font-size setting.
        mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(DEFAULT_COLOR);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXTSIZE, res.getDisplayMetrics()));

        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. a measured 41.6 becomes
        // 42.
        int textWidth = (int) (mPaint.measureText(text, 0, text.length()) + 0.5f);
        // Passing null skips filling a metrics object; the returned value is the font's
        // recommended line spacing in pixels.
        int textHeight = mPaint.getFontMetricsInt(null);
        mIntrinsicWidth = textWidth;
        mIntrinsicHeight = textHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();

        // Draw the text centered
        final float textX = bounds.centerX();
        final float textY = bounds.centerY();

        // Integer division adds half the character count as pixels, e.g. 7 characters shift x
        // right by 3 from the bounds' centre; with CENTER alignment the text is centred on that x.
        int x = (int) (textX + mText.length() / 2);
        // Ascent is negative and descent positive, so their sum is usually negative and the
        // baseline moves below centre; e.g. ascent -30, descent 8 gives -22 * 2 / 3 ≈ -14.7, so y
        // becomes centerY + 14.7 truncated.
        int y = (int) (textY - (mPaint.descent() + mPaint.ascent()) * 2 / 3);

        canvas.drawText(mText.toString(), x, y, mPaint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return mIntrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mIntrinsicHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    TextPaint getPaint() {
        return this.mPaint;
    }
}

/*
 * Draws a translucent overlay on the camera preview, leaving a clear frame region, with a flash
 * icon at the frame's top-right. onMeasure sizes the frame from the measured view and places the
 * icon. onDraw dims the strips outside the frame. A touch near the icon toggles the torch through
 * the activity's CameraFragment. CameraFragment reads the frame, the finder sizes and the focus
 * band from this view, so those values are only meaningful after measuring.
 */
package net.brivevia.remit.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.brivevia.remit.R;

public class ViewFinderView extends View {
    private static final String TAG = "ViewFinderView";
    private static final int DEFAULT_VALUE=100;
    private static final double ASPECT_RATIO=0.75;
    private int viewFinderFrameWidth;
    private int viewFinderFrameHeight;
    private RectF rectF =null;
    private final int imageWidth;
    private final RectF frame = new RectF();
    private final CameraActivity cActivity;
    /**
     * Half-width, in pixels, of the square around imagePoint that counts as a tap on the icon. It
     * is 20 dp, for example 60 px at density 3.
     */
    private final int BUFFER;
    private final Point imagePoint;
    private Bitmap flashOn=null;
    private Bitmap flashOFF=null;
    private Bitmap currentFlash=null;
    private int margin;
    private Rect rect;


    private final Paint paint = new Paint();

    public ViewFinderView(Context context) {
        this(context, null);
    }

    public ViewFinderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewFinderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // The cast means this view only works inside CameraActivity.
        cActivity = (CameraActivity) context;
        flashOn=BitmapFactory.decodeResource(getResources(), R.drawable.ic_flash_on);
        flashOFF=BitmapFactory.decodeResource(getResources(), R.drawable.ic_flash_off);
        currentFlash=flashOFF;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher, options);
        // Reads only the launcher icon's width, without decoding pixels. That width sets how far
        // left of the frame's right edge the flash icon is drawn.
        imageWidth=options.outWidth;

        BUFFER = Utils.dpIntoPx(20);
        imagePoint = new Point();
    }

    int getFinderWidth() {
        // With margin 0, this equals the frame width measured in onMeasure.
        return viewFinderFrameWidth-margin*2;
    }

    int getFinderHeight() {
        return viewFinderFrameHeight-margin;
    }

    int getMargin(){
        return margin;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        this.setMeasuredDimension(width, height);
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Both branches use a zero margin, so the frame is (0, 0, width, height) in either
        // orientation.
        if (portrait) {
            margin=Utils.dpIntoPx(0);
            viewFinderFrameHeight = (height - margin);
            viewFinderFrameWidth = (width-margin);
            int left = (width-viewFinderFrameWidth+margin)/2, top = margin*2;
            int right = viewFinderFrameWidth;
            int bottom = viewFinderFrameHeight;
            frame.set(left, top, right, bottom);
        } else {
            margin=Utils.dpIntoPx(0);
            viewFinderFrameHeight = (height-margin);
            viewFinderFrameWidth = (width - margin);
            int top = margin;
            int left = (width-viewFinderFrameWidth+margin)/2;
            int right = viewFinderFrameWidth;
            int bottom = viewFinderFrameHeight;
            frame.set(left, top, right, bottom);
        }
        // Places the icon's top-left corner imageWidth pixels left of the frame's right edge, on
        // the frame's top edge.
        imagePoint.set((int) frame.right - imageWidth, (int) frame.top);
    }

    /**
     * Stores the focus rectangle and then requests a redraw.
     */
    public void setRect(Rect focusArea) {
        rect=focusArea;
        this.rectF=new RectF(rect.left,rect.top,rect.right,rect.bottom);
        this.invalidate();
    }
    /**
     * Builds a band 50 dp high near the bottom of the finder frame. Example at density 3 on a
     * 1080x1920 frame: size 150, left 15, top 1770, right 1080 + 7 = 1087, bottom 140 + 1770 =
     * 1910.
     */
    public Rect getFocusArea(){
        int size = Utils.dpIntoPx(50);
        int left = (int) frame.left + Utils.dpIntoPx(5);
        int top = viewFinderFrameHeight-size;
        int right = (int) (frame.right-frame.left)+left/2;
        int bottom = (size-10)+top;
        return new Rect(left, top, right, bottom);
    }
    public RectF getFrame() {
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(currentFlash, imagePoint.x, imagePoint.y, null);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#50000000"));
        // Darken everything outside the frame
        canvas.drawRect(0, 0, width, frame.top, paint);
        // The +1 offsets leave the frame's right column and bottom row undimmed, along with its
        // interior.
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0);
        paint.setColor(Color.parseColor("#ffd6d6d6"));
        paint.setShadowLayer(5, 0, 0, Color.parseColor("#80000000"));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // A tap counts when both coordinates lie within BUFFER of the icon's top-left corner, not
        // its centre.
        if (x <= imagePoint.x + BUFFER && x >= imagePoint.x - BUFFER && y <= imagePoint.y + BUFFER && y >= imagePoint.y - BUFFER) {
            boolean torchOn = cActivity.fragment.toggleTorch();
            // The new icon is picked up on the next onDraw.
            currentFlash = torchOn?flashOn:flashOFF;
        }

        return super.onTouchEvent(event);
    }
}

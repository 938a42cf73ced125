/*
 * A finger-drawing surface over a background picture. At the first layout it builds an offscreen
 * bitmap the size of the view and paints into it the earlier drawing, or the background if there
 * is none. Touches build a smoothed path that onDraw shows live. When the finger lifts, the path
 * is drawn into the offscreen canvas and the drawn flag is set. onLayout has to run before
 * touches, clear or onDraw, because mCanvas and mDrawCanvasBitmap stay null until then.
 * getDrawnBitmap hands the offscreen content to resizeBitmap with the background's original size.
 */
package ixnorex.com.module_defects.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import ixnorex.com.core.helpers.BaseFunctions;
import ixnorex.com.core.interfaces.IChangeListener;
import ixnorex.com.core.interfaces.IClickListener;

public class DrawingView extends View {

    /**
     * A move shorter than 4 px on both axes is ignored by touch_move.
     */
    private static final float TOUCH_TOLERANCE = 4;
    /**
     * Replaced by its resizeBitmap result when the canvas is built, so clear draws it at view
     * size.
     */
    private Bitmap mOriginalBitmap;
    /**
     * Backing bitmap of mCanvas; holds the background plus every committed stroke.
     */
    private Bitmap mDrawCanvasBitmap;
    /**
     * Earlier drawing from the constructor; read only when onLayout first builds the canvas.
     */
    private Bitmap mDrawnBitmapSource;
    private Canvas  mCanvas;
    /**
     * Stroke in progress; it is reset once committed, so it is empty between strokes.
     */
    private Path    mPath;
    private Paint   mBitmapPaint;
    private Paint mPaint;
    /**
     * Last accepted touch point.
     */
    private float mX, mY;
    /**
     * Layout bounds from onLayout; the canvas width is mRight - mLeft, e.g. 0 to 800 gives 800.
     */
    private int mRight;
    private int mBottom;
    private int mTop;
    private int mLeft;
    private IChangeListener<Boolean> onDrawChangeListener;
    private IClickListener<Boolean> onClearClickedListener;
    /**
     * Size of the background as supplied, before resizing; getDrawnBitmap scales back to it.
     */
    private int initialWidth;
    private int initialHeight;
    private boolean isDrawn;

    public DrawingView(Context context, Bitmap originalBitmap, Bitmap drawnBitmap) {
        super(context);

        mOriginalBitmap = originalBitmap;
        mDrawnBitmapSource = drawnBitmap;
        // originalBitmap must not be null here; drawnBitmap may be.
        initialHeight = originalBitmap.getHeight();
        initialWidth = originalBitmap.getWidth();

        // Init paint.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(12);

        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

        // No listener can be set yet, so nothing is notified here.
        setIsDrawn(drawnBitmap != null);
    }

    @Override
    protected void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
        super.onLayout(isChanged, left, top, right, bottom);

        mRight  = right;
        mBottom = bottom;
        mTop  = top;
        mLeft = left;

        // Runs on every layout, but the canvas is built only once, so a later size change does not
        // resize it.
        createCanvasIfNeeded(mDrawnBitmapSource);
    }

    private void createCanvasIfNeeded (Bitmap drawnBitmap) {
        if(mCanvas == null) {
            // Built only once per bitmap, at the view size taken from the layout bounds.
            // createBitmap throws if either size is still 0, for example when setBitmap is called
            // before the first layout.
            mDrawCanvasBitmap = Bitmap.createBitmap(mRight - mLeft, mBottom - mTop, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mDrawCanvasBitmap);

            mOriginalBitmap = BaseFunctions.resizeBitmap(mOriginalBitmap, mRight - mLeft, mBottom - mTop);
            if (drawnBitmap != null)
                drawnBitmap = BaseFunctions.resizeBitmap(drawnBitmap, mRight - mLeft, mBottom - mTop);
            // The earlier drawing wins over the background, placed at the top left.
            mCanvas.drawBitmap(drawnBitmap == null ? mOriginalBitmap : drawnBitmap, 0, 0, mBitmapPaint);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFAAAAAA);
        canvas.drawBitmap(mDrawCanvasBitmap, 0, 0, mBitmapPaint);
        // The live path goes on top, so the stroke shows before it is committed.
        canvas.drawPath(mPath, mPaint);
    }

    // Restores the original bitmap and notifies the clear listener
    public void clear() {
        // Overwrites every committed stroke with the view-sized background.
        mCanvas.drawBitmap(mOriginalBitmap, 0, 0, mBitmapPaint);
        invalidate();

        if(onClearClickedListener != null)
            onClearClickedListener.OnClick(true);

        // Only a true-to-false change reaches the listener.
        if(isDrawn())
            setIsDrawn(!isDrawn()); // false
    }

    // Changing background of drawingView
    public void setBitmap(Bitmap bitmap, Bitmap drawnBitmap){
        mOriginalBitmap = bitmap;
        initialHeight = bitmap.getHeight();
        initialWidth = bitmap.getWidth();
        // Clearing mCanvas is what makes createCanvasIfNeeded rebuild, using the bounds from the
        // last layout.
        mCanvas = null;
        createCanvasIfNeeded(drawnBitmap);
        invalidate();
        setIsDrawn(drawnBitmap != null);
    }

    // Returns drawn bitmap
    public Bitmap getDrawnBitmap(){

        //region check if bitmap drawn
        if(mDrawCanvasBitmap == null
                || initialWidth <= 0
                || initialHeight <= 0){
            // Null before the first layout, or if the background has a zero size.
            return null;
        }
        //endregion

        // A resized copy, so the canvas keeps drawing into the bitmap that is shown.
        return BaseFunctions.resizeBitmap(mDrawCanvasBitmap,initialWidth, initialHeight);
    }

    private void touch_start(float x, float y) {
        // Drops anything left from a stroke that was never committed.
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);

        // E.g. last (100,100), touch (102,103): dx 2 and dy 3 are both under 4, so the point is
        // skipped and mX, mY stay, letting small moves add up.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // The curve ends at the midpoint, with the last point as control: (100,100) to
            // (110,104) ends at (105,102).
            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY = y;
        }
    }

    private void touch_up() {
        // Closes the remaining half segment up to the last accepted point.
        mPath.lineTo(mX, mY);
        // commit the path to our offscreen
        mCanvas.drawPath(mPath, mPaint);
        // Fires the listener with true after each stroke.
        setIsDrawn(true);
        // kill this so we don't double draw
        mPath.reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Other actions, such as cancel, match no case, so the path is neither committed nor
        // cleared until the next down.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    public boolean isDrawn() {
        return isDrawn;
    }

    public void setOnDrawChangeListener(IChangeListener<Boolean> OnDrawChangeListener) {
        this.onDrawChangeListener = OnDrawChangeListener;
    }

    public void setOnClearListener(IClickListener<Boolean> onClearClickedListener) {
        this.onClearClickedListener = onClearClickedListener;
    }

    public void setIsDrawn(boolean isDrawn) {
        // The listener is called on every call, even if the value has not changed.
        this.isDrawn = isDrawn;
        if(onDrawChangeListener != null)
            onDrawChangeListener.onChange(isDrawn);
    }
}

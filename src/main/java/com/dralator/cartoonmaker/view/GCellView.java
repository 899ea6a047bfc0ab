/*
 * Adds click detection and a frame border to a PhotoView cell. setOnClickListener only stores the
 * listener, so onTouchEvent is the only thing that calls it. onTouchEvent passes every event to
 * PhotoView first, then fires the listener for a touch that ends within 20 px and 300 ms of its
 * down event. onDraw reads the border width and colour from the nearest GFrameView ancestor, each
 * time it draws.
 */
package com.dralator.cartoonmaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public class GCellView extends PhotoView {

    GestureDetector detect;
    private boolean mInnerStroke = true;
    View.OnClickListener mListener;
    public GCellView(Context context) {
        super(context);
    }
    public GCellView(Context context , AttributeSet attr) {
        super(context, attr);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setInnerStroke(boolean enable) {
        mInnerStroke = enable;
    }
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Not passed on to View, so the platform's own click handling never runs for this cell.
        mListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // PhotoView always receives the event first. Without a listener, false is returned, so
        // after ACTION_DOWN no further events of the gesture arrive here.
        super.onTouchEvent(event);
        if( mListener == null ) return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownPoint.x = event.getX();
                mDownPoint.y = event.getY();
                mDownPoint.setEventTime(event.getEventTime());
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // treat a short, nearly stationary touch as a click
                if( Math.abs(mDownPoint.x - event.getX()) < 20 && Math.abs(mDownPoint.y - event.getY()) < 20 )
                    if( event.getEventTime() - mDownPoint.getEventTime() < 300 ) {
                        if( mListener != null )
                            mListener.onClick(this);
                    }

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Walks up the view tree to the nearest GFrameView. If there is none, it returns transparent.
     */
    private int getParentBorderColor() {
        ViewParent parent = getParent();

        while( parent != null && !(parent instanceof GFrameView)) {
            parent = parent.getParent();
        }

        if( parent != null )
            return ((GFrameView)parent).getBorderColor();
        return Color.TRANSPARENT;
    }
    private int getParentBorderWidth() {
        ViewParent parent = getParent();

        while( parent != null && !(parent instanceof GFrameView)) {
            parent = parent.getParent();
        }

        if( parent != null )
            return ((GFrameView)parent).getBorderWidth();
        return 0;
    }
    /**
     * Overwritten on every ACTION_DOWN, so it always holds the latest down event.
     */
    TimePointF mDownPoint = new TimePointF();

    private class TimePointF extends PointF
    {
        private long mtime;

        void setEventTime( long time ) {
            mtime = time;
        }

        long getEventTime() {
            return mtime;
        }
    };

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No border is drawn when the width is 0 or when no GFrameView ancestor exists. Both
        // helpers walk the tree again on every draw.
        if( getParentBorderWidth() > 0 ) {
            Paint paint = new Paint();
            paint.setColor(getParentBorderColor());
            paint.setStrokeWidth(getParentBorderWidth());
            paint.setStyle(Paint.Style.STROKE);
            RectF r = new RectF();
            r.left = 0;
            r.top = 0;
            r.right = getWidth();
            r.bottom = getHeight();
            // The stroke is centred on the view's edge, so only half of it lands inside, for
            // example 2 of 4 px.
            canvas.drawRect(r, paint);
            if( mInnerStroke ) {
                // Insets by the full border width. A 100x80 cell with width 4 gets its 2 px black
                // line on the rectangle (4, 4, 96, 76).
                r.left += paint.getStrokeWidth();
                r.top += paint.getStrokeWidth();
                r.right -= paint.getStrokeWidth();
                r.bottom -= paint.getStrokeWidth();
                paint.setColor(Color.BLACK);
                paint.setStrokeWidth(2);
                canvas.drawRect(r, paint);
            }
        }
    }

    @Override
    public void setImage(Bitmap bm ) {
        super.setImage(bm);
        if( bm != null )
            setScale(ScaleMode.CENTER);
    }
}

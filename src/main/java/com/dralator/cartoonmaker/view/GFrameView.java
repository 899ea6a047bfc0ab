/*
 * A RelativeLayout that holds GCellView cells at any depth and sends their clicks to one listener,
 * remembering the last cell clicked. Cells read its border colour and width while they draw. These
 * come from XML attributes, white and 2 by default, and the setters do not repaint anything, so
 * updateCellView has to be called after a change. setOnCellClickListener hooks up the cells
 * already present and registers this frame as the hierarchy-change listener on each nested
 * ViewGroup, so that cells added later are hooked up too. onDraw draws an optional background
 * bitmap that the frame owns, scaled to keep its aspect and centred.
 */
package com.dralator.cartoonmaker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanrinia.photo.app.R;

public class GFrameView extends RelativeLayout implements ViewGroup.OnHierarchyChangeListener {

    private int mBorderColor;
    private int mBorderWidth;
    /**
     * Also decides whether cells added later get a click handler in onChildViewAdded.
     */
    private onCellClickListener mOnCellClickListener;
    /**
     * The last cell clicked, recorded only while a listener is set.
     */
    private GCellView mSelectedCell;
    private Bitmap mBackground;

    public GFrameView(Context context, AttributeSet attr) {
        super(context, attr);
        mBorderColor = Color.WHITE;
        mBorderWidth = 2;
        setOnHierarchyChangeListener(this);
        setDrawingCacheEnabled(true);
        // onDraw draws the background bitmap, so it must run even without a background drawable.
        setWillNotDraw(false);
        TypedArray a = context.obtainStyledAttributes(attr, R.styleable.GFrameView);
        // Read as a plain integer colour. Without the attribute, the default white stays.
        int border = a.getInteger(R.styleable.GFrameView_borderColor , mBorderColor);
        setBorderColor(border);
        // getDimension returns pixels, which the cast truncates to an int.
        int borderWidth = (int)a.getDimension(R.styleable.GFrameView_borderWidth, mBorderWidth);
        setBorderWidth(borderWidth);
        a.recycle();
    }

    public Bitmap getBgBitmap() {
        return mBackground;
    }

    /**
     * Takes ownership of bm and recycles the previous background, unless bm is that same bitmap.
     */
    public void setBgBitmap(Bitmap bm) {
        if( mBackground != null && mBackground != bm )
            mBackground.recycle();

        mBackground = bm;
        invalidate();
    }

    public void setInnerStroke(boolean enable) {
        innerStrokeCellView(this, enable);
    }

    /**
     * Sets the flag on every GCellView nested at any depth. It invalidates only when the view
     * passed in is itself a cell, so from setInnerStroke the cells repaint on their next draw.
     */
    void innerStrokeCellView(View child, boolean enable) {
        if( child instanceof  ViewGroup ) {
            for(int i  = 0; i < ((ViewGroup)child).getChildCount() ; i++) {
                View v = ((ViewGroup)child).getChildAt(i);
                if( v instanceof GCellView ) {
                    GCellView cell = (GCellView)v;
                    cell.setInnerStroke(enable);
                }

                if( v instanceof ViewGroup )
                    innerStrokeCellView(v, enable);
            }
        }

        if( child instanceof GCellView )
            child.invalidate();
    }
    public GCellView getSelectedCell() {
        return mSelectedCell;
    }

    public int getBorderColor() {
        return mBorderColor;
    }
    public void setBorderColor( int color ) {
        mBorderColor = color;
    }
    public int getBorderWidth() { return mBorderWidth; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if( mBackground != null ) {
            Rect rect;
            // Height is matched when the bitmap and the view are both landscape or both not
            // landscape, and width otherwise, with the other axis centred. Example: a 400x200
            // bitmap in a 300x100 view gets rect.right 200, then an offset of 50, and is drawn at
            // (50, 0, 250, 100).
            if( mBackground.getWidth() > mBackground.getHeight()) {
                if( getWidth() > getHeight() ) {
                    rect = new Rect();
                    // Scales the bitmap width by the ratio of view height to bitmap height. The
                    // offset centres the scaled width in the view.
                    rect.right = (getHeight() * mBackground.getWidth()) / mBackground.getHeight();
                    rect.bottom = getHeight();
                    rect.offset(-((rect.width() - getWidth())/2), 0);
                } else {
                    rect = new Rect();
                    rect.right = getWidth();
                    rect.bottom = (getWidth() * mBackground.getHeight()) / mBackground.getWidth();
                    rect.offset(0, -((rect.height() - getHeight())/2));
                }
            } else {
                if( getWidth() > getHeight() ) {
                    rect = new Rect();
                    rect.right = getWidth();
                    rect.bottom = (getWidth() * mBackground.getHeight()) / mBackground.getWidth();
                    rect.offset(0, -((rect.height() - getHeight())/2));

                } else {
                    rect = new Rect();
                    rect.right = (getHeight() * mBackground.getWidth()) / mBackground.getHeight();
                    rect.bottom = getHeight();
                    rect.offset(-((rect.width() - getWidth())/2), 0);
                }

            }
            Rect srcrect = new Rect();
            srcrect.right = mBackground.getWidth();
            srcrect.bottom = mBackground.getHeight();
            // The whole bitmap goes into rect. ViewGroup draws children after onDraw, so the cells
            // are drawn over it.
            canvas.drawBitmap(mBackground, srcrect,  rect, null);

        }
    }

    public void setBorderWidth( int width ) {
        mBorderWidth = width;
    }

    /**
     * Hooks up the cells already present. Calling it again replaces their click handlers.
     */
    public void setOnCellClickListener( onCellClickListener l ) {
        mOnCellClickListener = l;
        addListenerToChild(this);
    }

    /**
     * Repaints every GCellView at any depth, for example so that cells pick up a new border colour
     * or width.
     */
    public void updateCellView(View child) {
        if( child instanceof  ViewGroup ) {
            for(int i  = 0; i < ((ViewGroup)child).getChildCount() ; i++) {
                View v = ((ViewGroup)child).getChildAt(i);
                if( v instanceof GCellView )
                    v.invalidate();
                if( v instanceof ViewGroup )
                    updateCellView(v);
            }
        }
        if( child instanceof GCellView )
            child.invalidate();
    }
    /**
     * Registering this frame on each ViewGroup is what lets onChildViewAdded catch cells added
     * deeper in the tree later.
     */
    void addListenerToChild( View child ) {
        if( child instanceof ViewGroup ) {
            ((ViewGroup) child).setOnHierarchyChangeListener(this) ;
            for(int i  = 0; i < ((ViewGroup)child).getChildCount() ; i++) {
                View v = ((ViewGroup)child).getChildAt(i);
                if( v instanceof GCellView )
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if( mOnCellClickListener != null ) {
                                // Recorded before the callback, so the listener can already read
                                // getSelectedCell.
                                mSelectedCell = (GCellView)v;
                                mOnCellClickListener.onCellClick(v)                         ;
                            }
                        }
                    });

                if( v instanceof ViewGroup )
                    addListenerToChild(v);
            }
        }

        if( child instanceof GCellView )
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( mOnCellClickListener != null ) {
                        mSelectedCell = (GCellView)v;
                        mOnCellClickListener.onCellClick(v);
                    }
                }
            });
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // Children added before a listener exists are hooked up later, when setOnCellClickListener
        // walks the tree.
        if( mOnCellClickListener != null )
            addListenerToChild(child);
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
    }

    /**
     *  셀 클릭이벤트에 대한 처리
     */
    public interface onCellClickListener {
        public void onCellClick(View v);
    }
}

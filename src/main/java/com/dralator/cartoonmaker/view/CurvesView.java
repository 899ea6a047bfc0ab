/*
 * Shows an editable chain of knots inside a framed grid and draws a smooth cubic Bezier spline
 * through them. A touch grabs a knot through its square hit box, or else inserts a new knot in x
 * order. A move drags that knot inside the view and between its neighbours, and a release merges
 * nearby knots into it. The knot list is shared by the touch handler, onDraw and setControlPoint,
 * and the touch code keeps it sorted by x. After each move or merge the listener receives the view
 * size and the current knots.
 */
package com.dralator.cartoonmaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Vector;

public class CurvesView extends View
{

	/**
	 * Knots in left-to-right order; init seeds it with mStart and mEnd. onDraw needs at least two,
	 * since a single knot makes GetCurveControlPoints index an empty array.
	 */
	Vector<PointF> mControlPoint = new Vector<PointF>();
	/**
	 * Knot being dragged, set on down and cleared on up; null means no drag is in progress.
	 */
	PointF mCurrentPoint = null;
	PointF mStart = new PointF();
	PointF mEnd = new PointF();
	/**
	 * Half the side of each knot's square hit box, in pixels; a third of it (23 after integer
	 * division) is also the radius of the dragged knot's dot.
	 */
	int CONTROL_W = 70;
	Paint bp = new  Paint();  

	
	int mColor = Color.BLACK;
	
	public CurvesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	void init(){
		mControlPoint.add(mStart);
		mControlPoint.add(mEnd);
		
		setOnTouchListener( new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					// A touch within 70 px of a knot on both axes grabs the first such knot in
					// list order.
					mCurrentPoint = findControl(event.getX(), event.getY());
					if( mCurrentPoint == null )
					{
						mCurrentPoint = new PointF(event.getX(), event.getY());
						// The new knot goes before the first knot lying further right. If none
						// does, it is not inserted, so later moves get index -1 and skip the
						// neighbour clamps.
						for( int i = 0 ; i < mControlPoint.size() ; ++i) {
							PointF p = mControlPoint.get(i);
							if( event.getX() < p.x )
							{
								mControlPoint.insertElementAt(mCurrentPoint, i);
								break;
							}
						}
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					
					// On release, any other knot closer than 10 px to the dragged one is removed,
					// merging them, as long as two knots remain for drawing. The index steps back
					// after a removal, so the element that moves into slot i is checked too.
					if( mCurrentPoint != null )
					{
						boolean merged = false;
						for( int i = 0 ; i < mControlPoint.size() ; ++i) 
						{
							PointF p = mControlPoint.get(i);
							if( p != mCurrentPoint )
							{
								float distance = ( p.x - mCurrentPoint.x ) *( p.x - mCurrentPoint.x )
										+ ( p.y - mCurrentPoint.y ) *( p.y - mCurrentPoint.y );
								distance = (float) Math.sqrt(distance);
								if( distance < 10 && mControlPoint.size() > 2 )
								{
									mControlPoint.remove(i--);
									merged = true;
								}
							}
						}
						// Only merges are reported here; a release without a merge sends nothing,
						// because the last move already did.
						if( merged && mListener != null )
							mListener.onChange(getWidth(), getHeight(), mControlPoint.toArray(new PointF[0]));
						
						mCurrentPoint = null;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if( mCurrentPoint != null )
					{
						mCurrentPoint.x = event.getX();
						mCurrentPoint.y = event.getY();
						
						// Clamped to the view, so a knot dragged past an edge stays on that edge.
						mCurrentPoint.x = Math.max(mCurrentPoint.x, 0);
						mCurrentPoint.x = Math.min(mCurrentPoint.x, getWidth());
						mCurrentPoint.y = Math.max(mCurrentPoint.y, 0);
						mCurrentPoint.y = Math.min(mCurrentPoint.y, getHeight());
						// Keeps the knot between its neighbours, so the list stays sorted by x.
						int index = mControlPoint.indexOf(mCurrentPoint);
						if( index > 0 )
							mCurrentPoint.x = Math.max(mCurrentPoint.x, mControlPoint.get(index - 1).x);
						if( index >= 0 && index < mControlPoint.size() - 1 )
							mCurrentPoint.x = Math.min(mCurrentPoint.x, mControlPoint.get(index + 1).x);
						
						if( mListener != null )
						{
							// The listener gets a fresh array holding the same PointF objects, so
							// any it keeps will follow later drags.
							PointF[] points = new PointF[mControlPoint.size()];
							for(int i = 0 ; i < mControlPoint.size() ; ++i)
								points[i] = mControlPoint.elementAt(i);
							mListener.onChange(getWidth(), getHeight(), points);
						}
					}
			         break;
				}
				// Every handled event redraws, even one that changes nothing.
				invalidate();
				return true;
			}
		});
	}
	
	public CurvesView(Context context) {
		super(context);
		init();
	}

	public interface OnChangeValueListener{
		public void onChange(int width, int height, PointF[] points);
	}

	OnChangeValueListener mListener;
	
	public void setOnChangeValueListener(OnChangeValueListener l){
		this.mListener = l;
	}

	/**
	 * Example: a knot at (100, 200) catches touches with x from 30 to 170 and y from 130 to 270.
	 * Where boxes overlap, the knot earlier in the list wins.
	 */
	PointF findControl(float x, float y)
	{
		for( int i = 0 ; i < mControlPoint.size() ; ++i)
		{
			PointF p = mControlPoint.get(i);
			RectF rect = new RectF(
					p.x - CONTROL_W,
					p.y - CONTROL_W, 
					p.x + CONTROL_W, 
					p.y + CONTROL_W);
			
			if( rect.contains(x, y) )
				return p;
		}
		return null;
	}

	public void setControlPoint(PointF[] points)
	{
		// The given PointF objects become the knots themselves, so drags here move the caller's
		// points and the caller's later edits show on the next redraw.
		mControlPoint.clear();
		for(int i = 0 ; i < points.length ; ++i)
			mControlPoint.add(points[i]);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// mStart and mEnd both begin at (0, 0), and the first sizing turns them into (0, h) and
		// (w, 0), the bottom-left and top-right corners. Once they differ, later size changes
		// leave them alone.
		if( mStart.equals(mEnd.x, mEnd.y))
		{
			mStart.y = h;
			mEnd.x = w;
		}
	}

	void setColor(int color){
		mColor = color;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Frame and centre lines in solid black, then quarter lines in translucent black.
		bp.setColor(Color.BLACK);
		bp.setStyle(Style.STROKE);
		bp.setStrokeWidth(3);
		canvas.drawRect(0, 0, getWidth(), getHeight(), bp);
		
		bp.setStrokeWidth(1);
		canvas.drawLine(getWidth()/2, 0, getWidth()/2, getHeight(), bp);
		canvas.drawLine(0, getHeight()/2, getWidth(), getHeight()/2, bp);


		bp.setColor(Color.parseColor("#9f000000"));
		bp.setStrokeWidth(1);
		canvas.drawLine(getWidth() * 0.25f, 0, getWidth() * 0.25f, getHeight(), bp);
		canvas.drawLine(getWidth() * 0.75f, 0, getWidth() * 0.75f, getHeight(), bp);
		canvas.drawLine(0, getHeight() * 0.25f, getWidth(), getHeight() * 0.25f, bp);
		canvas.drawLine(0, getHeight() * 0.75f, getWidth(), getHeight() * 0.75f, bp);

		// n knots give n - 1 segments, each needing two inner control points.
		PointF[] firstControlPts    = new PointF[mControlPoint.size() - 1];
		PointF[] secondControlPts    = new PointF[mControlPoint.size() - 1];
		PointF[] dataPoints         = new  PointF[mControlPoint.size()];
		
		for(int i = 0 ; i < mControlPoint.size() ; ++i)
			dataPoints[i] = mControlPoint.elementAt(i);
		GetCurveControlPoints( dataPoints, firstControlPts, secondControlPts);
		
		Path path = new Path();
		// Each segment starts its own subpath with moveTo, so the stroke is a row of separate
		// cubic pieces meeting at the knots. The first moveTo, to the bottom-left corner, draws
		// nothing.
		path.moveTo(0, getHeight());
		for(int i = 0 ; i < dataPoints.length - 1 ; ++i)
		{
			path.moveTo(dataPoints[i].x, dataPoints[i].y);
			path.cubicTo(
					firstControlPts[i].x, 
					firstControlPts[i].y,
					secondControlPts[i].x,
					secondControlPts[i].y,
					dataPoints[i+1].x,
					dataPoints[i+1].y);
			path.moveTo(dataPoints[i+1].x, dataPoints[i+1].y);
		}
		Paint p = new Paint();
		p.setAntiAlias(true);
	    p.setStrokeWidth(1);
	    p.setColor(mColor);
	    p.setStyle(Style.STROKE);
		canvas.drawPath(path, p);
	    p.setStrokeWidth(5);
	    
		for(int i = 0 ; i < mControlPoint.size() ; ++i)
		{
			// Matching is by coordinates, so any other knot at exactly the dragged knot's spot
			// also gets the large dot.
			if( mCurrentPoint != null && mControlPoint.get(i).equals(mCurrentPoint.x, mCurrentPoint.y))
			{
				p.setStyle(Style.FILL);
				p.setColor(mColor);
				canvas.drawCircle(mControlPoint.get(i).x, mControlPoint.get(i).y, CONTROL_W / 3, p);
			}
			else 
			{
				p.setStyle(Style.FILL);
				p.setColor(mColor);
				canvas.drawCircle(mControlPoint.get(i).x, mControlPoint.get(i).y, 7, p);
			}
		}
	}

	/**
	 * Fills both output arrays, which must each have knots.length - 1 slots, with control points
	 * for a smooth spline through the knots. The first control points come from a tridiagonal
	 * system solved separately for x and y. Each second control point mirrors the next segment's
	 * first one across their shared knot, so adjacent pieces meet with the same direction. Results
	 * are truncated to whole pixels.
	 */
	public static void GetCurveControlPoints(PointF[] knots, PointF[] firstControlPoints, PointF[] secondControlPoints)
	{
	    int n = knots.length - 1;
	    if (n == 1) 
	    {
	        // Special case: Bezier curve should be a straight line.
	        firstControlPoints[0]   = new PointF();
	        // Control points sit one third and two thirds of the way along; e.g. knots (0, 300)
	        // and (300, 0) give (100, 200) and (200, 100).
	        firstControlPoints[0].x = (2 * knots[0].x + knots[1].x) / 3;
	        firstControlPoints[0].y = (2 * knots[0].y + knots[1].y) / 3;

	        // P2 = 2P1 - P0
	        secondControlPoints[0]   = new PointF();
	        secondControlPoints[0].x = 2 * firstControlPoints[0].x - knots[0].x;
	        secondControlPoints[0].y = 2 * firstControlPoints[0].y - knots[0].y;
	        return;
	    }

	    // Calculate first Bezier control points
	    // Right hand side vector
	    double[] rhs = new double[n];

	    // Set right hand side X values
	    for (int i = 1; i < n - 1; ++i)
	    {
	        rhs[i] = 4 * knots[i].x + 2 * knots[i + 1].x;
	    }
	    // Rows 0 and n - 1 carry the end conditions, while interior rows use 4*K[i] + 2*K[i+1].
	    rhs[0] = knots[0].x + 2 * knots[1].x;
	    rhs[n - 1] = (8 * knots[n - 1].x + knots[n].x) / 2.0;
	    // Get first control points X-values
	    double[] x = GetFirstControlPoints(rhs);

	    // Set right hand side Y values
	    for (int i = 1; i < n - 1; ++i)
	    {
	        // rhs can be reused for y because the x solve has already returned its own array.
	        rhs[i] = 4 * knots[i].y + 2 * knots[i + 1].y;
	    }
	    rhs[0] = knots[0].y + 2 * knots[1].y;
	    rhs[n - 1] = (8 * knots[n - 1].y + knots[n].y) / 2.0;
	    // Get first control points Y-values
	    double[] y = GetFirstControlPoints(rhs);

	    // Fill output arrays.
	    for (int i = 0; i < n; ++i)
	    {
	        // First control point
	        firstControlPoints[i] = new PointF((int)x[i], (int)y[i]);
	        // Second control point
	        if (i < n - 1)
	        {
	            // Worked x example with knots 0, 150 and 300: rhs is [300, 750] and the solve
	            // gives first points 50 and 200. The second points are 2*150 - 200 = 100 and (300
	            // + 200)/2 = 250, so all control points end up evenly spaced.
	            secondControlPoints[i] = new PointF((int)(2 * knots[i + 1].x - x[i + 1]), (int)(2 * knots[i + 1].y - y[i + 1]));
	        }
	        else
	        {
	            // The last segment's second point lies halfway between the final knot and that
	            // segment's first control point.
	            secondControlPoints[i] = new PointF((int)((knots[n].x + x[n - 1])/2.0), (int)(knots[n].y + y[n - 1])/2);
	        }
	    }
	}
	
	/**
	 * Solves the tridiagonal system with 1 on both off-diagonals and 2, 4 ... 4, 3.5 on the
	 * diagonal, using forward elimination and back substitution (the Thomas algorithm). rhs must
	 * have at least one entry and is not changed.
	 */
	private static double[] GetFirstControlPoints(double[] rhs)
	{
	    int n = rhs.length;
	    double[] x = new double[n];   // Solution vector.
	    double[] tmp = new double[n]; // Temp workspace.

	    double b = 2.0;
	    x[0] = rhs[0] / b;
	    
	    for (int i = 1; i < n; i++) // Decomposition and forward substitution.
	    {
	        // tmp[i] keeps each elimination factor for the backward pass; with n = 2 the diagonal
	        // 3.5 becomes 3 after subtracting 0.5.
	        tmp[i] = 1 / b;
	        b = (i < n - 1 ? 4.0 : 3.5) - tmp[i];
	        x[i] = (rhs[i] - x[i - 1]) / b;
	    }
	    for (int i = 1; i < n; i++)
	    {
	    	x[n - i - 1] -= tmp[n - i] * x[n - i]; // Backsubstitution.
	    }
	    return x;
	}


}

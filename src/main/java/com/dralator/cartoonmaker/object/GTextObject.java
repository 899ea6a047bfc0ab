/*
 * Text object that measures its lines with the shared Paint into an unscaled box (mTextBoxWidth,
 * mTextBoxHeight), then sets its rect to the bounds of that box scaled by mRatio and turned by the
 * rotation. setText does the measuring and keeps the rect anchored according to the text
 * alignment, and setStyle and setTextSize both rerun it. setZoom and setRotate recompute the
 * bounds around the current centre. draw rotates the canvas, fills the box with mBgColor and draws
 * each line; the control points come from the same scaled box.
 */
package com.dralator.cartoonmaker.object;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.dralator.imagesdk.utils.Mathematics;

public class GTextObject extends GObject{
	/**
	 * Must hold a string before setStyle, setTextSize or draw run, since each of them splits it.
	 */
	private String mText  = null;
	private String mFont = null;
	
	private int mSize = 40;
	private int mTextColor = 0xff07F4F1;
	
	/**
	 * Set by setText whenever splitting gives more than one line.
	 */
	private boolean mMultiline = false;
	public boolean isMultiline(){
		return mMultiline;
	}
	
	public void setStyle(int style){
		mStyle = style;
		getPaint().setTypeface(Typeface.defaultFromStyle(style));
		// The box is measured again in the new typeface.
		setText(mText);
		setZoom(mRatio);
		this.invalidate();
	}
	
	private int mStyle = 0;
	/**
	 * Alignment changes do not remeasure; setZoom only recomputes the rect around its centre.
	 */
	public void setAlign(Paint.Align align){
		getPaint().setTextAlign(align);
		setZoom(mRatio);
		this.invalidate();
	}
	
	/**
	 * mSize is the unscaled size; the paint gets mSize*mRatio once setText reaches setZoom.
	 */
	public void setTextSize(int size){
		mSize = size;
		setText(mText);
		this.invalidate();
	}
	
	public int getTextSize(){
		return mSize;
	}

	public void setTextColor(int color){
		mTextColor = color;
		getPaint().setColor(mTextColor);
		this.invalidate();
	}
	
	public int getTextColor(){
		return mTextColor;
	}
	
	/**
	 * Unscaled, unrotated text size in pixels at mSize, written only by setText.
	 */
	private int mTextBoxWidth, mTextBoxHeight;
	
	public void setText(String text){
		mText = text;
		Rect rect = new Rect(getRect());
		
		getPaint().setTextSize(mSize);
		getPaint().setTypeface(Typeface.defaultFromStyle(mStyle));
		
		// The CRLF alternative is tried first, so CRLF counts as one break; String.split drops
		// trailing empty lines, so "a\n" gives one line.
		String[] txts = mText.split("\r\n|\r|\n");

		int prevW = getRect().width();
		int prevH = getRect().height();
		
		mTextBoxHeight = 0;
		mTextBoxWidth = 0;
		for(int i = 0 ; i < txts.length ; i++){
			
			int lw = 0;
			// A line of zero width counts as 1, so empty text still gives a box at least one pixel
			// wide.
			if(getPaint().measureText(txts[i])>0)
				lw = (int)getPaint().measureText(txts[i]);
			else
				lw = 1;
			
			float lh = getPaint().descent() - getPaint().ascent();
			mTextBoxWidth = Math.max(mTextBoxWidth, lw);
			
			// The int += float add truncates on every pass: three lines of 46.9 give 46, 92, then
			// 138.
			mTextBoxHeight += lh;
		}
		if(txts.length>1)
			mMultiline = true;
		else mMultiline = false;
		
		// With an existing rect the new box keeps the left edge, the centre or the right edge, per
		// the alignment, and keeps the vertical centre. Example, CENTER: left 100, width 200
		// growing to 260 gives gapw 60, so the new rect spans 70 to 330 around centre 200.
		if(prevW>0){

			int gapw = mTextBoxWidth-prevW;
			int gaph = mTextBoxHeight-prevH;
			
			switch(getPaint().getTextAlign()){
			case LEFT:
				rect.set(getRect().left,getRect().top-gaph/2,getRect().left+(mTextBoxWidth),getRect().top+mTextBoxHeight-gaph/2);
				break;  
			case CENTER:
				rect.set(getRect().left-(gapw/2),getRect().top-gaph/2,getRect().left+(mTextBoxWidth-gapw/2),getRect().top+mTextBoxHeight-gaph/2);
				break;
			case RIGHT:
				rect.set(getRect().left-(gapw),getRect().top-gaph/2,getRect().left+(mTextBoxWidth-gapw),getRect().top+mTextBoxHeight-gaph/2);
				break;
			}

		}else{
			// On first layout the box grows from the current top-left corner.
			rect.set(getRect().left,getRect().top,getRect().left+mTextBoxWidth,getRect().top+mTextBoxHeight);
		}
		setRect(rect);
		setZoom(mRatio);
		
	}
	
	public String getText(){
		return mText;
	}
	
	public void setZoom(float ratio){
		
		//텍스트 크기를 변화시킬때는 폰트 사이즈 변화와, Box 크기 변화를 일으키게 된다.
		
		double radian = Math.toRadians(getRotate());
		// Example: a 200x50 box at 90 degrees gives bounds of 50x200; at 45 degrees both are
		// 250*0.707, which truncates to 176.
		double sin = Math.abs(Math.sin(radian));
		double cos = Math.abs(Math.cos(radian));
		
		float w = ratio * mTextBoxWidth;
		float h = ratio * mTextBoxHeight;
		
		int tw = (int)(w*cos + h*sin);
		int th = (int)(w*sin + h*cos);
		
		if(tw<=0 || th <=0) return;
		

		Rect rect = new Rect();
		// The new bounds are centred on the old rect's centre, using integer halves.
		rect.left = getRect().left + (getRect().width()/2 - (tw/2));
		rect.top = getRect().top + (getRect().height()/2 - (th/2));
		rect.right = rect.left + tw;
		rect.bottom = rect.top + th;
		
		setRect(rect);
		
		// Ratio and paint size change only if the bounds were positive, since the early return
		// skips them.
		mRatio = ratio;
		getPaint().setTextSize(mSize*mRatio);
	}
	
	public void setRotate(int rotate){
		super.setRotate(rotate);

		double radian = Math.toRadians(getRotate());
		double sin = Math.abs(Math.sin(radian));
		double cos = Math.abs(Math.cos(radian));
		
		// Reuses the current mRatio, so rotating never changes the text size.
		float w = mRatio * mTextBoxWidth;
		float h = mRatio * mTextBoxHeight;
		
		int tw = (int)(w*cos + h*sin);
		int th = (int)(w*sin + h*cos);
		
		if(tw<=0 || th <=0) return;
		

		Rect rect = new Rect();
		rect.left = getRect().left + (getRect().width()/2 - (tw/2));
		rect.top = getRect().top + (getRect().height()/2 - (th/2));
		rect.right = rect.left + tw;
		rect.bottom = rect.top + th;
		
		setRect(rect);
		
		invalidate();
	}
	
	
	@Override
	public void draw(Canvas canvas) {
		Matrix m = new Matrix();
		double radian = Math.toRadians(getRotate());
		double sin = Math.abs(Math.sin(radian));
		double cos = Math.abs(Math.cos(radian));
	

		int tw = (int)((mTextBoxWidth*mRatio)*cos + (mTextBoxHeight*mRatio)*sin);
		int th = (int)((mTextBoxWidth*mRatio)*sin + (mTextBoxHeight*mRatio)*cos);
		// Factors that stretch the computed bounds to fit the actual rect; they are 1 when the
		// rect matches.
		float x = (float)getRect().width()/tw;
		float y = (float)getRect().height()/th;
		m.setScale(x,y);

		// Offsets that centre the scaled box on the canvas; the rotation is applied about the
		// canvas centre before the translation.
		int cx = (canvas.getWidth()/2) - (int)(mTextBoxWidth*mRatio*x/2);
		int cy = (canvas.getHeight()/2) - (int)(mTextBoxHeight*mRatio*y/2);

		getPaint().setTextSize(mSize*mRatio);
		
		String[] txts = mText.split("\r\n|\r|\n");
		int height = 0;  
		
		// save and restore keep this rotation and translation off later drawing on the same
		// canvas.
		canvas.save();
		
		canvas.rotate(getRotate(), canvas.getWidth()/2,canvas.getHeight()/2);
		canvas.translate(cx,cy);
		
		// Kept so the paint color can be restored after the background fill.
		int color = getPaint().getColor();
		getPaint().setColor(mBgColor);
		canvas.drawRect(0, 0, mTextBoxWidth*mRatio, mTextBoxHeight*mRatio, getPaint());
		
		for(int i = 0 ; i < txts.length ; i++){

			// descent minus ascent is the same for every line, so lines stack at a fixed pitch.
			float lh = getPaint().descent()- getPaint().ascent();
			
			height += lh;
			
			int pos = 0;
			// The x anchor matches the Paint alignment: 0 for LEFT, half the scaled width for
			// CENTER, the full width for RIGHT.
			switch(getPaint().getTextAlign()){
			case LEFT:
				pos = 0;
				break;
			case CENTER:
				pos = (int)(mTextBoxWidth*mRatio/2);
				break;
			case RIGHT:
				pos = (int)((mTextBoxWidth)*mRatio);
				break;
			}
		
			// Set again on each line because the background fill changed the paint colour.
			getPaint().setColor(mTextColor);
			// The baseline sits descent above the slot's bottom; with ascent -37 and descent 10,
			// the baselines fall at 37 and then 84.
			canvas.drawText(txts[i], pos, height - getPaint().descent(), getPaint());
		}
		getPaint().setColor(color);
		canvas.restore();
	}
	
	
	
	public Point[] getControlPoints(int controlSize){
		
		float[] value = new float[9]; 
		getMatrix().getValues(value);
		
		Rect ir = new Rect();
		float w = (mTextBoxWidth*mRatio*value[Matrix.MSCALE_X]) + controlSize;
		float h = (mTextBoxHeight*mRatio*value[Matrix.MSCALE_X]) + controlSize;
		
		// Each side is kept at least controlSize+10, so handles of tiny or empty text do not
		// collapse onto each other.
		if(w<controlSize+10)
			w = controlSize+10;
		if(h<controlSize+10)
			h = controlSize+10;
		ir.left = (int)(getDrawRect().centerX()-(w/2));
		ir.right = (int)(ir.left + w);
		ir.top = (int)(getDrawRect().centerY()-(h/2));
		ir.bottom = (int)(ir.top + h);
		
		return Mathematics.getRotatedPoints(ir,getDrawRect().centerX(),getDrawRect().centerY(),getRotate());
	}
	public Point[] getRotatedPoints(){
		
		float[] value = new float[9]; 
		getMatrix().getValues(value);
		Rect ir = new Rect();
		// Same scaled box with no padding or minimum, giving the text's own outline.
		ir.left = (int)(getDrawRect().centerX()-((mTextBoxWidth*mRatio)/2)*value[Matrix.MSCALE_X]);
		ir.right = (int)(ir.left + (mTextBoxWidth*mRatio)*value[Matrix.MSCALE_X]);
		ir.top = (int)(getDrawRect().centerY()-((mTextBoxHeight*mRatio)/2)*value[Matrix.MSCALE_X]);
		ir.bottom = (int)(ir.top + (mTextBoxHeight*mRatio)*value[Matrix.MSCALE_X]);
			
		return Mathematics.getRotatedPoints(ir,getDrawRect().centerX(),getDrawRect().centerY(),getRotate());
	}

}

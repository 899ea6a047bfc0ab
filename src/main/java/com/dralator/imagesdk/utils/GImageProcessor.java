/*
 * Provides pixel blend math for 0–255 channel values and per-pixel bitmap blending. The channel
 * helpers take two channel values, and linearColorBurnRGB and the second blend apply them per
 * channel through Color's ARGB accessors. Both blend methods walk src1's width and height with
 * getPixel and setPixel, read src2 at the same coordinates and write into dst, which they allocate
 * with src1's size and config when it is null.
 */
package com.dralator.imagesdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

public class GImageProcessor {

	public static GImageProcessor instance=new GImageProcessor();
	
	
	enum BlendType {
		COLOR_DODGE,
		MULTIPLY,
		SCREEN,
		OVERLAY,
		SOFTLIGHT,
		HARDLIGHT,
		LINEAR_COLOR_BURN,
	}

	public GImageProcessor() {

	}
	
	public void createGPU(Context context)
	{
		
	}
	
  public static int colorDodge(int color1, int color2)
  {
    // Scales the base by 256, divides it by the inverse of color1 and caps the result at 255; a
    // color1 of 255 returns 255 before any division by zero. Example: color1 128 and color2 100
    // give 25600/127 = 201.
    return color1 == 255 ? color1 : Math.min(255, (color2 << 8) / (255 - color1));
  }
  
  public static int multiply(int color1, int color2)
  {
    return color1 * color2 / 255;
  }
  
  public static int screen(int color1, int color2)
  {
    return color1 + color2 - color1 * color2 / 255;
  }
  
  public static int overlay(int color1, int color2)
  {
    // color2 picks the branch: below 128 a doubled multiply, otherwise a doubled screen. Example:
    // 200 and 100 give 2*200*100/255 = 156.
    return color2 < 128 ? 2 * color1 * color2 / 255 : 255 - 2 * (255 - color1) * (255 - color2) / 255;
  }
 
  public static int softlight(int color1, int color2)
  {
	  return (color1>127.5) ? 255-color2+color2 : 0;   

  }
  
  public static int hardlight()
  {
	  return 0;
  }
  
  public static int linearColorBurn(int color1, int color2)
  {
	  // Takes the sum minus 255, floored at 0; for example 200 and 100 give 45.
	  return (color1+color2)<255 ? 0:color1+color2-255;
  }
  
  public static int linearColorBurnRGB(int rgb1, int rgb2)
  {
	  // Alpha is taken from rgb1 only; each color channel is burned separately.
	  return Color.argb(Color.alpha(rgb1), linearColorBurn(Color.red(rgb1), Color.red(rgb2)), 
			  linearColorBurn(Color.green(rgb1), Color.green(rgb2)), linearColorBurn(Color.blue(rgb1), Color.blue(rgb2)));
  }
  public static Bitmap blend(Bitmap src1, Bitmap src2, Bitmap dst, int srcAlpha, int op)
  {
	  // When dst is supplied, it and src2 must cover src1's size, since every coordinate of src1
	  // is read from src2 and written to dst.
	  if(dst==null)
		  dst = Bitmap.createBitmap(src1.getWidth(), src1.getHeight(), src1.getConfig());
	  for(int i=0; i<src1.getHeight();i++)
	  {
		  for(int j=0; j<src1.getWidth();j++)
		  {
			  int orgcolor1 = src1.getPixel(j, i);
			  int orgcolor2 = src2.getPixel(j, i);
			  int color = PixelUtils.combinePixels(orgcolor1, orgcolor2, op, srcAlpha);
			  dst.setPixel(j, i, color);
			  
		  }
	  }
	  return dst;
  }

  // Color-dodges src1 with a brightened and clamped copy of src2.
  public static Bitmap blend(Bitmap src1, Bitmap src2, Bitmap dst, int lighten, int min, int max)
  {
	  int width = src1.getWidth();
	  int height = src1.getHeight();
	  if(dst==null)
		  dst = Bitmap.createBitmap(src1.getWidth(), src1.getHeight(), src1.getConfig());
	  
	  for(int i=0; i<height;i++)
	  {
		  for(int j=0; j<width;j++)
		  {
              // lighten
			  {
				  int orgcolor1 = src2.getPixel(j, i);
		          // Adds lighten to each channel of the src2 pixel, raises it to at least min and
		          // caps it at 255, keeping its alpha.
		          orgcolor1 = Color.argb(Color.alpha(orgcolor1), Math.min(Math.max(Color.red(orgcolor1)+lighten,min),255), 
		        		  Math.min(Math.max(Color.green(orgcolor1)+lighten,min),255), Math.min(Math.max(Color.blue(orgcolor1)+lighten,min),255));
		          // check max
		          orgcolor1 = Color.argb(Color.alpha(orgcolor1), Math.min(Color.red(orgcolor1),max), 
		        		  Math.min(Color.green(orgcolor1),max), Math.min(Color.blue(orgcolor1),max));
			      // The max cap runs after the min floor, so max wins when min exceeds it; for
			      // example red 190 with lighten 30 and max 200 becomes 200.
			      int orgcolor2 = src1.getPixel(j, i);
			      // The adjusted src2 channel is the dodge's first argument and the src1 channel
			      // the second, while alpha below comes from src1.
			      int r = colorDodge(Color.red(orgcolor1), Color.red(orgcolor2));
		          int g = colorDodge(Color.green(orgcolor1), Color.green(orgcolor2));
			      int b = colorDodge(Color.blue(orgcolor1), Color.blue(orgcolor2));
			      int color = Color.argb(Color.alpha(orgcolor2), r, g, b);
				  dst.setPixel(j, i, color);
			  }
		  }
	  }
	  return dst;
  }
}

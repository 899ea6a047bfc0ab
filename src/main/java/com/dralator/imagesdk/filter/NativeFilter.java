package com.dralator.imagesdk.filter;

import android.graphics.Bitmap;

/**
 * An image filter chosen by its {@link FilterType}. The base class hands the pixels to the native
 * library photolib, which computes the effect of that type; subclasses that compute their effect
 * in Java override {@link #filter(Bitmap, Bitmap)}. The library must be loaded and
 * SDKHelper.Init must have run first.
 */
public class NativeFilter {

	/**
	 * The filter strip of the scratch menu selects by ordinal: its 25 types come first, in its
	 * order, then the filter grid's list, then the rest.
	 */
	public enum FilterType {
		/**
		 * New constants go at the end; inserting one earlier shifts every later menu selection.
		 */
		MonoSketch, ComicColor, PastelCartoonsFilter, Original, LightLeak_01, LightLeak_02,
		LightLeak_03, LightLeak_04, WhiteLight, CoolClear, GreenPaper, YellowMint, DeepRed,
		BeautyMoon, RedWine, Mango, ToneMap, DeepHDR, Beauty, PinkLady, DeepPink, DeepColor,
		DarkScene, Lemon, Savana,
		EarlybirdFilter, DarkBlue, BlueMoon, Magazine, DarkArrow, French, Whiten, RedLipsFilter,
		VintageSunShineFilter, VintageRedFilter, LordKelvinFilter, InkWellFilter, Smoke,
		NashVileFilter, XPro, Lomo, Oil, ComicFilter, ComicEdge, Invert, Posterize, Edge, Crystal,
		ComicGauFilter, ComicArtFilter, QuantizeComic, PopArt, PopArtBlueRain, PopArtCherry,
		PopArtEmerald, PopArtRainbowV, PopArtRainbowH, PopArtTone, OrangeFilter, ComicOrange,
		ComicColorContrast,
		Contrast, HSBAdjust, LomoGreenFilter, OldPhotoFilter, Retinex, Saturation, Screentone
	}

	/**
	 * Subclasses that call the no-argument constructor report Original.
	 */
	private FilterType mType = FilterType.Original;

	public NativeFilter() {
	}

	/** A filter of a type that has no class of its own. */
	public NativeFilter(FilterType type) {
		mType = type;
	}

	public FilterType getFilterType() {
		return mType;
	}

	/**
	 * Writes the effect of {@link #getFilterType()} on src into dst and returns dst; src and dst
	 * may be the same bitmap.
	 */
	public Bitmap filter(Bitmap src, Bitmap dst) {
		int[] pixels = Pixels.get(src);
		// The library receives the constant's name, so renaming a constant changes which effect is
		// requested.
		nativeFilter(pixels, src.getWidth(), src.getHeight(), getFilterType().name());
		return Pixels.set(dst, pixels);
	}

	private static native void nativeFilter(int[] pixels, int width, int height, String type);
}

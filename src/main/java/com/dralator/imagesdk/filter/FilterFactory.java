/*
 * Builds a new filter for a FilterType through one switch with no caching, so every call returns a
 * fresh object. Most cases only call a constructor. The light leaks and Screentone also get the
 * context. The four curve presets are handed an .acv asset stream opened by acv, which turns an
 * IOException into an IllegalStateException, so a missing preset asset fails the whole call.
 */
package com.dralator.imagesdk.filter;

import android.content.Context;

import com.dralator.imagesdk.effectaction.*;
import com.dralator.imagesdk.filter.NativeFilter.FilterType;

import java.io.IOException;
import java.io.InputStream;

/**
 * Makes a new filter of each FilterType: the effectaction class named for it, a Java adjust filter,
 * or, for the types no class computes (Original, Oil, ComicFilter, Invert, Posterize, Edge,
 * Crystal), a plain NativeFilter of that type.
 */
public class FilterFactory {

	/**
	 * The context opens assets: the light leaks' images and the curve presets' files. It may be
	 * null for Contrast, Saturation and HSBAdjust.
	 */
	public static NativeFilter createFilter(FilterType type, Context context) {
		// Types with no case here, such as Original or Oil, reach default, so a new FilterType
		// constant without a case silently gets the plain native filter.
		switch (type) {
		case MonoSketch: return new MonoSketch();
		case ComicColor: return new ComicColor();
		case PastelCartoonsFilter: return new PastelCartoons();
		// The light leaks receive the context as given; a null context is passed straight on to
		// their constructors.
		case LightLeak_01: return new LightLeak_01(context);
		case LightLeak_02: return new LightLeak_02(context);
		case LightLeak_03: return new LightLeak_03(context);
		case LightLeak_04: return new LightLeak_04(context);
		case WhiteLight: return new WhiteLight();
		case CoolClear: return new CoolClear();
		case GreenPaper: return new GreenPaper();
		case YellowMint: return new YellowMint();
		case DeepRed: return new DeepRed();
		case BeautyMoon: return new BeautyMoon();
		case RedWine: return new RedWine();
		case Mango: return new Mango();
		case ToneMap: return new ToneMap();
		case DeepHDR: return new DeepHDR();
		case Beauty: return new BeautyFilter();
		case PinkLady: return new PinkLady();
		case DeepPink: return new DeepPink();
		case DeepColor: return new DeepColor();
		case DarkScene: return new DarkScene();
		case Lemon: return new Lemon();
		// The filter is built first, then handed the stream of the .acv asset named after its
		// type. acv throws before setCurves runs, so an unreadable asset fails the call rather
		// than returning a filter without curves.
		case Savana: {
			Savana f = new Savana();
			f.setCurves(acv(context, type));
			return f;
		}
		case EarlybirdFilter: return new Earlybird();
		case DarkBlue: return new DarkBlue();
		case BlueMoon: return new BlueMoon();
		case Magazine: {
			Magazine f = new Magazine();
			f.setCurves(acv(context, type));
			return f;
		}
		case DarkArrow: {
			DarkArrow f = new DarkArrow();
			f.setCurves(acv(context, type));
			return f;
		}
		case French: {
			French f = new French();
			f.setCurves(acv(context, type));
			return f;
		}
		case Whiten: return new WhitenFilter();
		case RedLipsFilter: return new RedLipsFilter();
		case VintageSunShineFilter: return new VintageSunShine();
		case VintageRedFilter: return new VintageRed();
		case LordKelvinFilter: return new LordKelvin();
		case InkWellFilter: return new InkWell();
		case Smoke: return new SmokeFilter();
		case NashVileFilter: return new NashVile();
		case XPro: return new XProFilter();
		case Lomo: return new GLomoFilter();
		case ComicEdge: return new ComicEdgeFilter();
		case ComicGauFilter: return new ComicGau();
		case ComicArtFilter: return new ComicArt();
		case QuantizeComic: return new QuantizeComic();
		case PopArt: return new PopArt();
		case PopArtBlueRain: return new PopArtBlueRain();
		case PopArtCherry: return new PopArtCherry();
		case PopArtEmerald: return new PopArtEmerald();
		case PopArtRainbowV: return new PopArtRainbowV();
		case PopArtRainbowH: return new PopArtRainbowH();
		case PopArtTone: return new PopArtTone();
		case OrangeFilter: return new OrangeFilter();
		case ComicOrange: return new ComicOrange();
		case ComicColorContrast: return new ComicColorContrast();
		case Contrast: return new ContrastFilter();
		case HSBAdjust: return new HSBAdjustFilter();
		case LomoGreenFilter: return new LomoGreen();
		case OldPhotoFilter: return new OldPhoto();
		case Retinex: return new Retinex();
		case Saturation: return new SaturationFilter();
		case Screentone: return new Comic(context);
		default: return new NativeFilter(type);
		}
	}

	/** The curves of a preset such as DarkArrow: assets/curves/DarkArrow.acv. */
	private static InputStream acv(Context context, FilterType type) {
		try {
			// type reaches the path through the enum's toString, which is the constant's name, so
			// the asset file must match the constant's spelling and case exactly. A null context
			// throws a NullPointerException here.
			return context.getAssets().open("curves/" + type + ".acv");
		} catch (IOException e) {
			// The IOException is kept as the cause of an unchecked exception, so createFilter
			// declares no checked exception.
			throw new IllegalStateException(e);
		}
	}
}

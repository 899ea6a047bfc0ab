package com.dralator.imagesdk.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding, scaling and matrix helpers for photos.
 */
public class PhotoUtils {

	public static void Log(String msg) {
		// Every message is logged at debug level under the tag "PHOTO".
		android.util.Log.d("PHOTO", msg);
	}

	/**
	 * Decodes the file downsampled by a power of two, the largest that keeps the longer side at
	 * least maxSize (none when maxSize is not positive); null when path is null or unreadable.
	 */
	public static Bitmap SafeDecodeBitmapFile(String path, int maxSize) {
		if (path == null) {
			return null;
		}
		try (InputStream in = new FileInputStream(path)) {
			return SafeDecodeBitmapFile(in, maxSize);
		} catch (IOException e) {
			return null;
		}
	}

	/** As for a file. The stream is read whole and decoded from memory. */
	public static Bitmap SafeDecodeBitmapFile(InputStream in, int maxSize) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] data = new byte[16384];
		try {
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(data)) > 0;) {
				out.write(data, 0, n);
			}
		} catch (IOException e) {
			// This overload never closes in; the file and Uri overloads close their own streams.
			return null;
		}
		data = out.toByteArray();
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		// The bounds pass fills only outWidth and outHeight. Undecodable data leaves them at -1,
		// so the loop below does not run and the second decode returns null.
		BitmapFactory.decodeByteArray(data, 0, data.length, o);
		int longer = Math.max(o.outWidth, o.outHeight);
		o.inJustDecodeBounds = false;
		o.inSampleSize = 1;
		// Example: longer side 4000 with maxSize 1000 gives a sample size of 4 and a longer side
		// of 1000. With maxSize 1500 it gives 2 and 2000.
		while (maxSize > 0 && longer / (o.inSampleSize * 2) >= maxSize) {
			o.inSampleSize *= 2;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, o);
	}

	public static Bitmap SafeDecodeBitmapUri(Context context, Uri uri, int maxSize) {
		// Failing to open the Uri throws an IOException, which yields null.
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			return SafeDecodeBitmapFile(in, maxSize);
		} catch (IOException e) {
			return null;
		}
	}

	/** The file path MediaStore holds for uri, or null when it knows none. */
	public static String getRealPathFromURI(Context context, Uri uri) {
		String[] column = { MediaStore.Images.Media.DATA };
		// A null cursor is allowed: try-with-resources skips closing a null resource.
		try (Cursor c = context.getContentResolver().query(uri, column, null, null, null)) {
			return c != null && c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/** bm turned clockwise by degree, as a new bitmap unless degree is 0. */
	public static Bitmap GetRotatedBitmap(Bitmap bm, int degree) {
		// Multiples of 360, negative ones included, return bm itself rather than a copy.
		if (bm == null || degree % 360 == 0) {
			return bm;
		}
		Matrix m = new Matrix();
		m.setRotate(degree);
		// The new bitmap takes the rotated bounding box's size. The true flag filters the rotation
		// for smoothness.
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
	}

	/** A new mutable copy of src scaled, keeping its shape, to fit w x h. */
	public static Bitmap getBoundBitmap(Bitmap src, int w, int h) {
		// The smaller factor makes both sides fit. Example: 400x200 into 100x100 gives 0.25 and a
		// 100x50 bitmap.
		float scale = Math.min((float) w / src.getWidth(), (float) h / src.getHeight());
		// At least 1 on each side, since createBitmap rejects a zero width or height.
		int bw = Math.max(1, Math.round(src.getWidth() * scale));
		int bh = Math.max(1, Math.round(src.getHeight() * scale));
		Bitmap b = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
		// FILTER_BITMAP_FLAG smooths the scaled pixels.
		new Canvas(b).drawBitmap(src, null, new Rect(0, 0, bw, bh), new Paint(Paint.FILTER_BITMAP_FLAG));
		return b;
	}

	/** A new bitmap of b's size showing b inside the largest centred circle, clear outside. */
	public static Bitmap getCircleMaskImage(Bitmap b) {
		int w = b.getWidth(), h = b.getHeight();
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The shader places b at the origin, matching out's size, so the circle shows b unshifted.
		p.setShader(new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(out).drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, p);
		return out;
	}

	public static float getX(Matrix m) {
		return value(m, Matrix.MTRANS_X);
	}

	public static float getY(Matrix m) {
		return value(m, Matrix.MTRANS_Y);
	}

	public static float getScaleX(Matrix m) {
		return value(m, Matrix.MSCALE_X);
	}

	public static float getScaleY(Matrix m) {
		return value(m, Matrix.MSCALE_Y);
	}

	/**
	 * getValues fills a new nine-entry array on each call.
	 */
	private static float value(Matrix m, int i) {
		float[] v = new float[9];
		m.getValues(v);
		return v[i];
	}
}

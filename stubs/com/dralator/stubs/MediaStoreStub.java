package com.dralator.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the phone's MediaStore provider (authority "media") in Robolectric runs: serves
 * the jpg/jpeg/png files of one folder as MediaStore.Images rows. Ids are 1.. in file-name order;
 * dates come from each file's lastModified. Register it for "media" and call setFolder.
 */
public class MediaStoreStub extends ContentProvider {

	private static final String[] COLUMNS = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE,
			MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DATE_TAKEN,
			MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_MODIFIED };

	private static File sFolder;

	public static void setFolder(File folder) {
		sFolder = folder;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/** Sorted by the first "column [ASC|DESC]" term of sortOrder; selection is ignored. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<Object[]> rows = rows(uri);
		if (sortOrder != null && sortOrder.trim().length() > 0) {
			String[] term = sortOrder.split(",")[0].trim().split("\\s+");
			final int col = Arrays.asList(COLUMNS).indexOf(term[0]);
			final int sign = term.length > 1 && term[1].equalsIgnoreCase("DESC") ? -1 : 1;
			if (col >= 0)
				Collections.sort(rows, new Comparator<Object[]>() {
					@SuppressWarnings("unchecked")
					@Override
					public int compare(Object[] a, Object[] b) {
						return sign * ((Comparable<Object>) a[col]).compareTo(b[col]);
					}
				});
		}
		String[] cols = projection != null ? projection : COLUMNS;
		MatrixCursor c = new MatrixCursor(cols);
		for (Object[] row : rows) {
			Object[] out = new Object[cols.length];
			for (int i = 0; i < cols.length; i++) {
				int k = Arrays.asList(COLUMNS).indexOf(cols[i]);
				out[i] = k >= 0 ? row[k] : null;
			}
			c.addRow(out);
		}
		return c;
	}

	/** All images, or the one whose id ends the uri. */
	private List<Object[]> rows(Uri uri) {
		List<Object[]> rows = new ArrayList<Object[]>();
		File[] files = sFolder == null ? null : sFolder.listFiles();
		if (files == null)
			return rows;
		Arrays.sort(files);
		String last = uri.getLastPathSegment();
		long id = 0;
		for (File f : files) {
			String name = f.getName().toLowerCase();
			String mime = name.endsWith(".png") ? "image/png"
					: name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : null;
			if (mime == null || !f.isFile())
				continue;
			id++;
			if (last != null && last.matches("\\d+") && Long.parseLong(last) != id)
				continue;
			long t = f.lastModified();
			// Orientation is always 0 in this stub, whereas the real MediaStore reports the
			// rotation recorded for the image.
			rows.add(new Object[] { id, f.getAbsolutePath(), f.getName(), mime, 0, t, t / 1000, t / 1000 });
		}
		return rows;
	}

	@Override
	public String getType(Uri uri) {
		List<Object[]> rows = rows(uri);
		return rows.size() == 1 ? (String) rows.get(0)[3] : null;
	}

	/** The image file itself, for thumbnails and openFileDescriptor. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		List<Object[]> rows = rows(uri);
		if (rows.size() != 1)
			throw new FileNotFoundException(uri.toString());
		return ParcelFileDescriptor.open(new File((String) rows.get(0)[1]), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	/** MediaStore.scanFile, asked when an intent carries a file uri: answers the file's own uri. */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		if (arg != null)
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return out;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// This stub stores nothing and gives null, unlike the real provider, which adds a row and
		// returns its uri.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}

package com.talderio;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * The phone's picture store, as the tests fill it: a provider for the "media" authority with the
 * images table (and an empty thumbnails table) in an in-memory database. Like the phone's, it
 * scans a file that an app hands to the camera, so that the camera writes it through its content
 * uri.
 */
public class MediaStoreFixture extends ContentProvider {
	private SQLiteDatabase db;

	/** Registers an empty store and returns it. */
	public static MediaStoreFixture install() {
		// Registered under "media", so the MediaStore uris reach it. Each install gets a new
		// provider with an empty database.
		return Robolectric.buildContentProvider(MediaStoreFixture.class).create("media").get();
	}

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database that lives as long as this provider.
		db = SQLiteDatabase.create(null);
		db.execSQL("create table images (_id integer primary key, _data text, bucket_id text, bucket_display_name text, date_added integer)");
		db.execSQL("create table thumbnails (_id integer primary key, image_id integer, _data text)");
		return true;
	}

	/** Writes a JPEG of the given size and colour into the folder and adds it to the store. */
	public File addPicture(String folder, String name, int width, int height, int color) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		dir.mkdirs();
		File file = new File(dir, name);
		writeJpeg(file, width, height, color);
		ContentValues values = new ContentValues();
		values.put("_data", file.getAbsolutePath());
		// Pictures in the same folder share a bucket. "DCIM/Camera" still gets a different bucket
		// from the scanned "camera" ones.
		values.put("bucket_id", String.valueOf(folder.hashCode()));
		values.put("bucket_display_name", folder);
		// Seconds, not milliseconds.
		values.put("date_added", System.currentTimeMillis() / 1000);
		db.insert("images", null, values);
		return file;
	}

	public static void writeJpeg(File file, int width, int height, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Any path containing "thumbnails" reads the empty thumbnails table; every other uri reads
		// all images, and an id in the uri is ignored.
		String table = uri.getPath().contains("thumbnails") ? "thumbnails" : "images";
		return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	/** The media scan: adds the file to the images and answers its content uri. */
	@Override
	public Bundle call(String method, String path, Bundle extras) {
		// The method and extras are ignored. Each call adds the path as a new image, even when the
		// same path was added before.
		ContentValues values = new ContentValues();
		values.put("_data", path);
		values.put("bucket_id", "camera");
		values.put("bucket_display_name", "Camera");
		values.put("date_added", System.currentTimeMillis() / 1000);
		long id = db.insert("images", null, values);
		Bundle out = new Bundle();
		// The new row's id is appended to the images uri: id 3 gives that uri ending in /3.
		out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
		return out;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The last path segment is taken as the id; a uri with no matching row throws
		// FileNotFoundException.
		try (Cursor c = db.query("images", new String[] { "_data" }, "_id=?", new String[] { uri.getLastPathSegment() }, null, null, null)) {
			if (!c.moveToFirst()) {
				throw new FileNotFoundException(uri.toString());
			}
			// The camera writes through this, so the mode must allow writing, as "w" or "rw" does.
			return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
		}
	}

	@Override
	public String getType(Uri uri) {
		// Every uri reports image/jpeg, thumbnail uris too.
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}

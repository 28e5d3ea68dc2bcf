/*
 * Camera capture, rotation, resizing and saving each write a JPEG at quality 90 through write,
 * either into folders that newFile makes on external storage or into the public Pictures folder.
 * callCamera only starts the camera and returns the file path, so the caller must keep that path
 * until the result for REQUEST_CAMERA arrives. The two album methods read MediaStore, newest
 * picture first.
 */
package com.talderio.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.talderio.entity.db.InfoBucket;
import com.talderio.entity.db.InfoImages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Pictures: the camera, the phone's albums, and the copies that are turned upright, scaled for
 * upload or saved.
 */
public class UtilImage {
	private static final String TAG = "UtilImage";
	/** The request code under which every screen takes the camera's picture back. */
	public static final int REQUEST_CAMERA = 10;
	/**
	 * Longest side, in pixels, of a picture scaled for upload.
	 */
	private static final int UPLOAD_SIZE = 450;

	private UtilImage() {
	}

	/** Starts the camera for a new picture file and returns its path. */
	public static String callCamera(Activity activity) {
		File file = newFile("camera");
		activity.startActivityForResult(cameraIntent(file), REQUEST_CAMERA);
		return file.getAbsolutePath();
	}

	public static String callCamera(Fragment fragment) {
		File file = newFile("camera");
		fragment.startActivityForResult(cameraIntent(file), REQUEST_CAMERA);
		return file.getAbsolutePath();
	}

	private static Intent cameraIntent(File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the picture straight to this file rather than returning it in the
		// result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	private static File newFile(String folder) {
		File dir = new File(Environment.getExternalStorageDirectory(), "fblife/" + folder);
		// Creates the folder on first use and does nothing once it exists.
		dir.mkdirs();
		return new File(dir, System.currentTimeMillis() + ".jpg");
	}

	/** Turns the picture upright as its EXIF orientation says, in place. */
	public static void rotateAndReplaceOldImageFile(String path) {
		int degrees;
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			// Any other value, normal included, leaves the file untouched.
			default:
				return;
			}
		} catch (IOException e) {
			LogUtil.e(TAG, e.toString());
			return;
		}
		// Decoded at full size; if it can't be decoded, the file stays as it is.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// For 90 or 270 degrees, width and height swap, so 4000×3000 becomes 3000×4000; the result
		// overwrites the original file.
		write(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true), new File(path));
	}

	/**
	 * Writes a copy whose longer side is at most 450 px and returns its path; the original's path
	 * when it can't be read.
	 */
	public static String get450File(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the size, not the pixels; a file that can't be read gives no positive size,
		// and the original path is returned.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		if (longSide <= 0) {
			return path;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// Finds the largest power of two that keeps the decoded long side at least 450: for 4000
		// px, 2000, 1000 and 500 pass and 250 fails, so the sample size is 8.
		while (longSide / (options.inSampleSize * 2) >= UPLOAD_SIZE) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return path;
		}
		// Caps the scale at 1 so smaller pictures are never enlarged; a 500 × 375 decode gets 0.9,
		// giving 450 × 338 from a 4000 × 3000 original.
		float scale = Math.min(1f, (float) UPLOAD_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		if (scale < 1f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}
		File out = newFile("upload");
		// When writing fails, the original path comes back, so the caller always gets a path.
		return write(bitmap, out) ? out.getAbsolutePath() : path;
	}

	public static String changeFileToUrl(String path) {
		return "file://" + path;
	}

	/** Saves the picture as a JPEG in the phone's Pictures folder. */
	public static void saveJpeg(Bitmap bitmap) {
		if (bitmap == null) {
			ToastUtil.showShort("保存失败");
			return;
		}
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		// The toast shows the full path on success.
		ToastUtil.showShort(write(bitmap, file) ? "已保存到" + file.getAbsolutePath() : "保存失败");
	}

	private static boolean write(Bitmap bitmap, File file) {
		// The stream closes even when compress fails; compress reports failure as false, and a
		// file that can't be opened as a logged IOException.
		try (FileOutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			LogUtil.e(TAG, e.toString());
			return false;
		}
	}

	/** The phone's picture folders, each with one picture and its count. */
	public static ArrayList<InfoBucket> loadAllBucketList(Context context) {
		// Insertion order plus the newest-first query orders folders by their newest picture, and
		// each folder keeps the name and path of that newest picture.
		LinkedHashMap<String, String[]> buckets = new LinkedHashMap<String, String[]>();
		LinkedHashMap<String, Integer> counts = new LinkedHashMap<String, Integer>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
						MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String id = cursor.getString(0);
				if (!buckets.containsKey(id)) {
					buckets.put(id, new String[] { cursor.getString(1), cursor.getString(2) });
					counts.put(id, 0);
				}
				// Counts every row, the first included, so the value is the folder's number of
				// pictures.
				counts.put(id, counts.get(id) + 1);
			}
			cursor.close();
		}
		ArrayList<InfoBucket> result = new ArrayList<InfoBucket>();
		for (String id : buckets.keySet()) {
			// Passes id, name, newest path and count, in that order.
			result.add(new InfoBucket(id, buckets.get(id)[0], buckets.get(id)[1], counts.get(id)));
		}
		return result;
	}

	/** The pictures of one folder, newest first, with their thumbnails where the phone has them. */
	public static ArrayList<InfoImages> loadAllImagesList(Context context, String bucketId) {
		ContentResolver resolver = context.getContentResolver();
		ArrayList<InfoImages> result = new ArrayList<InfoImages>();
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA },
				MediaStore.Images.Media.BUCKET_ID + "=?", new String[] { bucketId },
				MediaStore.Images.Media.DATE_ADDED + " desc");
		if (cursor == null) {
			return result;
		}
		while (cursor.moveToNext()) {
			InfoImages image = new InfoImages();
			image.set_data(cursor.getString(1));
			// One thumbnail query per picture, so a folder of n pictures costs n + 1 queries; a
			// picture without a thumbnail row gets none.
			Cursor thumb = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Thumbnails.DATA }, MediaStore.Images.Thumbnails.IMAGE_ID + "=?",
					new String[] { cursor.getString(0) }, null);
			if (thumb != null) {
				if (thumb.moveToFirst()) {
					image.setThumbnails(new InfoImages.Thumbnail(thumb.getString(0)));
				}
				thumb.close();
			}
			result.add(image);
		}
		cursor.close();
		return result;
	}
}

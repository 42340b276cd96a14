package com.dranefen.doctor.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.photoselector.model.PhotoModel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.robolectric.Robolectric;

/**
 * The device around the app, as the tests make it: its content providers (media store, phone book)
 * and the other apps the app hands over to (gallery, camera, file chooser), which answer as those
 * apps do.
 */
public class Device {

	/** A provider of the device that the tests fill: it answers queries and changes nothing. */
	public abstract static class Provider extends ContentProvider {
		@Override
		public boolean onCreate() {
			// True tells the system the provider was created.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * The device's media store: a picture's "_data" is the file path its Uri names, and a file handed
	 * to the camera is scanned in under its own path.
	 */
	public static class Media extends Provider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { uri.getLastPathSegment() });
			return cursor;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// The arg is a file path, handed back as a file Uri under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}
	}

	/** Puts the media store on the device, before a screen hands over to the gallery or the camera. */
	public static void media() {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	/** A small photo of one colour, as a gallery or camera leaves it on the device. */
	public static File photo(File file, int color) throws Exception {
		file.getParentFile().mkdirs();
		// A 160x120 JPEG at quality 90.
		Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		try {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		return file;
	}

	/** Answers the app the screen handed over to (gallery, camera, chooser) as that app does. */
	public static void answer(Activity screen, String action, Intent data) throws Exception {
		// Consumes the next activity started for a result; a chooser wraps the real intent in
		// EXTRA_INTENT, and that intent's action is the one checked.
		Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
		Intent asked = Intent.ACTION_CHOOSER.equals(started.getAction())
				? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
		assertTrue(asked.getAction(), action.equals(asked.getAction()));
		// The result goes back against the started intent, chooser or not, so its request code
		// matches.
		shadowOf(screen).receiveResult(started, Activity.RESULT_OK, data);
		AppStart.idle(100);
	}

	/** Picks this photo in the gallery the screen opened, as the device's gallery does (the media store knows it). */
	public static void gallery(Activity screen, File photo) throws Exception {
		media();
		answer(screen, Intent.ACTION_PICK, new Intent().setData(Uri.parse("content://media/" + Uri.encode(photo.getPath()))));
	}

	/**
	 * Answers the photo picker the screen opened (the picker library's own screen, answered as the
	 * gallery would) with these photos; answers the picker's intent.
	 */
	public static Intent photoSelector(Activity screen, File... photos) throws Exception {
		// The picker is started as a plain activity, so it is taken from the application's queue;
		// "photos" is the extra the result is read from.
		Intent pick = shadowOf(BaseApplication.getInstance()).getNextStartedActivity();
		ArrayList<PhotoModel> picked = new ArrayList<PhotoModel>();
		for (File photo : photos) {
			picked.add(new PhotoModel(photo.getPath()));
		}
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photos", picked));
		AppStart.idle(100);
		return pick;
	}

	/** Takes a photo of this colour with the camera the screen opened: the camera writes it where the screen asked. */
	public static void camera(Activity screen, int color) throws Exception {
		// Peeks so that the intent stays queued for answer() to consume.
		Intent take = shadowOf(screen).peekNextStartedActivityForResult().intent;
		photo(new File(((Uri) take.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), color);
		// The photo is already at EXTRA_OUTPUT, so the result carries no data.
		answer(screen, MediaStore.ACTION_IMAGE_CAPTURE, null);
	}
}

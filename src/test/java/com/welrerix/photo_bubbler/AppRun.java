package com.welrerix.photo_bubbler;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a person uses it: the launcher starts PhotoBubblerActivity, which makes its own
 * tabs; touches go to the views, results to the tabs. Background tasks run when finishTasks says.
 */
class AppRun {
	private static PausedExecutorService tasks;

	final ActivityController<PhotoBubblerActivity> controller;
	final PhotoBubblerActivity app;

	AppRun() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		controller = Robolectric.buildActivity(PhotoBubblerActivity.class).setup();
		app = controller.get();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void finishTasks() {
		while (tasks.runAll() > 0) {
			idle();
		}
		idle();
	}

	@SuppressWarnings("unchecked")
	<T extends Activity> T tab(String tag) {
		return (T) app.getLocalActivityManager().getActivity(tag);
	}

	void show(String tag) {
		app.getTabHost().setCurrentTabByTag(tag);
		idle();
	}

	/** The back key, pressed and released as a person does. */
	void back() {
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Stops the app as Android does when it leaves the screen, then starts it anew. */
	AppRun restart() {
		controller.pause().stop().destroy();
		return new AppRun();
	}

	/** A PNG photo whose every pixel differs from its neighbours' colour. */
	static File photo(File dir, String name, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				bitmap.setPixel(x, y, Color.rgb(x % 256, y % 256, 128));
			}
		}
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Hands the picked file to the load tab as the picker's result, and lets it load. */
	void pick(Uri uri) {
		LoadPhotoActivity load = tab(PhotoBubblerActivity.TAB_TAG_LOAD_PHOTO);
		load.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(uri));
		finishTasks();
	}

	void pick(File photo) {
		pick(Uri.fromFile(photo));
	}

	static void touch(View view, int action, float... xy) {
		long now = SystemClock.uptimeMillis();
		int pointers = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		MotionEvent event = MotionEvent.obtain(now, now, action, pointers, properties, coords,
				0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** One finger down at the first point, moved through the others, lifted at the last. */
	static void stroke(View view, float... xy) {
		touch(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			touch(view, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		}
		touch(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
		idle();
	}
}

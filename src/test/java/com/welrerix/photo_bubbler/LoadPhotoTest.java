/*
 * Checks the load tab: the chooser it starts, how a picked file: or content: uri becomes the
 * cached, downsampled photo on the mark tab, and what a cancelled, empty or unreadable pick leaves
 * behind. Each test builds its own AppRun. A rise of one in getMostRecentPhotoId is taken as the
 * sign that a photo loaded, and an unchanged id as the sign that nothing did.
 */
package com.welrerix.photo_bubbler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.welrerix.photo_bubbler.utilities.ImageController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadPhotoTest {
	@Rule public TemporaryFolder dir = new TemporaryFolder();

	/** A gallery whose every item has the data path that the test sets, or none. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, so a test sets it before a pick; every Gallery instance and every test share it.
		 */
		static String path;
		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores the uri, projection and filters and always returns one row with the data column;
		 * a null cell makes FileUtils.getPath return a null path.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
			cursor.addRow(new Object[] {path});
			return cursor;
		}
		@Override public String getType(Uri uri) { return "image/png"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void startButtonAsksForAnImageThroughAChooser() {
		AppRun run = new AppRun();
		LoadPhotoActivity load = run.tab(PhotoBubblerActivity.TAB_TAG_LOAD_PHOTO);
		load.findViewById(R.id.startBubbling).performClick();
		// Started activities are recorded on the host activity, not on the tab.
		Intent chooser = shadowOf((Activity) run.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The real request rides inside the chooser as EXTRA_INTENT.
		Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, target.getAction());
		assertEquals("image/*", target.getType());
	}

	@Test
	public void pickedPhotoIsSampledCachedAndShownOnTheMarkTab() throws Exception {
		AppRun run = new AppRun();
		ImageController images = run.app.getImageController();
		int id = images.getMostRecentPhotoId();
		File photo = AppRun.photo(dir.getRoot(), "beach.png", 1200, 800);
		// pick hands the uri to the load tab as the picker's result and runs the background load.
		run.pick(photo);

		assertEquals(PhotoBubblerActivity.TAB_TAG_MARK_CLOTHING, run.app.getTabHost().getCurrentTabTag());
		assertEquals(id + 1, images.getMostRecentPhotoId());
		// The photo is copied into the app's cache under its own file name.
		assertTrue(new File(run.app.getCacheDir(), "beach.png").exists());
		MarkClothingActivity mark = run.tab(PhotoBubblerActivity.TAB_TAG_MARK_CLOTHING);
		Drawable shown = mark.mPaintableView.getDrawable();
		// 1200x800 is shown at 600x400, half on each side.
		assertEquals(600, shown.getIntrinsicWidth());
		assertEquals(400, shown.getIntrinsicHeight());
		// With a photo loaded, the mark tab hides its hint.
		assertEquals(View.GONE, mark.findViewById(R.id.markPhotoHint).getVisibility());
	}

	@Test
	public void contentUriLoadsItsDataPathAndOneWithoutAPathOrFileShowsTheError() throws Exception {
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		Uri item = Uri.parse("content://gallery/images/1");
		AppRun run = new AppRun();
		ImageController images = run.app.getImageController();
		int id = images.getMostRecentPhotoId();

		// No data path, then a path whose file is gone.
		for (String path : new String[] {null, new File(dir.getRoot(), "gone.png").getPath()}) {
			// Reset so that the toast read below comes from this pass.
			ShadowToast.reset();
			Gallery.path = path;
			run.pick(item);
			// Each failure shows the load error toast, stays on the load tab and leaves the photo
			// id unchanged.
			assertEquals(run.app.getString(R.string.load_photo_error), ShadowToast.getTextOfLatestToast());
			assertEquals(PhotoBubblerActivity.TAB_TAG_LOAD_PHOTO, run.app.getTabHost().getCurrentTabTag());
			assertEquals(id, images.getMostRecentPhotoId());
		}

		// With a path to a real file, the same uri now loads.
		Gallery.path = AppRun.photo(dir.getRoot(), "pier.png", 300, 200).getPath();
		run.pick(item);
		assertEquals(id + 1, images.getMostRecentPhotoId());
		assertEquals(PhotoBubblerActivity.TAB_TAG_MARK_CLOTHING, run.app.getTabHost().getCurrentTabTag());
	}

	@Test
	public void cancelledOrEmptyPickChangesNothingAndTheOtherTabsSayToLoadAPhoto() throws Exception {
		AppRun run = new AppRun();
		int id = run.app.getImageController().getMostRecentPhotoId();
		LoadPhotoActivity load = run.tab(PhotoBubblerActivity.TAB_TAG_LOAD_PHOTO);
		Intent picked = new Intent().setData(Uri.fromFile(AppRun.photo(dir.getRoot(), "a.png", 20, 20)));
		// A cancelled result is ignored even with a valid uri, and an OK result with no uri is
		// ignored too.
		load.onActivityResult(1, Activity.RESULT_CANCELED, picked);
		load.onActivityResult(1, Activity.RESULT_OK, new Intent());
		AppRun.finishTasks();
		assertEquals(id, run.app.getImageController().getMostRecentPhotoId());
		assertEquals(PhotoBubblerActivity.TAB_TAG_LOAD_PHOTO, run.app.getTabHost().getCurrentTabTag());
		// With no photo loaded, both other tabs show their hint to load one.
		run.show(PhotoBubblerActivity.TAB_TAG_MARK_CLOTHING);
		assertEquals(View.VISIBLE, run.app.getCurrentActivity().findViewById(R.id.markPhotoHint).getVisibility());
		run.show(PhotoBubblerActivity.TAB_TAG_BUBBLE);
		assertEquals(View.VISIBLE, run.app.getCurrentActivity().findViewById(R.id.bubblePhotoHint).getVisibility());
	}

	@Test
	public void aboutShowsADialogThatItsButtonCloses() {
		AppRun run = new AppRun();
		LoadPhotoActivity load = run.tab(PhotoBubblerActivity.TAB_TAG_LOAD_PHOTO);
		// clickMenuItem returns true when the activity handled the item.
		assertTrue(shadowOf(load).clickMenuItem(R.id.aboutApp));
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(load.getString(R.string.load_photo_about_title), shadowOf(about).getTitle());
		assertEquals(load.getString(R.string.load_photo_about_body), shadowOf(about).getMessage());
		// Pressing the positive button closes the dialog; idle lets the dismissal run.
		about.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertFalse(about.isShowing());
	}
}

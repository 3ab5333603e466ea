/*
 * Drives the bubble tab through AppRun as a person would: each test starts from a photo picked and
 * marked with one red stroke, then taps, clicks buttons and menu items, and checks the circles in
 * the activity's private collection against the collision map that ImageController loads.
 * Background work is flushed with finishTasks after each tap or button, so assertions see
 * placements that have finished. Dialogs, toasts and the paths given to the media scanner are read
 * back through Robolectric shadows.
 */
package com.welrerix.photo_bubbler;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welrerix.photo_bubbler.utilities.CollisionDetector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BubblePhotoTest {
	/**
	 * A fresh folder for each test; the save test reads its numbered PNGs back from this folder,
	 * beside the picked photo.
	 */
	@Rule public TemporaryFolder dir = new TemporaryFolder();

	private AppRun run;
	private File photo;
	private BubblePhotoActivity bubble;

	/** A 600x400 photo with a red mark down its middle, then the bubble tab. */
	@Before
	public void markPhoto() throws Exception {
		run = new AppRun();
		// Written at 1200x800; the load tab shows it at half that size, which gives the 600x400 of
		// the comment above and the 600 px width that the save test checks.
		photo = AppRun.photo(dir.getRoot(), "street.png", 1200, 800);
		run.pick(photo);
		MarkClothingActivity mark = run.tab(PhotoBubblerActivity.TAB_TAG_MARK_CLOTHING);
		// One vertical stroke at view x=160, from y=20 through y=120 to y=230; the later taps at
		// x=60, 100 and 120 fall left of it, and the tap at x=160 falls on it.
		AppRun.stroke(mark.mPaintableView, 160, 20, 160, 120, 160, 230);
		// idle lets the switch to the bubble tab finish before that tab is fetched.
		mark.findViewById(R.id.bubblePhoto).performClick();
		AppRun.idle();
		bubble = run.tab(PhotoBubblerActivity.TAB_TAG_BUBBLE);
	}

	private CircleCollection bubbles() {
		// The collection is private to the activity, so it is read by reflection; the field name
		// here must follow any rename.
		return ReflectionHelpers.getField(bubble, "mBubbleCollection");
	}

	private void tap(float x, float y) {
		// A down and an up at the same view point make one tap; finishTasks then runs the
		// background placement, so the collection is complete when this returns.
		AppRun.touch(bubble.mBubbleView, MotionEvent.ACTION_DOWN, x, y);
		AppRun.touch(bubble.mBubbleView, MotionEvent.ACTION_UP, x, y);
		AppRun.finishTasks();
	}

	private boolean onMarks(Circle circle) {
		// True when the circle overlaps any marked pixel; the map is asked of ImageController on
		// each call.
		return CollisionDetector.circleIntersectCollisionMap(run.app.getImageController().loadCollisionMap(), circle);
	}

	private void assertApart(Iterable<? extends Circle> circles) {
		// Each pair is checked in both orders, and each circle against itself, which the identity
		// test skips; n circles take n squared isTouching calls.
		for (Circle a : circles) {
			assertFalse(onMarks(a));
			for (Circle b : circles) {
				assertTrue(a == b || !a.isTouching(b));
			}
		}
	}

	@Test
	public void tapPlacesTheLargestBubbleThatFitsAndNoneOnAMark() {
		float[] point = {120, 100};
		// Taps are in view coordinates but circles hold photo pixels; the enlarge matrix maps one
		// to the other, so the expected centre is the tap mapped through it.
		bubble.mBubbleView.getEnlargeMatrix().mapPoints(point);
		tap(120, 100);
		assertEquals(1, bubbles().size());
		GroupableCircle first = bubbles().get(0);
		// Compared after truncation to int, the type of the circle's x and y.
		assertEquals((int) point[0], first.x);
		assertEquals((int) point[1], first.y);
		// Largest that fits: the bubble stays off the mark, yet the same bubble grown by 2 px
		// reaches it. Its radius must lie in [5, 75).
		assertTrue(first.radius < 75 && first.radius >= 5);
		assertFalse(onMarks(first));
		assertTrue(onMarks(new Circle(first.x, first.y, first.radius + 2)));

		// A tap on the mark itself adds nothing.
		tap(160, 100);
		assertEquals(1, bubbles().size());
		// A tap on the far side of the mark adds a second bubble, which must touch neither the
		// first nor a mark.
		tap(60, 100);
		assertEquals(2, bubbles().size());
		assertApart(bubbles());
	}

	@Test
	public void aBubbleOfRadiusZeroOrOneIsCheckedWithoutHanging() throws Exception {
		// In the background, as the bubble tasks check; a hang must fail the test, not stop it.
		Thread check = new Thread(() -> {
			onMarks(new Circle(20, 20, 0));
			onMarks(new Circle(20, 20, 1));
		});
		// As a daemon, a thread stuck in a loop cannot keep the JVM alive after the test fails.
		check.setDaemon(true);
		check.start();
		// Waits at most 5 s; a thread still alive after that counts as a hang.
		check.join(5000);
		assertFalse(check.isAlive());
	}

	@Test
	public void aNewPhotoOfTheSameShapeIsMappedAtItsOwnSizeAndDropsTheOldBubbles() throws Exception {
		tap(100, 100);
		// Same 3:2 shape as the first photo. After the pick, the view's far corner must map to the
		// new photo's own corner within 1 px, so the matrix was rebuilt for the new size, and the
		// earlier bubble is gone.
		run.pick(AppRun.photo(dir.getRoot(), "pier.png", 450, 300));
		// The pick moves the app to the mark tab, so the bubble tab is shown again before its view
		// is measured.
		run.show(PhotoBubblerActivity.TAB_TAG_BUBBLE);
		float[] corner = {bubble.mBubbleView.getWidth(), bubble.mBubbleView.getHeight()};
		bubble.mBubbleView.getEnlargeMatrix().mapPoints(corner);
		assertEquals(450, corner[0], 1);
		assertEquals(300, corner[1], 1);
		assertTrue(bubbles().isEmpty());
	}

	@Test
	public void addBubblesAddsOneGroupThatUndoRemovesAndClearRemovesAll() {
		tap(100, 100);
		GroupableCircle tapped = bubbles().get(0);
		// Adds a batch of random bubbles, all under the group id after the tapped bubble's,
		// between 11 and 121 of them.
		bubble.findViewById(R.id.addBubbles).performClick();
		AppRun.finishTasks();
		int added = bubbles().size() - 1;
		assertTrue(added > 10 && added <= 121);
		assertApart(bubbles());
		for (GroupableCircle circle : bubbles().subList(1, bubbles().size())) {
			assertEquals(tapped.groupId + 1, circle.groupId);
		}

		// Undo takes away only the newest group, leaving the tapped bubble; clearBubbles then
		// empties the collection.
		bubble.findViewById(R.id.undoBubble).performClick();
		assertEquals(1, bubbles().size());
		assertTrue(shadowOf(bubble).clickMenuItem(R.id.menu_clearBubbles));
		assertTrue(bubbles().isEmpty());
	}

	@Test
	public void colourPickedInTheDialogBecomesTheOverlayColour() {
		int before = bubble.mBubbleView.getOverlayColour();
		shadowOf(bubble).clickMenuItem(R.id.menu_overlayColor);
		AppRun.idle();
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker instanceof ColorPickerDialog);
		// The content frame's only child is the HueRingView that ColorPickerDialog sets as its
		// content.
		View ring = ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		int cx = ring.getWidth() / 2, cy = ring.getHeight() / 2;
		Bitmap shown = Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888);
		ring.draw(new Canvas(shown));
		// Before any touch, the centre disc shows the current overlay colour, handed to the dialog
		// as its initial colour.
		assertEquals(before, shown.getPixel(cx, cy));

		// Left of the centre lies cyan; the disc in the middle takes the pick.
		AppRun.touch(ring, MotionEvent.ACTION_DOWN, cx - 0.8f * cx, cy);
		// The view is twice the ring radius wide, so cx is 100 dp and the point lies 80 dp left of
		// centre, past the 32 dp disc. atan2 with dy=0 and dx<0 gives 180 degrees, and hue 180 at
		// full saturation and value is cyan.
		AppRun.touch(ring, MotionEvent.ACTION_UP, cx - 0.8f * cx, cy);
		assertTrue(picker.isShowing());
		AppRun.touch(ring, MotionEvent.ACTION_DOWN, cx, cy);
		AppRun.touch(ring, MotionEvent.ACTION_UP, cx, cy);
		AppRun.idle();
		// The up on the disc passes the colour to the listener and dismisses the dialog.
		assertFalse(picker.isShowing());
		assertEquals(Color.CYAN, bubble.mBubbleView.getOverlayColour());
	}

	@Test
	public void saveWritesNumberedPngsOfThePhotoUnderTheOverlay() throws Exception {
		tap(100, 100);
		GroupableCircle hole = bubbles().get(0);
		shadowOf(bubble).clickMenuItem(R.id.menu_saveAs);
		// Save As opens a preview: the save buttons replace the undo and random-bubble buttons.
		assertEquals(View.VISIBLE, bubble.findViewById(R.id.preview_save_buttons).getVisibility());
		assertEquals(View.GONE, bubble.findViewById(R.id.undo_randombubbles_buttons).getVisibility());
		// A fresh menu, built through the activity's own callbacks, must show Save As disabled
		// while the preview is up.
		RoboMenu menu = new RoboMenu(bubble);
		bubble.onCreateOptionsMenu(menu);
		bubble.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.menu_saveAs).isEnabled());

		bubble.findViewById(R.id.savePhoto).performClick();
		AppRun.finishTasks();
		// The first save is named after the photo with the suffix _1.
		Bitmap saved = BitmapFactory.decodeFile(new File(dir.getRoot(), "street_1.png").getPath());
		Bitmap shown = run.app.getImageController().loadPhoto(photo);
		// Saved at the 600 px width of the shown photo, not the 1200 px of the file.
		assertEquals(600, saved.getWidth());
		// At the bubble's centre the photo shows through; the pixel at y=5 in the same column must
		// carry the overlay colour.
		assertEquals(shown.getPixel(hole.x, hole.y), saved.getPixel(hole.x, hole.y));
		assertEquals(bubble.mBubbleView.getOverlayColour(), saved.getPixel(hole.x, 5));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(bubble.getString(R.string.bubble_saved_dialog_title), shadowOf(done).getTitle());

		// A second save takes the next number, and its path is handed to the media scanner.
		bubble.findViewById(R.id.savePhoto).performClick();
		AppRun.finishTasks();
		assertTrue(new File(dir.getRoot(), "street_2.png").exists());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(dir.getRoot(), "street_2.png").getPath()));

		// With storage unmounted, saving shows the failure toast and writes no third file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		bubble.findViewById(R.id.savePhoto).performClick();
		AppRun.finishTasks();
		assertEquals(bubble.getString(R.string.save_bubble_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(dir.getRoot(), "street_3.png").exists());
	}

	@Test
	public void cancelTapAndBackLeavePreviewThenBackGoesToTheMarkTab() {
		// Three ways out of the preview, one per pass: the cancel button, a tap on the photo, and
		// the back key.
		for (int way = 0; way < 3; way++) {
			shadowOf(bubble).clickMenuItem(R.id.menu_saveAs);
			if (way == 0) {
				bubble.findViewById(R.id.cancelPreview).performClick();
			} else if (way == 1) {
				tap(100, 100);
			} else {
				run.back();
			}
			assertEquals(View.GONE, bubble.findViewById(R.id.preview_save_buttons).getVisibility());
			assertEquals(View.VISIBLE, bubble.findViewById(R.id.undo_randombubbles_buttons).getVisibility());
		}
		// The tap in the second pass only closes the preview; it places no bubble.
		assertTrue(bubbles().isEmpty());
		// With no preview open, back leaves for the mark tab.
		run.back();
		assertEquals(PhotoBubblerActivity.TAB_TAG_MARK_CLOTHING, run.app.getTabHost().getCurrentTabTag());
	}

	@Test
	public void bubblesOutliveARestartAndColourAndModeARotation() {
		tap(100, 100);
		GroupableCircle placed = bubbles().get(0);
		// restart destroys the activity and builds a new AppRun, so the bubble tab must be fetched
		// again; its bubble comes back with the same x and radius.
		run = run.restart();
		bubble = run.tab(PhotoBubblerActivity.TAB_TAG_BUBBLE);
		assertEquals(1, bubbles().size());
		assertEquals(placed.x, bubbles().get(0).x);
		assertEquals(placed.radius, bubbles().get(0).radius, 0);

		// Sets the colour by a direct call, without the dialog.
		bubble.colorChanged(Color.GREEN);
		shadowOf(bubble).clickMenuItem(R.id.menu_saveAs);
		int toasts = ShadowToast.shownToastCount();
		// recreate stands in for a rotation: the new tab must keep the green overlay and the open
		// preview, and show no toast again.
		run.controller.recreate();
		AppRun.idle();
		bubble = (BubblePhotoActivity) run.controller.get().getLocalActivityManager().getActivity(PhotoBubblerActivity.TAB_TAG_BUBBLE);
		assertEquals(Color.GREEN, bubble.mBubbleView.getOverlayColour());
		assertEquals(View.VISIBLE, bubble.findViewById(R.id.preview_save_buttons).getVisibility());
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void newMarksDropTheBubblesFittedToTheOldOnes() {
		tap(100, 100);
		run.show(PhotoBubblerActivity.TAB_TAG_MARK_CLOTHING);
		MarkClothingActivity mark = run.tab(PhotoBubblerActivity.TAB_TAG_MARK_CLOTHING);
		// A second stroke changes the marks, so the bubble tab shows no bubbles when it comes
		// back.
		AppRun.stroke(mark.mPaintableView, 60, 20, 60, 230);
		run.show(PhotoBubblerActivity.TAB_TAG_BUBBLE);
		assertTrue(bubbles().isEmpty());
	}

	@Test
	public void helpShowsItsDialog() {
		// Help shows the bubble tab's help title and body.
		shadowOf(bubble).clickMenuItem(R.id.menu_helpBubble);
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(bubble.getString(R.string.help_title_bubble), shadowOf(help).getTitle());
		assertEquals(bubble.getString(R.string.help_body_bubble), shadowOf(help).getMessage());
	}
}

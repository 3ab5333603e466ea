/*
 * Tests the mark tab on a 1200x800 photo picked in the setup: red strokes on the
 * PaintablePhotoView, erasing and clearing, dragging and pinching in move mode, and the hints,
 * help and tab changes. Touches are given in view coordinates, but the painted layer is read in
 * photo pixels, so markAt maps each view point back through the inverse of the view's image matrix
 * first.
 */
package com.welrerix.photo_bubbler;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;

import com.welrerix.photo_bubbler.views.PaintablePhotoView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MarkClothingTest {
	@Rule public TemporaryFolder dir = new TemporaryFolder();

	private AppRun run;
	private MarkClothingActivity mark;
	private PaintablePhotoView view;

	@Before
	public void loadPhoto() throws Exception {
		run = new AppRun();
		run.pick(AppRun.photo(dir.getRoot(), "street.png", 1200, 800));
		mark = run.tab(PhotoBubblerActivity.TAB_TAG_MARK_CLOTHING);
		view = mark.mPaintableView;
	}

	/** The colour of the painted layer at the photo pixel under a view point. */
	private int markAt(float x, float y) {
		int[] pixel = photoPixel(x, y);
		return view.getPaintedBitmap().getPixel(pixel[0], pixel[1]);
	}

	private int[] photoPixel(float x, float y) {
		// The image matrix maps photo pixels to the view; its inverse turns a view point back.
		// Truncating to int picks the pixel that holds the point.
		Matrix toPhoto = new Matrix();
		view.getImageMatrix().invert(toPhoto);
		float[] point = {x, y};
		toPhoto.mapPoints(point);
		return new int[] {(int) point[0], (int) point[1]};
	}

	@Test
	public void redStrokeBecomesTheCollisionMapAndComesBackWithTheTab() {
		// A horizontal stroke at y=100 from x=100 to 180: its middle is marked, and a point 60 px
		// below it is not.
		AppRun.stroke(view, 100, 100, 140, 100, 180, 100);
		assertEquals(Color.RED, markAt(140, 100));
		assertEquals(0, markAt(140, 160));
		int[] pixel = photoPixel(140, 100);

		// Showing the bubble tab makes the painted layer the collision map, where the same pixel
		// reads red.
		run.show(PhotoBubblerActivity.TAB_TAG_BUBBLE);
		assertEquals(Color.RED, run.app.getImageController().loadCollisionMap().getPixel(pixel[0], pixel[1]));

		// After a restart the mark tab shows the same red pixel, so the marks outlast it.
		run = run.restart();
		run.show(PhotoBubblerActivity.TAB_TAG_MARK_CLOTHING);
		mark = run.tab(PhotoBubblerActivity.TAB_TAG_MARK_CLOTHING);
		assertEquals(Color.RED, mark.mPaintableView.getPaintedBitmap().getPixel(pixel[0], pixel[1]));
	}

	@Test
	public void eraseRemovesTheMarksItCrossesAndClearRemovesAll() {
		AppRun.stroke(view, 100, 60, 140, 60, 180, 60);
		AppRun.stroke(view, 100, 160, 140, 160, 180, 160);
		// In erase mode, a vertical stroke at x=140 crosses only the upper mark; 30 px to its left
		// and the lower mark stay red.
		shadowOf(mark).clickMenuItem(R.id.erase);
		AppRun.stroke(view, 140, 30, 140, 60, 140, 90);
		assertEquals(0, markAt(140, 60));
		assertEquals(Color.RED, markAt(110, 60));
		assertEquals(Color.RED, markAt(140, 160));

		shadowOf(mark).clickMenuItem(R.id.clearPaint);
		assertEquals(0, markAt(110, 60));
		assertEquals(0, markAt(140, 160));
	}

	@Test
	public void moveDragsAndPinchZoomsThePhotoAndNewMarksLandUnderTheFinger() {
		// In move mode a stroke moves the photo and paints nothing.
		shadowOf(mark).clickMenuItem(R.id.move);
		float[] before = new float[9], after = new float[9];
		view.getImageMatrix().getValues(before);
		AppRun.stroke(view, 100, 100, 150, 130);
		view.getImageMatrix().getValues(after);
		// A drag of (+50, +30) shifts the translation by the same amounts.
		assertEquals(before[Matrix.MTRANS_X] + 50, after[Matrix.MTRANS_X], 0.01);
		assertEquals(before[Matrix.MTRANS_Y] + 30, after[Matrix.MTRANS_Y], 0.01);
		assertEquals(0, markAt(150, 130));

		// Two fingers 40 px apart spread to 80: the photo doubles in size.
		AppRun.touch(view, MotionEvent.ACTION_DOWN, 140, 120);
		// The second finger's down carries pointer index 1 in the action's index bits.
		AppRun.touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140, 120, 180, 120);
		AppRun.touch(view, MotionEvent.ACTION_MOVE, 120, 120, 200, 120);
		// Lifting one finger ends the zoom, so the last up moves nothing.
		AppRun.touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 120, 120, 200, 120);
		AppRun.touch(view, MotionEvent.ACTION_UP, 120, 120);
		view.getImageMatrix().getValues(before);
		// Only the scale is compared: a spread from 40 to 80 px gives 80 / 40 = 2.
		assertEquals(2 * after[Matrix.MSCALE_X], before[Matrix.MSCALE_X], 0.001);

		// Back in draw mode, after the drag and zoom, a stroke still marks the photo pixels under
		// the finger.
		shadowOf(mark).clickMenuItem(R.id.draw);
		AppRun.stroke(view, 60, 200, 100, 200, 140, 200);
		assertEquals(Color.RED, markAt(100, 200));
	}

	@Test
	public void hintsHelpAndTheWayToTheOtherTabs() {
		// The menu hint toast appears when the tab first shows the photo; leaving and coming back
		// adds no toast.
		assertEquals(mark.getString(R.string.mark_clothing_menu_hint), ShadowToast.getTextOfLatestToast());
		int toasts = ShadowToast.shownToastCount();
		run.show(PhotoBubblerActivity.TAB_TAG_LOAD_PHOTO);
		run.show(PhotoBubblerActivity.TAB_TAG_MARK_CLOTHING);
		assertEquals(toasts, ShadowToast.shownToastCount());

		shadowOf(mark).clickMenuItem(R.id.helpMark);
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mark.getString(R.string.help_title_mark_clothing), shadowOf(help).getTitle());
		assertEquals(mark.getString(R.string.help_body_mark_clothing), shadowOf(help).getMessage());
		help.dismiss();

		// The bubble button switches to the bubble tab.
		mark.findViewById(R.id.bubblePhoto).performClick();
		assertEquals(PhotoBubblerActivity.TAB_TAG_BUBBLE, run.app.getTabHost().getCurrentTabTag());
		run.show(PhotoBubblerActivity.TAB_TAG_MARK_CLOTHING);
		// Back from the mark tab goes to the load tab.
		run.back();
		assertEquals(PhotoBubblerActivity.TAB_TAG_LOAD_PHOTO, run.app.getTabHost().getCurrentTabTag());
	}

}

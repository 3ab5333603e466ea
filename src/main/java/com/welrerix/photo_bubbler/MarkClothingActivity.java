/*
 * Shows the most recently loaded photo in a PaintablePhotoView, where the user paints, erases or
 * pans over it, with the mode chosen from the menu. On each resume the photo file is decoded again
 * only when the controller reports a new photo ID. The painted layer is saved to the controller on
 * pause if it changed, and on a configuration change it is handed directly to the next instance.
 * The first resume after creation restores that handed-over bitmap, or else the controller's
 * stored collision map. The paint mode and the hint flag survive through the saved instance state.
 */
package com.welrerix.photo_bubbler;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welrerix.photo_bubbler.utilities.BasicAlertBuilder;
import com.welrerix.photo_bubbler.utilities.ImageController;
import com.welrerix.photo_bubbler.views.PaintablePhotoView;

import java.io.File;
import java.io.FileNotFoundException;

public class MarkClothingActivity extends Activity {
	private static final String TAG = MarkClothingActivity.class.getSimpleName();
	private static final boolean DEBUG = false;

	public static final int PAINT_COLOUR = Color.RED;

	private static final String PAINT_MODE_KEY = "paint_mode";
	private static final String SHOW_HINT_KEY = "show_hint";

	/**
	 * Holds PaintablePhotoView.PAINT_MODE, ERASE_MODE or DISABLE_MODE. It is saved and restored
	 * under PAINT_MODE_KEY.
	 */
	int mPaintMode;

	PaintablePhotoView mPaintableView;
	private ImageController mImageController;
	private boolean mShowHint;
	/**
	 * Set only in onCreate and cleared by the first onResume, so the painted layer is restored
	 * once per instance and not on every tab switch.
	 */
	private boolean mActivityCreated;

	/**
	 * ID of the photo now on screen, compared with the controller's newest ID on each resume.
	 */
	private int mPhotoUid = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mark_clothing);

		PhotoBubblerActivity parentActivity = (PhotoBubblerActivity) this.getParent();
		mImageController = parentActivity.getImageController();

		final Button bubbleButton = (Button) findViewById(R.id.bubblePhoto);
		bubbleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(PhotoBubblerActivity.TAB_TAG_BUBBLE);
			}
		});

		mPaintableView = (PaintablePhotoView) findViewById(R.id.paintableView);

		mPaintableView.requestFocus();

		// A fresh start begins in paint mode with the hint pending. After a recreation the saved
		// values are used instead.
		if (savedInstanceState != null) {
			mPaintMode = savedInstanceState.getInt(PAINT_MODE_KEY);
			mShowHint = savedInstanceState.getBoolean(SHOW_HINT_KEY);
		} else {
			mPaintMode = PaintablePhotoView.PAINT_MODE;
			mShowHint = true;
		}

		mActivityCreated = true;
		init();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt(PAINT_MODE_KEY, mPaintMode);
		savedInstanceState.putBoolean(SHOW_HINT_KEY, mShowHint);

		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Only a changed layer is handed over. Otherwise the next instance falls back to the
		// controller's stored map in onResume.
		if (mPaintableView.hasChanged()) {
			Bitmap paintedBitmap = mPaintableView.getPaintedBitmap();
			if (paintedBitmap != null) {
				return paintedBitmap;
			}
		}
		return super.onRetainNonConfigurationInstance();
	}

	private void init() {
		mPaintableView.setBrushColour(PAINT_COLOUR);
		setMarkMode(mPaintMode);
	}

	private void switchTab(String tabKey) {
		PhotoBubblerActivity parentActivity = (PhotoBubblerActivity) this.getParent();
		parentActivity.switchTab(tabKey);
	}

	@Override
	public void onBackPressed() {
		switchTab(PhotoBubblerActivity.TAB_TAG_LOAD_PHOTO);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mShowHint) {
			// The flag is cleared once the toast shows and is kept in the instance state, so
			// rotating the screen does not repeat the hint.
			Toast.makeText(this, R.string.mark_clothing_menu_hint, Toast.LENGTH_LONG).show();
			mShowHint = false;
		}

		mPaintableView.resetChangeListener();

		// Load file only if it is a new photo selected
		int newestPhotoId = mImageController.getMostRecentPhotoId();
		if (newestPhotoId != mPhotoUid) {
			mPhotoUid = newestPhotoId;
			File photoFile = mImageController.getMostRecentPhotoFile();
			if (photoFile != null) {
				boolean photoLoaded = false;

				try {
					Bitmap photo = mImageController.loadPhoto(photoFile);
					if (photo != null) {
						photoLoaded = true;

						// The old painted layer is cleared before the new photo is set, so marks
						// from a previous photo do not carry over. On a fresh instance this runs
						// before the restore block below, so a restored map is not wiped.
						mPaintableView.clear();
						mPaintableView.setPhotoBitmap(photo);
					}
				} catch (FileNotFoundException e) {
				}

				// The hint shows when the file is missing or decodes to null. If there is no photo
				// file at all, the hint's visibility is left as it was.
				setNoPhotoHintVisibility(!photoLoaded);
			}
		}

		if (mActivityCreated) {
			mActivityCreated = false;

			// Whatever was retained is the painted bitmap returned by
			// onRetainNonConfigurationInstance above, or null if nothing changed.
			Bitmap collisionMap = (Bitmap) getLastNonConfigurationInstance();
			if (collisionMap == null) {
				collisionMap = mImageController.loadCollisionMap();
			}

			if (collisionMap != null) {
				mPaintableView.setPaintedBitmap(collisionMap, false);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// The map is saved only when a photo is loaded and the layer changed, so an untouched view
		// never overwrites the stored map.
		if (mPaintableView.isPhotoLoaded() && mPaintableView.hasChanged()) {
			Bitmap paintedBitmap = mPaintableView.getPaintedBitmap();
			if (paintedBitmap != null) {
				mImageController.saveCollisionMap(paintedBitmap);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mark_menu, menu);
		return true;
	}

	/**
	 * Draw, erase or move. Any other value is ignored and the current mode stays.
	 */
	private void setMarkMode(int mode) {
		switch (mode) {
			case PaintablePhotoView.PAINT_MODE:
			case PaintablePhotoView.ERASE_MODE:
			case PaintablePhotoView.DISABLE_MODE:
				mPaintMode = mode;
				mPaintableView.setMode(mPaintMode);
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = true;
		switch (item.getItemId()) {
			// The draw, erase and move items all go through setMarkMode, which records the mode
			// and applies it to the view.
			case R.id.draw:
				setMarkMode(PaintablePhotoView.PAINT_MODE);
				break;
			case R.id.erase:
				setMarkMode(PaintablePhotoView.ERASE_MODE);
				break;
			case R.id.move:
				setMarkMode(PaintablePhotoView.DISABLE_MODE);
				break;
			case R.id.clearPaint:
				mPaintableView.clear();
				break;
			case R.id.helpMark:
				BasicAlertBuilder.createBasicAlert(this, R.string.help_title_mark_clothing, R.string.help_body_mark_clothing).show();
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	public void setNoPhotoHintVisibility(boolean visibility) {
		TextView loadHint = (TextView) findViewById(R.id.markPhotoHint);
		// GONE also frees the hint's space in the layout.
		loadHint.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}
}

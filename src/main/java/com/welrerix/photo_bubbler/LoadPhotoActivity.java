/*
 * Lets the user pick an image through a system chooser and turns the returned content URI into a
 * file path. It then loads the file on a background task through the ImageController owned by the
 * parent tab activity, with a progress dialog shown while it runs. A successful load switches to
 * the mark-clothing tab, and a failed one shows an error toast. The task outlives configuration
 * changes: onRetainNonConfigurationInstance detaches it from the old instance, and onCreate
 * reattaches it and shows the dialog again.
 */
package com.welrerix.photo_bubbler;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.welrerix.photo_bubbler.utilities.BasicAlertBuilder;
import com.welrerix.photo_bubbler.utilities.ImageController;
import com.welrerix.photo_bubbler.utilities.afilechooser.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class LoadPhotoActivity extends Activity {
	private static final String TAG = LoadPhotoActivity.class.getSimpleName();
	/**
	 * Request code that lets onActivityResult recognise the chooser's reply.
	 */
	private static final int GALLERY_INTENT_CALLED = 1;
	private static final boolean DEBUG = false;

	private LoadPhotoTask task = null;

	private ImageController mImageController;
	private ProgressDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.load_photo);

		// This activity runs as tab content, so getParent is the tab host; taking the controller
		// from it means every tab works on the same loaded photo.
		PhotoBubblerActivity parentActivity = (PhotoBubblerActivity) this.getParent();
		mImageController = parentActivity.getImageController();

		mLoadingDialog = new ProgressDialog(this);
		mLoadingDialog.setMessage(getString(R.string.load_photo_image_loading_message));

		Button startButton = (Button) findViewById(R.id.startBubbling);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				galleryImageSelection();
			}
		});

		// A task handed over from the previous instance is picked up here, so its result reaches
		// this instance instead of being lost.
		task = (LoadPhotoTask) getLastNonConfigurationInstance();
		if (task != null) {
			showProgressDialog();
			task.attach(this);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		Object task;
		if (this.task != null) {
			// Detaching stops a task that finishes during the change from calling into the
			// destroyed instance.
			this.task.detach();
			task = this.task;
		} else {
			task = super.onRetainNonConfigurationInstance();
		}

		return task;
	}

	public void switchTabInActivity(String tagTabToSwitchTo) {
		PhotoBubblerActivity parentActivity = (PhotoBubblerActivity) this.getParent();
		parentActivity.switchTab(tagTabToSwitchTo);
	}

	public void galleryImageSelection() {
		Intent target = FileUtils.createGetContentIntent("image/*");
		Intent intent = Intent.createChooser(target, getString(R.string.load_photo_image_selection_title));
		try {
			startActivityForResult(intent, GALLERY_INTENT_CALLED);
		} catch (ActivityNotFoundException e) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case GALLERY_INTENT_CALLED:
				// A cancelled chooser or an empty result leaves the screen unchanged.
				if (resultCode != RESULT_OK || data == null || data.getData() == null) break;

				Uri uri = data.getData();
				Log.i(TAG, "Uri = " + uri.toString());
				try {
					// Any exception while resolving the path or creating the File shows the load
					// error. Failures inside the background load are reported later through
					// onTaskCompleted.
					String path = FileUtils.getPath(this, uri);

					// Get the file instance
					File photo = new File(path);
					loadPhoto(photo);
				} catch (Exception e) {
					Toast.makeText(this, getResources().getString(R.string.load_photo_error), Toast.LENGTH_SHORT).show();
					Log.e(TAG, "File select error", e);
				}
				break;
			default:
				break;
		}
	}

	public void loadPhoto(File photo) {
		mLoadingDialog.show();
		// The field always points to the latest task, and that task is the one handed over on a
		// configuration change.
		task = new LoadPhotoTask(this, mImageController);
		task.execute(photo);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// The dialog is dismissed on pause so it is not left attached to an activity that is going
		// away. onCreate shows it again if a task is still running.
		closeProgressDialog();
	}

	/**
	 * Runs on the UI thread from onPostExecute. Clearing task stops a finished task from being
	 * retained. A photo that could not be loaded shows the load error and stays on this tab.
	 */
	public void onTaskCompleted(boolean loaded) {
		task = null;
		closeProgressDialog();
		if (loaded) {
			switchTabInActivity(PhotoBubblerActivity.TAB_TAG_MARK_CLOTHING);
		} else {
			Toast.makeText(this, getResources().getString(R.string.load_photo_error), Toast.LENGTH_SHORT).show();
		}
	}

	public void showProgressDialog() {
		mLoadingDialog.show();
	}

	public void closeProgressDialog() {
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.load_photo_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			case R.id.aboutApp:
				BasicAlertBuilder.createBasicAlert(this, R.string.load_photo_about_title, R.string.load_photo_about_body).show();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	public String getPath(Uri uri) {
		return FileUtils.getPath(this, uri);
	}

	/**
	 * The class is static, so it holds no hidden reference to the activity. Its only link is the
	 * activity field, which detach and attach swap.
	 */
	static class LoadPhotoTask extends AsyncTask<File, Void, Boolean> {
		private LoadPhotoActivity activity;
		private ImageController mController;

		public LoadPhotoTask(LoadPhotoActivity activity, ImageController controller) {
			this.activity = activity;
			this.mController = controller;
		}

		@Override
		protected void onPreExecute() {
			activity.showProgressDialog();
		}

		@Override
		protected Boolean doInBackground(File... imageArr) {
			// Only the first file passed to execute is loaded.
			File imageFile = imageArr[0];
			try {
				mController.loadPhoto(imageFile);
			} catch (FileNotFoundException e) {
				// Only FileNotFoundException is turned into a false result.
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean loaded) {
			// The activity is null between detach and attach, and a result that arrives in that
			// gap is not delivered.
			if (activity != null) activity.onTaskCompleted(loaded);
		}

		void detach() {
			activity = null;
		}

		void attach(LoadPhotoActivity activity) {
			this.activity = activity;
		}
	}
}

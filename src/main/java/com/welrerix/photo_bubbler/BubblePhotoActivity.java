package com.welrerix.photo_bubbler;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrerix.photo_bubbler.utilities.BasicAlertBuilder;
import com.welrerix.photo_bubbler.utilities.BitmapHandler;
import com.welrerix.photo_bubbler.utilities.CollisionDetector;
import com.welrerix.photo_bubbler.utilities.ExternalSerializer;
import com.welrerix.photo_bubbler.utilities.ImageController;
import com.welrerix.photo_bubbler.views.GestureBubbleView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Tab child activity that lets the user place bubbles over the latest photo. Bubbles outlive stops
 * through a cache file; colour, mode and hint flags go through the saved-instance bundle.
 */
public class BubblePhotoActivity extends Activity implements
	GestureDetector.OnGestureListener, ColorPickerDialog.OnColorChangedListener {
	private static final String TAG = BubblePhotoActivity.class.getSimpleName();
	private static final boolean DEBUG = false;
	
	public static final String BUBBLE_COLLECTION_CACHE_NAME = "bubbles.ser";
	public static final int MODE_BUBBLE  = 0;
	public static final int MODE_PREVIEW = 1;
	
	//Bubble radius limits
	private static final int MAX_CIRCLE_RADIUS = 75;
	private static final int MIN_CIRCLE_RADIUS = 5;
	
	//Local copy of the photo and path (loaded through the parent activity's ImageController)
	private ImageController mImageController;
	private File mPhotoFile;
	private Bitmap mPhoto;
	private Bitmap mCollisionMap;
	//Used for checking whether things have been updated during a call to onResume()
	private int mPhotoUid = -1;
	private int mCollisionMapUid = -1;
	
	//The group of shapes the user created
	private CircleCollection mBubbleCollection;
	
	//The current overlay colour. Initial value is opaque light blue
	private static final int DEFAULT_OVERLAY_COLOUR = 0xFF66CCFF;
	private int mOverlayColour;
	
	//Views
	GestureBubbleView mBubbleView;
	private LinearLayout mPreviewModeButtons;
	private RelativeLayout mBubbleModeButtons;
	
	//Prompt the user with hints on first load
	private boolean mShowFirstHint;
	private boolean mShowSecondHint;
	
	//The current display mode (bubble or preview)
	private int mDisplayMode;

	//Current state that tells whether a bubble is currently being placed
	private boolean mPlacingBubble = false;
	
	//Feedback for user during longer tasks
	private ProgressDialog mProgressDialog;
	
	private File mSerializedBubbles;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bubble_photo);
        
        // The parent must be a PhotoBubblerActivity, since the image controller and tab switching
        // both come from it.
        PhotoBubblerActivity parentActivity = ((PhotoBubblerActivity)getParent());
        mImageController = parentActivity.getImageController();
        
        mBubbleView = (GestureBubbleView)findViewById(R.id.bubbleView);
        mBubbleView.setOnGestureListener(this);
        
        Button autoBubble = (Button)findViewById(R.id.addBubbles);
        autoBubble.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSecondHint();
				autoBubblePhoto(false);
			}
		});
        
        Button undoBubble = (Button)findViewById(R.id.undoBubble);
        undoBubble.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mBubbleCollection.removeLastGroup();
				mBubbleView.invalidate();
			}
		});
        
        
        Button cancelPreview = (Button)findViewById(R.id.cancelPreview);
        cancelPreview.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				setDisplayMode(MODE_BUBBLE);
			}
		});
        
        Button savePhoto = (Button)findViewById(R.id.savePhoto);
        savePhoto.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				saveImage(mPhotoFile);
				
			}
		});
        
        mPreviewModeButtons = (LinearLayout)findViewById(R.id.preview_save_buttons);
        mBubbleModeButtons = (RelativeLayout)findViewById(R.id.undo_randombubbles_buttons);
        
        mProgressDialog = new ProgressDialog(this);
        
        // This must be set before readInstanceState, which reloads bubbles from this file.
        mSerializedBubbles = new File(getCacheDir(), BUBBLE_COLLECTION_CACHE_NAME);
        
        mBubbleCollection = new CircleCollection();
        
        // Defaults are applied only when there is no bundle; cached bubbles are restored either
        // way.
        if(!readInstanceState(savedInstanceState)) {
        	setInitialState();
        }
    	
    	// This runs after the state fields are set, so the restored colour and mode reach the
    	// view.
    	init();
    }

	/**
	 * Any other mode value is ignored and leaves the current mode and buttons unchanged.
	 */
	public void setDisplayMode(int mode) {
		switch(mode) {
		case MODE_BUBBLE:
			mDisplayMode = mode;
			mBubbleModeButtons.setVisibility(View.VISIBLE);
			mPreviewModeButtons.setVisibility(View.GONE);
			setPreviewMode(false);
			break;
		case MODE_PREVIEW:
			mDisplayMode = mode;
			mBubbleModeButtons.setVisibility(View.GONE);
			mPreviewModeButtons.setVisibility(View.VISIBLE);
			setPreviewMode(true);
			break;
		}
	}
	
	public void autoBubblePhoto() {
		autoBubblePhoto(true);
	}
	
    public void autoBubblePhoto(boolean clearBubbles) {
    	// mPlacingBubble allows only one placement task at a time. The task's onPostExecute clears
    	// it again.
    	if(mPhoto != null && !mPlacingBubble) {
    		mPlacingBubble = true;
    		//When clearing, existing bubbles are not taken into account when placing new ones
    		if(clearBubbles) {
    			mBubbleCollection.clear();
    			new AutoBubbler().execute(mCollisionMap);
    		} else {
    			new AutoBubbler(mBubbleCollection).execute(mCollisionMap);
    		}
    	}
	}
    
    public void onStop() {
    	super.onStop();
    	closeProgressDialog();
    	// The old file is deleted first so an emptied collection is not reloaded from a stale
    	// cache.
    	if(mSerializedBubbles.exists()) {
    		mSerializedBubbles.delete();
    	}
    	if(!mBubbleCollection.isEmpty()) {
    		ExternalSerializer.serializeObjectToFile(mSerializedBubbles, mBubbleCollection);
    	}
    }
	
	public void setInitialState() {
		mOverlayColour = DEFAULT_OVERLAY_COLOUR;
		mDisplayMode = MODE_BUBBLE;//Set the initial state to bubble mode
		mShowFirstHint = true;//Only show the tip the first time it is loaded
		mShowSecondHint = true;//Only show the tip the first time it is loaded
	}
	
	/**
	 * Restores bubbles from the cache file even when the bundle is null. A missing file leaves the
	 * collection as it is. Returns true only when a bundle was read.
	 */
	public boolean readInstanceState(Bundle savedInstanceState) {
		boolean restoredInstance = false;
		if(mSerializedBubbles.exists()) {
			try {
				Object bubbleCollection = ExternalSerializer.readSerializedObject(mSerializedBubbles);
				if(bubbleCollection != null) {
					mBubbleCollection.clear();
					mBubbleCollection.addAll((CircleCollection)bubbleCollection);
					mBubbleView.invalidate();
				}
			} catch (FileNotFoundException e) { }
		}
		if(savedInstanceState != null) {
			mOverlayColour = savedInstanceState.getInt("OverlayColour");
			mDisplayMode   = savedInstanceState.getInt("DisplayMode");
			mShowFirstHint = savedInstanceState.getBoolean("FirstHint");
			mShowSecondHint= savedInstanceState.getBoolean("SecondHint");
			restoredInstance = true;
		}
		return restoredInstance;
	}
	
	/**
	 * These keys must match the ones read in readInstanceState.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt("OverlayColour", mOverlayColour);
		savedInstanceState.putInt("DisplayMode", mDisplayMode);
		savedInstanceState.putBoolean("FirstHint", mShowFirstHint);
		savedInstanceState.putBoolean("SecondHint", mShowSecondHint);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		boolean photoBeingLoaded = false;
		
		//If a new photo is taken or loaded
		int newPhotoId = mImageController.getMostRecentPhotoId();
		if(newPhotoId != mPhotoUid) {//Note: this will always be true when opening for first time
			// Bubbles cut for the photo that was shown do not belong on a new one. On the first
			// open they were restored from the cache, which a new photo clears.
			if(mPhotoUid != -1) {
				mBubbleCollection.clear();
			}
			mPhotoUid = newPhotoId;
			mBubbleView.setCollisionMap(null);//Prevent checking a new photo against an old bubble map
			mCollisionMapUid = -1;//Reset in case we have a new photo without a collision map
			mPhotoFile = mImageController.getMostRecentPhotoFile();
			if(mPhotoFile != null) {
				boolean photoLoaded = false;
				try {
					mPhoto = mImageController.loadPhoto(mPhotoFile); 
					if(mPhoto != null) {
						photoLoaded = true;
						photoBeingLoaded = true;
						mBubbleView.setPhotoBitmap(mPhoto);
					}
				} catch (FileNotFoundException e) {	}
				// The no-photo hint is also shown when loading throws or returns null.
				setNoPhotoHintVisibility(!photoLoaded);
			}
		}
		
		// This is checked after the photo, so a new photo's map replaces the one cleared above.
		int newCollisionMapId = mImageController.getMostRecentCollisionMapId();
		if(newCollisionMapId != mCollisionMapUid) {
			mCollisionMapUid = newCollisionMapId;
			mCollisionMap = mImageController.loadCollisionMap();
			
			if(mCollisionMap != null) {
				mBubbleView.setCollisionMap(mCollisionMap);
				//Will only be true if a collision map is being reloaded and not a new photo
				if(!photoBeingLoaded) {
					// Bubbles fitted against the previous map are dropped when only the map
					// changed.
					mBubbleCollection.clear();
					setDisplayMode(MODE_BUBBLE);
				}
			}
		}	
	}
	
    private void init() {
    	mBubbleView.setBubbleCollection(mBubbleCollection);
    	mBubbleView.setOverlayColour(mOverlayColour);
    	setDisplayMode(mDisplayMode);
    	
    	//Show the first step on load
    	if(mShowFirstHint) {
    		Toast.makeText(this, R.string.bubble_photo_step_one_tip, Toast.LENGTH_SHORT).show();
    		mShowFirstHint = false;
    	}
    }
    
    public void setPreviewMode(boolean isPreview) {
    	mBubbleView.setOverlayTransparency(!isPreview);
    	mBubbleView.invalidate();
    }

    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.bubble_menu, menu);
		return true;
	}
	
	//Overridden to disable the save-as menu item while in preview mode
    @Override public boolean onPrepareOptionsMenu(Menu menu) {
		// bubble_menu must contain menu_saveAs or this throws.
		MenuItem item = menu.findItem(R.id.menu_saveAs);
		item.setEnabled(mDisplayMode != MODE_PREVIEW);
    	return true;
    }  
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean menuItemSelected = true;
		switch(item.getItemId()) {
		case R.id.menu_saveAs:
			setDisplayMode(MODE_PREVIEW);
			break;
		case R.id.menu_clearBubbles:
			mBubbleCollection.clear();
			mBubbleView.invalidate();
			break;
		case R.id.menu_overlayColor:
			new ColorPickerDialog(this, this, mBubbleView.getOverlayColour()).show();
			break;
		case R.id.menu_helpBubble:
			BasicAlertBuilder.createBasicAlert(this, R.string.help_title_bubble,
					R.string.help_body_bubble).show();
			break;
		default:
			menuItemSelected = super.onOptionsItemSelected(item);
			break;
		}
		return menuItemSelected;
	}

	
    /***** GestureDetector *****/
	public boolean onDown(MotionEvent e) { return false; }
	public void onShowPress(MotionEvent e) { }
	public void onLongPress(MotionEvent e) { }
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	    
	private void showSecondHint() {
		if(mShowSecondHint) {
			Toast.makeText(this, R.string.bubble_photo_step_two_tip, Toast.LENGTH_SHORT).show();
			mShowSecondHint = false;
		}
	}
	    
	public boolean onSingleTapUp(MotionEvent e) {
		//Change to bubbling state if the user taps the screen
		showSecondHint();
		if(mDisplayMode == MODE_PREVIEW) {
			setDisplayMode(MODE_BUBBLE);//Return to bubble mode
		} else if(!mPlacingBubble) {
			// Maps the tap from view coordinates into the photo space that the bubbles and
			// collision map use.
			Matrix matrix = mBubbleView.getEnlargeMatrix();
			float[] tapPoint = {e.getX(), e.getY()};
			matrix.mapPoints(tapPoint);
			
			// Placement starts at the largest radius and is shrunk by BubbleFitter until it fits.
			GroupableCircle circle = new GroupableCircle((int)tapPoint[0], (int)tapPoint[1], MAX_CIRCLE_RADIUS);
			new BubbleFitter(mCollisionMap, mBubbleCollection).execute(circle);
			// Setting the flag after execute is enough. onPostExecute runs on this same UI thread
			// only after this method returns.
			mPlacingBubble = true;
		}
		return true;
	}

	/**
	 * The colour is also kept in a field so onSaveInstanceState can store it.
	 */
	public void colorChanged(int color) {
		mOverlayColour = color;
		mBubbleView.setOverlayColour(color);
	}
	
	public void saveImage(File photoFile) {
		if(mBubbleView.hasPhoto()) {
			new SavePhoto(mBubbleView.getBitmap()).execute(photoFile);
		}
	}
	    
	    /**
	     * Used to set the hint tool tip just under the title when no photo is being displayed
	     * @param show
	     */
	    public void setNoPhotoHintVisibility(boolean show) {
	    	TextView loadHint = (TextView)findViewById(R.id.bubblePhotoHint);
	    	loadHint.setVisibility(show ? View.VISIBLE : View.GONE);
	    }
	    
	    public void showProgressDialog(String message) {
	    	mProgressDialog.setMessage(message);
	    	mProgressDialog.show();
	    }
	    
	    public void closeProgressDialog() {
			if(mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
	    }
	    
	    private void displaySaveStatus(boolean success) {
	    	if(success) {//Need to provide notice that the photo has been saved
	    		BasicAlertBuilder.createBasicAlert(this, R.string.bubble_saved_dialog_title,
	    			R.string.bubble_saved_dialog_body).show();
	    	} else {
	    		Toast.makeText(this, getString(R.string.save_bubble_failed), Toast.LENGTH_LONG).show();
	    	}
	    }
	    
	    /***** Inner Classes *****/
	    private class SavePhoto extends AsyncTask<File, Void, File> {
	    	private final Bitmap mBubbledPhoto; 
	    	/**
	    	 * Strips only an extension that has a non-leading dot and at least one character after
	    	 * it. "a.jpg" becomes "a", while ".jpg" and "a." stay unchanged.
	    	 */
	    	private String removeFileExtension(String name) {
	    		String nameWithoutExt = name;
	        	int pos = name.lastIndexOf('.');
	        	if(pos > 0 && pos <= name.length() - 2) {
	        		nameWithoutExt = name.substring(0, pos);
	        	}
	        	return nameWithoutExt;
	    	}
	    	
	    	private SavePhoto(Bitmap bitmap) {
	    		mBubbledPhoto = bitmap;
	    	}
	    	
			protected void onPreExecute() {
				showProgressDialog(getString(R.string.save_bubble_progress));
			}
			
			@Override
			protected File doInBackground(File... files) {
				File photoFile = files[0];
	        	File saveFile = null;
	        	String path = photoFile.getParent();
	        	String name = removeFileExtension(photoFile.getName());
	    		int totalAttempts = 0;
	    		//Add "_n" as a suffix where n is an increasing number
	        	do {
	        		totalAttempts++;
	        		saveFile = new File(path, name + "_" + totalAttempts + ".png");
	        	} while(saveFile.exists());
				// Cancellation is checked once, after the name is chosen; a cancelled save returns
				// null.
				if(isCancelled()) {
					saveFile = null;
				} else if(!BitmapHandler.savePngImage(saveFile, mBubbledPhoto)) {
					// A write that failed part way leaves a file that would read as saved.
					saveFile.delete();
				}
				return saveFile;
			}
			
			@Override
			protected void onPostExecute(File photo) {
				closeProgressDialog();
				// The rendered bitmap belongs to this task and cannot be used after this.
				mBubbledPhoto.recycle();
				if(photo.exists()) {
					displaySaveStatus(true);
					// The media scanner is asked to index the new file.
					MediaScannerConnection.scanFile(BubblePhotoActivity.this, new String[] {photo.getPath()}, null, null);
				} else {//Saving Failed
					displaySaveStatus(false);
				}
			}
	    }
	    
	    //Shrinks the tapped bubble until it fits between existing bubbles and the collision map
	    private class BubbleFitter extends AsyncTask<GroupableCircle, Void, GroupableCircle> {
	    	/**
	    	 * The map may be null. Then only overlap with other bubbles is checked.
	    	 */
	    	private final Bitmap mCollisionMap;
	    	private final CircleCollection mCircleCollection;
	    	// Copied on the UI thread, so undo or clear cannot shrink it while the fit runs.
	    	private final ArrayList<GroupableCircle> mBubbles;
	    	
	    	private BubbleFitter(Bitmap collMap, CircleCollection circleCollection) {
	    		mCollisionMap = collMap;
	    		mCircleCollection = circleCollection;
	    		mBubbles = new ArrayList<GroupableCircle>(circleCollection);
	    	}

			@Override
			protected GroupableCircle doInBackground(GroupableCircle... circles) {
				// The size is read once, from the copy taken when the bubble was tapped.
				final int totalBubbles = mBubbles.size();
				Circle currentBubble;
				GroupableCircle bubbleToFit = circles[0];
				
				boolean fitCheckFailure = true; 
				// Each failed check shrinks the radius by 2. From 75 it tries 75, 73, ... 5, and
				// at 3 it gives up and returns null.
				while(fitCheckFailure && !isCancelled()) {
					fitCheckFailure = false;
					for(int index = 0; index < totalBubbles; index++) {
						currentBubble = mBubbles.get(index);
						if(bubbleToFit.isTouching(currentBubble)) {
							fitCheckFailure = true;
							break;
						}
					}
					if(!fitCheckFailure && mCollisionMap != null) {
						fitCheckFailure = CollisionDetector.circleIntersectCollisionMap(mCollisionMap, bubbleToFit);
					}
					if(fitCheckFailure) {
						bubbleToFit.radius -= 2;
						if(bubbleToFit.radius < MIN_CIRCLE_RADIUS) {
							break;
						}
					}					
				}
				if(fitCheckFailure) {
					bubbleToFit = null;
				}
				return bubbleToFit;
			}
			
			@Override
			protected void onPostExecute(GroupableCircle result) {
				// Cleared whether or not a bubble fitted, so later taps are accepted again.
				mPlacingBubble = false;
				if(result != null) {
					mCircleCollection.add(result);
				}
				mBubbleView.invalidate();
			}
	    }
	    
	    private class AutoBubbler extends AsyncTask<Bitmap, Void, ArrayList<GroupableCircle>> {
			/**
			 * TOTAL_BUBBLES caps the outer loop, and TOTAL_ATTEMPTS_PER_BUBBLE caps random
			 * positions per bubble.
			 */
			private static final int TOTAL_BUBBLES = 120;
			private static final int TOTAL_ATTEMPTS_PER_BUBBLE = 50;
			private final Random mRandom;
			private final ArrayList<GroupableCircle> mBubbles;
			private final ArrayList<GroupableCircle> mNewBubbles;
			private int mPhotoWidth;
			private int mPhotoHeight;
			
	    	public AutoBubbler() {
			    mRandom = new Random();
			    mBubbles = new ArrayList<GroupableCircle>();
			    mNewBubbles = new ArrayList<GroupableCircle>();
	    	} 
	    	
	    	/**
	    	 * Existing bubbles are copied into a separate list and only used as obstacles. Only
	    	 * new ones are returned.
	    	 */
	    	public AutoBubbler(ArrayList<GroupableCircle> existingBubbles) {
				mRandom = new Random();
			    mBubbles = new ArrayList<GroupableCircle>();
	    		mBubbles.addAll(existingBubbles);
			    mNewBubbles = new ArrayList<GroupableCircle>();
	    	}
	    	
			protected void onPreExecute() {
				showProgressDialog(getString(R.string.auto_bubbling_progress));
				// Dimensions are read on the UI thread. Positions are then drawn uniformly within
				// the photo's pixel bounds.
				mPhotoWidth = mPhoto.getWidth();
				mPhotoHeight = mPhoto.getHeight();
			}
	    	@Override
			protected ArrayList<GroupableCircle> doInBackground(Bitmap... photoCollisionMap) {
	    		Bitmap collisionMap = photoCollisionMap[0];
	    		boolean fitCheckFailure = false;
				GroupableCircle currentBubble = null;
				int totalAttempts;
			    
			    //The maximum number of figures to try and place
			    for(int i=0; i<TOTAL_BUBBLES; i++) {
			    	if(isCancelled()) {
			    		break;
			    	}
			    	//Get an available location to place the image here
			    	if(currentBubble == null) {
			    		currentBubble = new GroupableCircle();
			    	}
			    	// A bubble that finds no spot within the attempts is skipped, and its object
			    	// is reused for the next one.
			    	for(totalAttempts = 0; totalAttempts < TOTAL_ATTEMPTS_PER_BUBBLE; totalAttempts++) {
			    		if(isCancelled()) {
			    			break;
			    		}
			    		currentBubble.x = mRandom.nextInt(mPhotoWidth);
			    		currentBubble.y = mRandom.nextInt(mPhotoHeight);
			    		
			    		//If its before the 20th bubble, try to fill in the layout first with the largest bubble
			    		//available. After that, use random sizes.
			    		if(i < 20) {
			    			currentBubble.radius = MAX_CIRCLE_RADIUS;
			    		} else {
			    			// nextInt(70) + 5 gives radii from 5 to 74.
			    			currentBubble.radius = mRandom.nextInt(MAX_CIRCLE_RADIUS - MIN_CIRCLE_RADIUS) + MIN_CIRCLE_RADIUS;
			    		}
	
						for(Circle bubble : mBubbles) {
							if(currentBubble.isTouching(bubble)) {
								fitCheckFailure = true;
								break;
							}
						}
						if(!fitCheckFailure) {
							if(collisionMap != null) {
								fitCheckFailure = CollisionDetector.circleIntersectCollisionMap(collisionMap, currentBubble);
							}
						}
						if(fitCheckFailure) {
							// Reset so the next attempt starts without the previous result.
							fitCheckFailure = false;
						} else {
							mBubbles.add(currentBubble);
							mNewBubbles.add(currentBubble);
							// Nulling forces a new object, so the placed circle is not moved by
							// later attempts.
							currentBubble = null;
							break;
						}
			    	}
			    }
				return mNewBubbles;
			}
			
			@Override
			protected void onPostExecute(ArrayList<GroupableCircle> newBubbles) {
				mPlacingBubble = false;
				closeProgressDialog();
				// All new bubbles share one group id, so one undo removes the whole batch.
				mBubbleCollection.addAsGroup(newBubbles);
				mBubbleView.invalidate();
			}
		}
	    
	    @Override
	    public void onBackPressed() {
	    	// Back in preview returns to bubble mode instead of leaving the tab.
	    	if(mDisplayMode == MODE_PREVIEW) {
	    		setDisplayMode(MODE_BUBBLE);
	    	} else {
	    		((PhotoBubblerActivity)getParent()).switchTab(PhotoBubblerActivity.TAB_TAG_MARK_CLOTHING);
	    	}
	    }
	    
	    public void gotoLoadPhotoTab() {
	    	((PhotoBubblerActivity)getParent()).switchTab(PhotoBubblerActivity.TAB_TAG_LOAD_PHOTO);
	    }
}

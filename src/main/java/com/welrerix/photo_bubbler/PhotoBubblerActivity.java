/*
 * Hosts three steps as tabs (load photo, mark clothing, bubble), each running its own child
 * activity. It also owns the ImageController that the tabs fetch through getImageController. The
 * controller is retained across configuration changes and pointed at the new context. The selected
 * tab is written to the default SharedPreferences on pause and read back on create, falling back
 * to the load tab. onCreate also requests an ad for the banner view.
 */
package com.welrerix.photo_bubbler;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.welrerix.photo_bubbler.utilities.ImageController;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class PhotoBubblerActivity extends TabActivity {
	private static final String TAG = PhotoBubblerActivity.class.getSimpleName();
	private static final boolean DEBUG = false;

	private ImageController mImageController;
	private TabHost mTabHost;
	private String mCurrentTabTag;

	private static final String TAB_TAG_KEY = "TAB_TAG";

	/**
	 * Tab tags that the child activities pass to switchTab.
	 */
	public static final String TAB_TAG_LOAD_PHOTO = "load";
	public static final String TAB_TAG_MARK_CLOTHING = "mark";
	public static final String TAB_TAG_BUBBLE = "bubble";

	private static final String TAB_TAG_DEFAULT = TAB_TAG_LOAD_PHOTO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Object retained = getLastNonConfigurationInstance();
		if (retained != null) {
			mImageController = (ImageController) retained;
			// The retained controller still refers to the destroyed instance, so it is given this
			// one.
			mImageController.setContext(this);
		} else {
			mImageController = new ImageController(this);
		}

		mTabHost = getTabHost();  // The activity TabHost

		Intent intent;
		TabHost.TabSpec spec; // Reusable TabSpec for each tab

		intent = new Intent().setClass(this, LoadPhotoActivity.class);
		spec = mTabHost.newTabSpec(TAB_TAG_LOAD_PHOTO)
				.setIndicator(createTabView(this, R.string.load_image_tab, R.drawable.ic_tab_step_1)).setContent(intent);
		mTabHost.addTab(spec);

		intent = new Intent().setClass(this, MarkClothingActivity.class);
		spec = mTabHost.newTabSpec(TAB_TAG_MARK_CLOTHING)
				.setIndicator(createTabView(this, R.string.mark_clothing_tab, R.drawable.ic_tab_step_2)).setContent(intent);
		mTabHost.addTab(spec);

		intent = new Intent().setClass(this, BubblePhotoActivity.class);
		spec = mTabHost.newTabSpec(TAB_TAG_BUBBLE)
				.setIndicator(createTabView(this, R.string.bubble_image_tab, R.drawable.ic_tab_step_3)).setContent(intent);
		mTabHost.addTab(spec);

		// If no tab was stored, readInstanceState has already set the default, and setInitialState
		// sets the same value.
		if (!readInstanceState(this)) {
			setInitialState();
		}

		init();
	}

	public void init() {
		// This runs after all tabs are added, because selecting by tag needs the tab to exist.
		mTabHost.setCurrentTabByTag(mCurrentTabTag);
		loadAdvertisingBanner();
	}
	
	public void loadAdvertisingBanner(){
		// Look up the AdView as a resource and load a request.
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	public void setInitialState() {
		mCurrentTabTag = TAB_TAG_DEFAULT;
	}

	private static View createTabView(Context context, int titleResId, int iconResId) {
		// The view is inflated without a parent, and the TabHost attaches it as the indicator.
		View view = LayoutInflater.from(context).inflate(R.layout.tab_indicator, null);
		// Passing -1 for either id leaves the layout's default title or icon untouched.
		if (titleResId > -1) {
			TextView tv = (TextView) view.findViewById(R.id.tab_title);
			tv.setText(titleResId);
		}

		if (iconResId > -1) {
			ImageView iv = (ImageView) view.findViewById(R.id.tab_icon);
			iv.setImageResource(iconResId);
		}

		return view;
	}


	@Override
	public Object onRetainNonConfigurationInstance() {
		// The same controller, with its loaded photo state, is passed to the next instance.
		return mImageController;
	}

	public ImageController getImageController() {
		return mImageController;
	}

	public void switchTab(String tag) {
		if (tag == mTabHost.getCurrentTabTag()) {
			return;
		}
		mTabHost.setCurrentTabByTag(tag);
	}

	public boolean readInstanceState(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		mCurrentTabTag = prefs.getString(TAB_TAG_KEY, TAB_TAG_DEFAULT);
		// mCurrentTabTag already holds the stored tag or the default. The return value tells the
		// caller whether a tag had been saved.
		return prefs.contains(TAB_TAG_KEY);
	}

	public boolean writeInstanceState(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString(TAB_TAG_KEY, mCurrentTabTag);

		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		// Android keeps a tab's instance state only if it is taken while the tab is resumed; the
		// tabs pause with this activity before its own state is saved, so it is taken here.
		getLocalActivityManager().saveInstanceState();
		super.onPause();

		// The current tab is captured before it is persisted, so the next launch reopens it.
		mCurrentTabTag = mTabHost.getCurrentTabTag();

		writeInstanceState(this);
	}
}

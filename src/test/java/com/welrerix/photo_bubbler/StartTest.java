/*
 * Checks under Robolectric how PhotoBubblerActivity starts. The first test inspects the tab bar,
 * the current tab, its activity and the ad view of a fresh run. The second switches to the Bubble
 * tab, restarts the run, and expects that same tab and its activity to be shown again.
 */
package com.welrerix.photo_bubbler;

import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void opensWithThreeTabsTheAdAndTheLoadTab() {
		AppRun run = new AppRun();
		TabWidget tabs = run.app.getTabWidget();
		assertEquals(3, tabs.getTabCount());
		String[] titles = {"Load", "Mark", "Bubble"};
		for (int i = 0; i < 3; i++) {
			// Each tab indicator must show the title at its index, in Load, Mark, Bubble order,
			// and a non-null icon.
			assertEquals(titles[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_title)).getText());
			assertNotNull(((ImageView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_icon)).getDrawable());
		}
		assertEquals(PhotoBubblerActivity.TAB_TAG_LOAD_PHOTO, run.app.getTabHost().getCurrentTabTag());
		LoadPhotoActivity load = run.tab(PhotoBubblerActivity.TAB_TAG_LOAD_PHOTO);
		// The Load tab's activity must be the one the tab activity currently shows, and must name
		// that activity as its parent.
		assertSame(load, run.app.getCurrentActivity());
		assertSame(run.app, load.getParent());
		assertTrue(run.app.findViewById(R.id.adView) instanceof AdView);
	}

	@Test
	public void reopensTheTabShownAtPause() {
		AppRun run = new AppRun();
		run.show(PhotoBubblerActivity.TAB_TAG_BUBBLE);
		run = run.restart();
		assertEquals(PhotoBubblerActivity.TAB_TAG_BUBBLE, run.app.getTabHost().getCurrentTabTag());
		assertTrue(run.app.getCurrentActivity() instanceof BubblePhotoActivity);
	}
}

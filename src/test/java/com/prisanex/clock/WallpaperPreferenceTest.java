/*
 * Opens the WallpaperPreference activity through Robolectric and checks its list, the ad banner
 * and the rate prompt. The prompt's buttons store a "rate" flag that decides whether a later open
 * shows the prompt again. The tests also check the intents started by the rate, share and
 * more-apps rows. Clicks go through the ListView rather than the Preference objects, so the
 * activity's own click handling runs.
 */
package com.prisanex.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperPreferenceTest {

	private static WallpaperPreference open() {
		// setupActivity runs the activity up to resumed, which is when the prompt is already
		// showing.
		return Robolectric.setupActivity(WallpaperPreference.class);
	}

	/** Clicks the preference's row in the list, as a finger does. */
	private static Intent click(WallpaperPreference screen, String key) {
		ListView list = screen.getListView();
		// Rows are matched by identity with findPreference. A key with no row clicks nothing, and
		// getNextStartedActivity then gives null.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) == screen.findPreference(key))
				list.performItemClick(null, i, 0);
		// Reading the started activity removes it, so each click sees only its own intent.
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void opensWithListBannerAndRatePromptWhoseOkStopsItForGood() {
		WallpaperPreference screen = open();
		// More than 16 rows shows the full preference list was inflated.
		assertTrue(screen.getListView().getCount() > 16);
		assertTrue(screen.findViewById(R.id.adView) instanceof AdView);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());

		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted before the flag is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.getSharedPreferences(WallpaperPreference.SHARED_PREFS_NAME, 0).getBoolean("rate", true));
		assertEquals(Uri.parse("market://details?id=com.prisanex.clock"), shadowOf(screen).getNextStartedActivity().getData());
		open();
		// The latest dialog is still the first one, so the second open showed no new prompt.
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void notNowLeavesThePromptDueOnTheNextOpen() {
		open();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		open();
		AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
		// A new dialog object proves the second open built the prompt again.
		assertNotSame(prompt, next);
		assertTrue(next.isShowing());
	}

	@Test
	public void rateShareAndMoreAppsStartTheirIntents() {
		WallpaperPreference screen = open();
		assertEquals(Uri.parse("market://details?id=com.prisanex.clock"), click(screen, "rating").getData());
		// The share row starts a chooser. EXTRA_INTENT holds the SEND intent inside it.
		Intent share = click(screen, "sharetheapp").getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.prisanex.clock"));
		assertEquals(Uri.parse("market://search?q=pub:Example+Studio"), click(screen, "moreapp").getData());
	}
}

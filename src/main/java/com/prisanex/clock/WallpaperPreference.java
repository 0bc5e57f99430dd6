/*
 * Settings screen for the wallpaper that loads its preferences from a resource into a named
 * preferences file, shows a banner and an interstitial ad, and offers rate, share and more-apps
 * entries that launch store or share intents. onCreate wires everything up, and the lifecycle
 * callbacks keep onScreen current so that onSharedPreferenceChanged shows the interstitial only
 * while the screen is visible. A rate prompt appears at creation while the "rate" flag stays true
 * and the stored reminder time has passed. OK clears that flag for good, while "Not now" rewrites
 * the reminder timestamp.
 */
package com.prisanex.clock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Html;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;

public class WallpaperPreference extends PreferenceActivity implements
SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Shared prefernece .
	 */
	public static final String SHARED_PREFS_NAME = "wallpaperpreference";


	/**
	 * TAG.
	 */
	private static final String TAG = "DialogActivity";

	/**
	 * Shared preference.
	 */
	private SharedPreferences sharedPref;

	/**
	 * Alert button listener.
	 */
	private AlertDialogButtonListener listener;


	/**
	 * Icon.
	 */
	Drawable icon;
	/**
	 * admob full version.
	 */ 
	
	Button button;
	Dialog dialog;
	ProgressDialog mProgress;
	InterstitialAd interstitialAds;
Boolean onScreen=true;
boolean rainONOFF,seasonONOFF;


    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Accepts only this activity's own class name as a fragment, so any other fragment name is
        // refused.
        return WallpaperPreference.class.getName().equals(fragmentName);
    }

	/**
	 * the ad view.
	 */
	private AdView mAdView;
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference);
	
		// Preference file name
		getPreferenceManager().setSharedPreferencesName(SHARED_PREFS_NAME);
		// addpreferencefile from resource folder
		addPreferencesFromResource(R.xml.settings);
		// Registering here and unregistering in onDestroy ties the change callback to the
		// activity's lifetime; the manager was just pointed at SHARED_PREFS_NAME, so it watches
		// the file that settings.xml writes.
		getPreferenceManager().getSharedPreferences()
		.registerOnSharedPreferenceChangeListener(this);

		// Opens that same named file directly; it holds the "rate" flag, while the reminder
		// timestamp lives in the default preferences file instead.
		sharedPref = getSharedPreferences(SHARED_PREFS_NAME,
				MODE_PRIVATE);
		
	

		// Admob ads
		// Look up the AdView as a resource and load a request.
		
		mAdView = findViewById(R.id.adView);
		// The listener's callbacks are all empty, so banner events have no visible effect.
		mAdView.setAdListener(new ToastAdListener(this));
		
		mAdView.loadAd(new AdRequest.Builder().build());
		// Interstitial Ads
		interstitialAds = new InterstitialAd(this);
		interstitialAds.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		
		
		// The interstitial is requested once per activity creation; onSharedPreferenceChanged can
		// only show it after this load has finished.
		interstitialAds.loadAd(new AdRequest.Builder().
				build()) ;
		interstitialAds.setAdListener(new ToastAdListener(this) {
			@Override
			public void onAdLoaded() {	
				interstitialAds.isLoaded();
			
				super.onAdLoaded();

			}
			@Override
			public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
			}
		}); 
		
		// Alert dialog button listener
		listener = new AlertDialogButtonListener();
		// Calendar instance
		Calendar c = Calendar.getInstance();
		// Current timestamp
		long currentTimeStamp = c.getTimeInMillis();
		// Reminder timestamp
		long reminderTimeStamp = getReminderTime();  

		// "rate" defaults to true and the reminder defaults to 0, so on a first launch the dialog
		// shows at once, since any current time exceeds 0.
		if (sharedPref.getBoolean("rate", true)) {
			if (currentTimeStamp > reminderTimeStamp) {
				showDialog();
			}
		}

		// Each key must exist in settings.xml, because findPreference returns null for an unknown
		// key and the listener call would then throw.
		Preference rateus = findPreference("rating");
		rateus.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				final Uri uri = Uri.parse("market://details?id=com.prisanex.clock");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				// Returning true marks the click as handled.
				return true;
			}
		});

		Preference share = findPreference("sharetheapp");
		share.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				share();
				return true;
			}
		});

		Preference moreapp = findPreference("moreapp");
		moreapp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				final Uri uri = Uri.parse("market://search?q=pub:Example+Studio");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));

				return true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cleared first so no interstitial is shown once the activity is being torn down.
		onScreen=false;
		// Releases the banner's resources along with the activity.
		mAdView.destroy();
		getPreferenceManager().getSharedPreferences()
		.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
		
	}
	  /** Called when the activity is resumed. */
	  @Override
	  protected void onResume() {
	    // onScreen is set true in onStart and onResume and false in onStop and onDestroy, so it
	    // follows whether the activity is visible.
	    onScreen=true;
	    super.onResume();
	  }

	  @Override
	  protected void onStart() {
	    onScreen=true;
	    super.onStart ();
	  }
	  @Override
	  protected void onStop() {
	    onScreen=false;
	    super.onStop ();
	    
	  }


	
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	// Show dialog
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Parameters
		builder.setIcon(R.drawable.icon);
		builder.setTitle("Rate this app");
		builder.setMessage(Html.fromHtml("If you like our wallpaper please rate us!!", null, null));
		builder.setPositiveButton("OK", listener);
		builder.setNegativeButton("Not now", listener);
		// Dismissing with back calls neither button, leaving the flag and reminder unchanged, so
		// the dialog returns on the next creation.
		builder.setCancelable(true);

		// Create
		AlertDialog dialog = builder.create();

		// Display
		if (!isFinishing())
			dialog.show();
	}


	// Button Listeners
	private class AlertDialogButtonListener implements
	DialogInterface.OnClickListener { 
		@Override
		public void onClick(DialogInterface dialog, int which) {

			switch (which) { 
			case DialogInterface.BUTTON_POSITIVE:
				// Edit SharedPreference
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("rate", false);
				// commit writes synchronously, so the flag is saved before the store opens.
				editor.commit();
				final Uri uri = Uri.parse("market://details?id=com.prisanex.clock");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				// Trace: after storing 0, getReminderTime returns 0, so remindMeLater adds 0
				// minutes and stores the current time; the next onCreate, being later, shows the
				// dialog again.
				setReminderTime(0);
				remindMeLater(getReminderTime());
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Returns the icon field when set, otherwise the app's icon loaded through the package
	 * manager.
	 */
	public Drawable getIcon() {
		if (icon != null) {
			return icon;
		} else {
			return getDefaultAppIcon();
		}
	}

	private Drawable getDefaultAppIcon() {
		return getApplicationInfo().loadIcon(getPackageManager());
	}

	// Calculate the certain time to reminde later
	public void remindMeLater(long reminderTimer) {
		// Calendar instance
		Calendar c = Calendar.getInstance();
		// future timestamp
		c.add(Calendar.MINUTE, (int)reminderTimer);
		// The offset is in minutes after the cast to int, e.g. 60 gives a timestamp one hour
		// ahead.
		long reminderTimeStamp = c.getTimeInMillis();
		// Set sharedprefernce
		setReminderTime(reminderTimeStamp);
	}

	// set Reminder time
	private void setReminderTime(long reminderTimeStamp) {
		// Stored in the default preferences under the key that getReminderTime reads back.
		PreferenceManager.getDefaultSharedPreferences(WallpaperPreference.this).edit()
		.putLong("PREF_REMINDER_TIME", reminderTimeStamp).commit();
	}

	// get Reminder Time
	public long getReminderTime() {
		// Falls back to 0 when nothing is saved, which every current timestamp exceeds.
		return PreferenceManager.getDefaultSharedPreferences(this).getLong(
				"PREF_REMINDER_TIME", 0);
	}
	public void share()
	{ 
		 Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		    sharingIntent.setType("text/plain");
		    String shareBody = "The  most customizable and realistic Autumn HD Wallpaper.Enjoy different views of  Autumn and nature i.e. . Customize the wallpaper according to setting given in wallpaper preferences.Get app https://play.google.com/store/apps/details?id=com.prisanex.clock";
		    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Autumn HD Wallpaper");
		    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		    // The chooser lets the user pick the target app for the plain-text subject and body.
		    startActivity(Intent.createChooser(sharingIntent, "Share via"));
	
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		// Any setting change shows a loaded interstitial, but only while onScreen marks the screen
		// as visible.
		if (interstitialAds.isLoaded()) {
			if(onScreen){
			
			interstitialAds.show();
			}
		}

		}
		
	

	}

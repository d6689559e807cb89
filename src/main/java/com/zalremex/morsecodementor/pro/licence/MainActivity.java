/*
 * Shows an introduction screen whose text and single visible button depend on whether the
 * companion package is installed, signed with the same certificate and new enough. On each resume
 * the checks run again, one of the open and download buttons is shown and the other hidden, and
 * the chosen status string is formatted into a raw HTML template. The open button launches the
 * companion app, the download button goes to its store listing, and the options menu shows this
 * package's own version in a toast. The buttons are looked up in onCreate before onResume toggles
 * them.
 */
package com.zalremex.morsecodementor.pro.licence;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Contains instructions on how to use the licence application and provides
 * buttons for opening the main app or downloading it from Google Play.
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    private static final String MORSE_MENTOR_PACKAGE_NAME = "com.zalremex.morsecodementor";

    private Button openApp;
    private Button downloadApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        openApp = findViewById(R.id.introOpenApp);
        downloadApp = findViewById(R.id.introDownloadApp);
    }

    @Override
    protected void onResume() {
        // The checks run on every resume, so returning from the store after installing or updating
        // the companion app refreshes the buttons and text.
        super.onResume();
        String text;
        if(morseMentorIsInstalled()) {
            // A signature match alone does not prove the installed build is new enough, so its
            // version code is checked as well.
            if(morseMentorIsRecentEnough()) {
                enableOpen();
                text = getResources().getString(R.string.introAlreadyInstalled);
            } else {
                enableDownload();
                text = getResources().getString(R.string.introVersionNotRecentEnough);
            }
        } else {
            enableDownload();
            text = getResources().getString(R.string.introNotInstalled);
        }
        TextView introText = findViewById(R.id.introText);
        // The raw HTML is used as a format string and the status text fills its placeholder, so
        // any literal percent sign in the template must be written as %%.
        introText.setText(Html.fromHtml(String.format(readHtml(R.raw.intro), text)));
        introText.setMovementMethod(new ScrollingMovementMethod()); // for scrolling
    }

    private void enableDownload() {
        downloadApp.setVisibility(View.VISIBLE);
        openApp.setVisibility(View.GONE);
    }

    private void enableOpen() {
        downloadApp.setVisibility(View.GONE);
        openApp.setVisibility(View.VISIBLE);
    }

    /**
     * @return true if the installed Morse Mentor version code is above 5
     */
    private boolean morseMentorIsRecentEnough() {
        // For example, a version code of 6 passes and 5 fails; a package that cannot be found
        // yields -1 and also fails.
        return getMorseMentorVersionCode() > 5;
    }

    private boolean morseMentorIsInstalled() {
        // checkSignatures returns SIGNATURE_MATCH only when both packages exist and share signing
        // certificates, so an app with the same package name but a different signature counts as
        // not installed.
        return getPackageManager().checkSignatures(getPackageName(), MORSE_MENTOR_PACKAGE_NAME) == PackageManager.SIGNATURE_MATCH;
    }

    private int getMorseMentorVersionCode() {
        return Utils.getVersionCode(this, MORSE_MENTOR_PACKAGE_NAME);
    }

    @SuppressWarnings("resource")
    private String readHtml(int id) {
        Resources resources = getResources();
        // read from file into a string because we want to substitute in strings with String.format
        InputStream inputStream = resources.openRawResource(id);
        // The \A delimiter matches only the start of input, so next() returns the whole stream as
        // one token; an empty resource would make next() throw.
        Scanner s = new Scanner(inputStream).useDelimiter("\\A");
        try {
            return s.next();
        } finally {
            // Closing the scanner also closes the underlying resource stream.
            s.close();
        }
    }

    public void openApp(View target) {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(MORSE_MENTOR_PACKAGE_NAME);
        // getLaunchIntentForPackage returns null when the package is missing or has no launcher
        // activity.
        if(launchIntent == null) {
            Toast.makeText(this, "Couldn't launch Morse Mentor. Please launch manually from the Apps list.", Toast.LENGTH_LONG).show();
        } else {
            startActivity(launchIntent);
        }
    }

    private static final String GOOGLE_PLAY_APP_URL = "market://details?id=";
    private static final String GOOGLE_PLAY_SITE_URL = "https://play.google.com/store/apps/details?id=";
    public void downloadApp(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_APP_URL + MORSE_MENTOR_PACKAGE_NAME));
            // Setting the package restricts the market URI to the Play Store app, and
            // startActivity throws ActivityNotFoundException when that app is absent, which
            // triggers the web fallback.
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (ActivityNotFoundException otherAppError) {
            // Google Play app not available, fall back to the web site
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_SITE_URL + MORSE_MENTOR_PACKAGE_NAME)));
        }
    }

    // options menu items

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_about) {
            Toast.makeText(this, getVersionInfo(), Toast.LENGTH_LONG).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private CharSequence getVersionInfo() {
        // For example, version name "2" and code 2 give "Morse Mentor Pro Licence Version: 2_2".
        return "Morse Mentor Pro Licence Version: " + Utils.getFullVersionInfo(this, getPackageName());
    }
}

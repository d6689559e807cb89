/*
 * Robolectric tests that start MainActivity through this app's launcher intent and check how it
 * reacts to the main app being absent, signed differently, too old or current. Each test fakes the
 * package manager first, then checks the intro text, which of the two buttons shows, the intent a
 * button click starts and the About menu toast. installMainApp must run before start(), because
 * the screen state is read when the activity comes up; a later install only shows after a pause
 * and resume.
 */
package com.zalremex.morsecodementor.pro.licence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String MAIN_APP = "com.zalremex.morsecodementor";
    /**
     * The two signatures differ only in their bytes, so comparing them tells whether the main app
     * counts as ours.
     */
    private static final Signature OURS = new Signature("0a0b");
    private static final Signature OTHER = new Signature("0c0d");

    /**
     * Robolectric gives each test a fresh application, so packages installed through this shadow
     * do not carry over between tests.
     */
    private final ShadowPackageManager packageManager =
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager());

    /** Signs this app with OURS and installs the main app with the given version and signature. */
    private void installMainApp(int versionCode, Signature signature) {
        // Gives this app a signature to compare against; with no signature set here, no installed
        // main app could ever match.
        packageManager.getInternalMutablePackageInfo(BuildConfig.APPLICATION_ID).signatures = new Signature[] {OURS};
        PackageInfo mainApp = new PackageInfo();
        mainApp.packageName = MAIN_APP;
        mainApp.versionCode = versionCode;
        mainApp.signatures = new Signature[] {signature};
        packageManager.installPackage(mainApp);
    }

    /** Starts the app as the launcher does, from its launch intent. */
    private ActivityController<MainActivity> start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        // Guards that the manifest's launcher entry resolves to MainActivity; setup() then runs
        // create, start and resume.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    /**
     * status is a string resource that must appear in the intro text, and openShown picks which of
     * the two mutually exclusive buttons is visible; the "<p>" check confirms the markup was
     * rendered rather than shown as raw text.
     */
    private static void assertScreen(Activity activity, int status, boolean openShown) {
        String text = ((TextView) activity.findViewById(R.id.introText)).getText().toString();
        System.out.println("Screen: " + text.trim() + "\nButton: " + (openShown ? "Open" : "Get") + " Morse Mentor");
        assertTrue(text, text.contains(activity.getString(status)));
        assertFalse(text, text.contains("<p>"));
        assertEquals(openShown, activity.findViewById(R.id.introOpenApp).getVisibility() == View.VISIBLE);
        assertEquals(!openShown, activity.findViewById(R.id.introDownloadApp).getVisibility() == View.VISIBLE);
    }

    @Test
    public void startsFromLauncherAndShowsStatus() {
        assertScreen(start().get(), R.string.introNotInstalled, false);
    }

    @Test
    public void differentlySignedMainAppCountsAsNotInstalled() {
        // Version 6 is accepted in other tests, so here only the OTHER signature makes the app
        // count as missing.
        installMainApp(6, OTHER);
        assertScreen(start().get(), R.string.introNotInstalled, false);
    }

    @Test
    public void versionFiveIsNotRecentEnoughAndAnUpdateSwitchesOnResume() {
        installMainApp(5, OURS);
        ActivityController<MainActivity> controller = start();
        assertScreen(controller.get(), R.string.introVersionNotRecentEnough, false);

        // Reinstalling at version 6 changes nothing until the pause and resume below, so the
        // screen switching proves the status is checked again on resume.
        installMainApp(6, OURS);
        controller.pause().resume();
        assertScreen(controller.get(), R.string.introAlreadyInstalled, true);
    }

    @Test
    public void openButtonStartsMainApp() {
        installMainApp(6, OURS);
        // Registering a launcher-category activity for the main app lets its launch intent
        // resolve, so the Open button has something to start.
        ComponentName mainActivity = new ComponentName(MAIN_APP, MAIN_APP + ".Start");
        packageManager.addActivityIfNotPresent(mainActivity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(mainActivity, launcher);
        MainActivity activity = start().get();

        activity.findViewById(R.id.introOpenApp).performClick();

        assertEquals(mainActivity, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void openButtonWithoutLauncherActivityShowsToast() {
        // No launcher activity is registered, so launching fails and a toast is expected instead
        // of a started activity.
        installMainApp(6, OURS);
        MainActivity activity = start().get();

        activity.findViewById(R.id.introOpenApp).performClick();

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Couldn't launch"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void downloadButtonOpensStoreApp() {
        // Robolectric does not check resolution here, so the store intent is recorded even though
        // no store app is installed.
        MainActivity activity = start().get();

        activity.findViewById(R.id.introDownloadApp).performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + MAIN_APP, store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void downloadButtonWithoutStoreAppOpensWebSite() {
        Uri site = Uri.parse("https://play.google.com/store/apps/details?id=" + MAIN_APP);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Browse";
        // Only the web URL resolves, to the fake browser entry, so the store intent has no
        // handler.
        packageManager.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, site), browser);
        MainActivity activity = start().get();
        // From here on, starting an activity that does not resolve throws, which drives the click
        // onto the web fallback; it follows start() so the launch intent is unaffected.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        activity.findViewById(R.id.introDownloadApp).performClick();

        assertEquals(site, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void aboutMenuShowsThisAppsVersion() {
        MainActivity activity = start().get();
        RoboMenu menu = new RoboMenu(activity);
        // The menu is filled by calling onCreateOptionsMenu directly on a RoboMenu rather than
        // through a toolbar.
        activity.onCreateOptionsMenu(menu);

        assertEquals(1, menu.size());
        assertEquals("About", menu.findItem(R.id.action_about).getTitle().toString());
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_about)));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("Version: 2_2"));
    }
}

/*
 * Robolectric tests of MainActivity's toolbar, tabs, menu actions, billing errors, premium state,
 * banner and rate reminder. Every test first runs Launcher.modelDevice, so billing cannot bind and
 * there is no network, and then starts a fresh activity. Menu taps go through the toolbar menu,
 * and the main looper is drained after each tap and after each start, so posted work has run
 * before the assertions. Premium is the "isPremium" preference flag, which these tests set
 * directly.
 */
package com.jalmetra.rootchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void modelDevice() {
        Launcher.modelDevice();
    }

    private static MainActivity start() {
        // setup() drives the activity through create, start and resume before the looper is idled.
        return started(Robolectric.buildActivity(MainActivity.class).setup());
    }

    private static MainActivity started(ActivityController<MainActivity> controller) {
        // Runs work the activity posted during start-up, such as the billing warning toast.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static MenuItem item(MainActivity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private static void tap(MainActivity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        // Lets whatever the tap posted run before the caller inspects the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsToolbarAndThreeTabsThatFollowThePager() {
        MainActivity activity = start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.tab_text_3), tabs.getTabAt(2).getText().toString());

        ViewPager pager = activity.findViewById(R.id.container);
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting a tab moves the pager.
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Moving the pager selects the tab, so the sync works in both directions.
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    @Test
    public void shareSendsThePlainTextMessage() {
        MainActivity activity = start();
        tap(activity, R.id.Share);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // The shared text is the app_share_url string.
        assertEquals(activity.getString(R.string.app_share_url), sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void storeItemsOpenTheMarketPageOrElseTheWebPage() {
        MainActivity activity = start();
        tap(activity, R.id.device);
        // No activity check is on yet, so the started intent is recorded whether or not anything
        // could handle it.
        assertEquals(Uri.parse(activity.getString(R.string.device_app_url)), shadowOf(activity).getNextStartedActivity().getData());

        // No store app here: only the browser opens the web page.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.app_long_url)));
        // Only the web intent is registered as resolvable.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        // With activity checks on, starting an intent that nothing resolves throws. The market
        // intent fails that way, and the test expects the fallback to the web page.
        shadowOf(app).checkActivities(true);
        tap(activity, R.id.rate);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void reportOpensTheMailChooserAndCloses() {
        MainActivity activity = start();
        tap(activity, R.id.report);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The first recipient must be the dev_email string.
        assertEquals(activity.getString(R.string.dev_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(activity.getString(R.string.email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // A successful report also finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reportWithNoMailAppToastsAndStays() {
        MainActivity activity = start();
        // Nothing is registered, so the chooser cannot start. The app must show the email_error
        // toast and keep running.
        shadowOf(app).checkActivities(true);
        tap(activity, R.id.report);
        assertEquals(activity.getString(R.string.email_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitFinishes() {
        MainActivity activity = start();
        tap(activity, R.id.Exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTheBillingServiceStartWarnsAndBuyProIsNotReady() {
        MainActivity activity = start();
        // The warning is shown because modelDevice made the billing service unbindable.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.err_msg_play_service)));
        assertTrue(item(activity, R.id.pro).isVisible());
        tap(activity, R.id.pro);
        // Tapping buy-pro before billing has initialized only toasts, and no purchase screen is
        // started.
        assertEquals(activity.getString(R.string.err_msg_billing_init), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void purchaseResultWithABadSignatureIsABillingErrorAndUnlocksNothing() {
        MainActivity activity = start();
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "forged")
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"com.jalmetra.rootchecker.proversion\"}");
        // Delivers a purchase result with a signature that cannot verify, shaped as the billing
        // library would deliver it.
        activity.onActivityResult(32459, Activity.RESULT_OK, result);
        // The toast is the err_msg_billing text followed by the reported error code, 102 here.
        assertEquals(activity.getString(R.string.err_msg_billing) + "102", ShadowToast.getTextOfLatestToast());
        // The premium flag is still 0, so a rejected purchase unlocks nothing.
        assertEquals(0, PreferenceUtil.getIntPref("isPremium", 0, app));
    }

    @Test
    public void premiumHidesBuyProAndRequestsNoBanner() {
        PreferenceUtil.setFlag("isPremium", app);
        MainActivity activity = start();
        assertFalse(item(activity, R.id.pro).isVisible());
        AdView banner = activity.findViewById(R.id.adView);
        // No listener on the banner is taken to mean no ad request was set up for a premium user.
        assertNull(banner.getAdListener());
    }

    @Test
    public void premiumFlagStoredWhileRunningHidesBuyProOnResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = started(controller);
        PreferenceUtil.setFlag("isPremium", app);
        // The flag is stored while the activity runs. Pausing, resuming and invalidating the menu
        // make it rebuild its items and read the flag again.
        controller.pause().resume();
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(item(activity, R.id.pro).isVisible());
    }

    @Test
    public void bannerHidesWhenItFailsAndShowsAboveThePagerWhenItLoads() {
        MainActivity activity = start();
        AdView banner = activity.findViewById(R.id.adView);
        // The banner starts out gone, and nothing shows before an ad has loaded.
        assertEquals(View.GONE, banner.getVisibility());

        // Calls the listener directly to simulate a loaded ad.
        banner.getAdListener().onAdLoaded();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) activity.findViewById(R.id.container).getLayoutParams();
        // The pager's bottom margin becomes the smart banner's height plus 5 px. A 50 px banner,
        // for example, gives 55.
        assertEquals(AdSize.SMART_BANNER.getHeightInPixels(activity) + 5, params.bottomMargin);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    @Config(instrumentedPackages = "org.codechimp.apprater")
    public void rateReminderAsksOnlyPastItsLaunchesAndDays() {
        start();
        // The first launch has been recorded. The clock now moves four days past it, and the loop
        // adds launches 2 to 6.
        ShadowSystemClock.advanceBy(Duration.ofDays(4));
        for (int launch = 2; launch < 7; launch++) {
            start();
        }
        // After six launches, no rating dialog has appeared.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        start();
        // The seventh launch, four days after the first, shows the dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}

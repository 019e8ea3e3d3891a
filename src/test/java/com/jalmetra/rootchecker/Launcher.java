/*
 * Drives the app from the command line. main stores the taps in a system property, then runs this
 * class's single test through JUnit, and the test starts MainActivity under Robolectric. The test
 * prints the title, any toasts, each tab's page, the visible menu items and the banner state. It
 * then replays each tap in order and prints what that tap caused. The static helpers modelDevice,
 * row, rows and page are shared with the other test classes. toastsSeen is the only state carried
 * between printing steps.
 */
package com.jalmetra.rootchecker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: launches MainActivity under Robolectric, the device here, as a launcher would, and
 * prints what the screen shows. Each argument is one tap, in order: a menu item by its id name
 * (pro, device, rate, Share, report, Exit) or a tab by its number.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /**
     * Index of the first toast not yet printed. printToasts advances it, so each toast is printed
     * once per run.
     */
    private int toastsSeen;

    public static void main(String[] args) {
        // Robolectric loads this class again in its sandbox, so the taps go by a property.
        System.setProperty("launcher.taps", String.join(" ", args));
        // JUnitCore honours @RunWith, so the test runs inside the Robolectric runner.
        Result result = new JUnitCore().run(Launcher.class);
        // Only failure traces are printed here. The test's own output has already gone to stdout.
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Robolectric and the ads SDK leave threads behind.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** This device: no Play Store to bind billing to, no network for the ads. */
    static void modelDevice() {
        Application app = RuntimeEnvironment.getApplication();
        // Makes bindService for the billing action fail, so the billing client cannot connect.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        // A null active network means the app sees no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The row at the position, bound by an info tab's own adapter. */
    static View row(View page, int position) {
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Binds a fresh holder of view type 0 instead of reading the list's laid-out children, so
        // rows off screen can be read too.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The label and value of each row of an info tab. */
    static List<String> rows(View page) {
        List<String> rows = new ArrayList<>();
        // The pager must already have created the page, and callers select the tab and idle first
        // for that reason.
        for (int i = 0; i < ((RecyclerView) page.findViewById(R.id.recycler_view)).getAdapter().getItemCount(); i++) {
            View row = row(page, i);
            rows.add(((TextView) row.findViewById(R.id.info_type)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.info_result)).getText());
        }
        return rows;
    }

    static View page(MainActivity activity, int position) {
        // This is the tag format FragmentPagerAdapter gives its fragments: the pager's view id,
        // then the position.
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + position);
        return fragment.getView();
    }

    @Test
    public void run() {
        modelDevice();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets start-up work posted to the main looper run before anything is printed.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        System.out.println("Title: " + toolbar.getTitle());
        printToasts();
        // Selecting every tab in turn makes the pager create each page, so printTab can find it.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            shadowOf(Looper.getMainLooper()).idle();
            printTab(activity, tabs, i);
        }
        Menu menu = toolbar.getMenu();
        StringBuilder items = new StringBuilder("Menu:");
        for (int i = 0; i < menu.size(); i++) {
            // Hidden items are skipped, so the buy-pro item is missing from the list for premium
            // users.
            if (menu.getItem(i).isVisible()) {
                items.append(" [").append(menu.getItem(i).getTitle()).append("]");
            }
        }
        System.out.println(items);
        System.out.println("Banner: " + (activity.findViewById(R.id.adView).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        // Splits on runs of spaces. An empty property yields one empty string, which the check
        // below skips. For example, "pro 2" taps the pro menu item and then the second tab.
        for (String tap : System.getProperty("launcher.taps", "").split(" +")) {
            if (tap.isEmpty()) {
                continue;
            }
            System.out.println("> tap " + tap);
            if (tap.matches("\\d+")) {
                // Tab taps are 1-based: "3" selects position 2.
                int position = Integer.parseInt(tap) - 1;
                tabs.getTabAt(position).select();
                shadowOf(Looper.getMainLooper()).idle();
                printTab(activity, tabs, position);
            } else {
                // The id name is resolved in the app's package. An unknown name resolves to 0,
                // which matches no menu item.
                menu.performIdentifierAction(activity.getResources().getIdentifier(tap, "id", activity.getPackageName()), 0);
                shadowOf(Looper.getMainLooper()).idle();
            }
            printToasts();
            // Prints every activity this tap started, draining the shadow's queue.
            for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("Started: " + describe(intent));
            }
            // After a tap that finishes the activity, such as Exit or a successful report, later
            // taps are not replayed.
            if (activity.isFinishing()) {
                System.out.println("Finished");
                break;
            }
        }
    }

    private void printTab(MainActivity activity, TabLayout tabs, int position) {
        System.out.println("== Tab " + (position + 1) + ": " + tabs.getTabAt(position).getText());
        View page = page(activity, position);
        TextView text = page.findViewById(R.id.section_label);
        // The info tab shows a single text. The other tabs show a list of rows.
        if (text != null) {
            System.out.println(text.getText());
        } else {
            for (String row : rows(page)) {
                System.out.println("  " + row);
            }
        }
    }

    private void printToasts() {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            // The shadow keeps each toast's own text.
            System.out.println("Toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text"));
        }
    }

    private static String describe(Intent intent) {
        StringBuilder out = new StringBuilder("action=" + intent.getAction());
        if (intent.getData() != null) {
            out.append(" data=").append(intent.getData());
        }
        if (intent.getType() != null) {
            out.append(" type=").append(intent.getType());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // A nested intent, such as a chooser's target, is described recursively inside
                // braces. Arrays, such as an email address list, are printed element by element.
                out.append(" ").append(key).append("=").append(value instanceof Intent ? "{" + describe((Intent) value) + "}"
                        : value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
            }
        }
        return out.toString();
    }
}

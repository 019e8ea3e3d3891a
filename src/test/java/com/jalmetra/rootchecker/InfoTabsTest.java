/*
 * Robolectric tests of what MainActivity's three tabs show. Each test starts a fresh activity,
 * selects a tab, drains the main looper, and then reads the tab's rows through the Launcher
 * helpers. The rows are bound by the tab's own adapter. The premium flag in preferences decides
 * whether detail rows are locked, so the premium test stores it before any activity starts.
 */
package com.jalmetra.rootchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.telephony.TelephonyManager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.b.a_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InfoTabsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void modelDevice() {
        // Runs before every test, so billing cannot bind and no network is reported.
        Launcher.modelDevice();
    }

    /** Starts the app and opens the tab at the position, as a tap on it does. */
    private static View openTab(int position) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).select();
        // Drains work posted by the selection, so the pager has created the page before
        // Launcher.page looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        return Launcher.page(activity, position);
    }

    private static int icon(View row) {
        // The drawable's shadow records the resource id it was inflated from, so the icon can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.info_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rootTabShowsTheRootOutcomeInItsColourAndBusyBox() {
        View page = openTab(0);
        View first = Launcher.row(page, 0);
        TextView result = first.findViewById(R.id.info_result);
        // The expected outcome comes from the same a_2 calls the app makes, so the assertion holds
        // whatever the host reports.
        boolean rooted = a_2.d() && a_2.b();
        // Three cases: d and b both true gives the ok text, only d true gives the failed text, and
        // d false gives the not-available text.
        int outcome = rooted ? R.string.tx_root_result_ok : a_2.d() ? R.string.tx_root_result_failed : R.string.tx_root_not_avl;
        assertEquals(app.getString(outcome), result.getText().toString());
        // One colour is expected for the rooted case and a second one for both other outcomes.
        assertEquals(Color.parseColor(rooted ? "#4CAF50" : "#F44336"), result.getCurrentTextColor());
        assertEquals(R.drawable.ic_root_status, icon(first));

        String busyBox = a_2.c() ? a_2.a() + " " + app.getString(R.string.tx_busybox_ok) : app.getString(R.string.tx_busybox_not);
        // The BusyBox status is the fourth row, index 3. With c false, the row shows only the
        // "not" text, with no version.
        assertEquals(app.getString(R.string.tx_lb_busybox_status) + ": " + busyBox, Launcher.rows(page).get(3));
    }

    @Test
    public void infoTabShowsItsTextScrolling() {
        TextView text = openTab(1).findViewById(R.id.section_label);
        assertEquals(app.getString(R.string.tx_info_text), text.getText().toString());
        assertTrue(text.getMovementMethod() instanceof ScrollingMovementMethod);
    }

    @Test
    public void withoutPremiumBothTabsLockTheirDetailRows() {
        for (int tab : new int[] {0, 2}) {
            View page = openTab(tab);
            List<String> rows = Launcher.rows(page);
            // The checked range starts at size minus 6 on the root tab and size minus 5 on the
            // device tab, and runs to the end. With 12 root rows, that is indices 6 to 11.
            for (int i = rows.size() - (tab == 0 ? 6 : 5); i < rows.size(); i++) {
                // The row text is the failure message, so a failing row is printed.
                assertTrue(rows.get(i), rows.get(i).endsWith(": " + app.getString(R.string.tx_result_locked_pro)));
                assertEquals(R.drawable.ic_device_pro_lock, icon(Launcher.row(page, i)));
            }
        }
    }

    @Test
    public void premiumShowsTheDetailRowsTheImeiAndWarnsOfEmptyValues() {
        // Stored before openTab starts the activity, so both tabs are built in premium mode.
        PreferenceUtil.setFlag("isPremium", app);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("356938035643809");
        // The lower-case brand is expected back as "ACME". The empty model is expected to show the
        // warning text instead of a blank value.
        ShadowBuild.setBrand("acme");
        ShadowBuild.setModel("");

        List<String> rootRows = Launcher.rows(openTab(0));
        assertEquals(12, rootRows.size());
        List<String> deviceRows = Launcher.rows(openTab(2));
        assertEquals(10, deviceRows.size());
        // The same span, indices 6 to 11, that is locked without premium.
        for (String row : rootRows.subList(6, 12)) {
            assertFalse(row, row.contains(app.getString(R.string.tx_result_locked_pro)));
        }
        assertEquals(app.getString(R.string.tx_lb_device_brand) + ": ACME", deviceRows.get(0));
        assertEquals(app.getString(R.string.tx_lb_device_model) + ": " + app.getString(R.string.tx_info_warning), deviceRows.get(1));
        // The IMEI is the sixth row of the device tab.
        assertEquals(app.getString(R.string.tx_lb_device_imei) + ": 356938035643809", deviceRows.get(5));
    }
}

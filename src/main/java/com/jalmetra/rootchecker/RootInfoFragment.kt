/*
 * Builds the list of device and root facts that one tab shows in a RecyclerView. onCreateView
 * inflates the layout, reads the saved "isPremium" flag, then appends one InfoItem per row in a
 * fixed order, each with a label, a value and an icon name. When a system value is null or empty,
 * a warning string takes its place. The flag picks between real values and locked placeholders for
 * the last six rows, so the list always holds twelve items. The list then goes to an InfoAdapter
 * attached to the RecyclerView.
 */
package com.jalmetra.rootchecker

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.a.b.a_2

class RootInfoFragment : Fragment() {
    private var adapter: RecyclerView.Adapter<*>? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var recyclerView : RecyclerView? = null
    private var rootInfos: MutableList<InfoItem>? = null
    /**
     * Only the value 1 unlocks the detailed rows; 0 or any other stored value shows the locked
     * placeholders.
     */
    private var premiumState: Int = 0

    /**
     * Treats a package as installed when getPackageInfo returns without NameNotFoundException, and
     * maps that to the ok or failed string; it reads the package manager through activity, so the
     * fragment must be attached.
     */
    private fun getXposedStatus(packageName: String): String {
        val packageManager = activity.application.packageManager
        var installed: Boolean = false
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            installed = true
        } catch (e: PackageManager.NameNotFoundException) {
            installed = false
        }

        return (if (installed) getString(R.string.tx_xposed_ok) else getString(R.string.tx_xposed_failed))
    }

    override fun onCreateView(
            inflater: LayoutInflater?, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val rootView = inflater!!.inflate(R.layout.tab1, container, false)

        // The current field value, 0 on a fresh fragment, is passed as the fallback for the stored
        // preference.
        premiumState = PreferenceUtil.getIntPref("isPremium", premiumState, context)

        recyclerView = rootView.findViewById(R.id.recycler_view)
        // Tells the RecyclerView that adapter changes do not change its own size, so it can skip
        // re-measuring.
        recyclerView!!.setHasFixedSize(true)
        layoutManager = LinearLayoutManager(activity)
        recyclerView!!.setLayoutManager(layoutManager)
        // A new list is built on each view creation, so rows do not pile up when the view is
        // recreated; insertion order is display order.
        rootInfos = ArrayList()
        // When a_2.d() is false the not-available string is shown and a_2.b() is never called;
        // otherwise a_2.b() picks ok or failed.
        rootInfos!!.add(InfoItem(getString(R.string.tx_lb_root_status), if (a_2.d()) if (a_2.b()) getString(R.string.tx_root_result_ok) else getString(R.string.tx_root_result_failed) else getString(
                R.string.tx_root_not_avl), "ic_root_status"))

        var info = Build.VERSION.RELEASE
        if (info == null || info == "") {
            info = getString(R.string.tx_info_warning)
        }

        rootInfos!!.add(InfoItem(getString(R.string.tx_lb_and_version), info, "ic_android_version"))

        info = Build.VERSION.SDK_INT.toString()
        if (info == "") {
            info = getString(R.string.tx_info_warning)
        }

        rootInfos!!.add(InfoItem(getString(R.string.tx_lb_sdk_version), info, "ic_sdk_version"))

        // When a_2.c() is true, the value is the text of a_2.a(), a space, then the ok string.
        rootInfos!!.add(InfoItem(getString(R.string.tx_lb_busybox_status), if (a_2.c()) a_2.a() + " " + getString(R.string.tx_busybox_ok) else getString(R.string.tx_busybox_not), "ic_busybox_status"))

        info = Build.BOOTLOADER
        if (info == null || info == "") {
            info = getString(R.string.tx_info_warning)
        }

        rootInfos!!.add(InfoItem(getString(R.string.tx_lb_bootloader), info, "ic_bootloader"))
        info = System.getProperty("os.name")
        if (info == null || info == "") {
            info = getString(R.string.tx_info_warning)
        }

        rootInfos!!.add(InfoItem(getString(R.string.tx_lb_kernel), info, "ic_kernel"))

        // Both branches add the same six labels in the same order, so row positions do not depend
        // on the flag.
        if (premiumState == 1) {
            info = System.getProperty("os.version")
            if (info == null || info == "") {
                info = getString(R.string.tx_info_warning)
            }

            rootInfos!!.add(InfoItem(getString(R.string.tx_lb_kernel_version), info, "ic_kernel_version"))

            // The setting is read with default 0, so a missing setting shows as off; only 1 shows
            // on.
            rootInfos!!.add(InfoItem(getString(R.string.tx_lb_adb),
                    if (Settings.Secure.getInt(activity.applicationContext.contentResolver, Settings.Global.ADB_ENABLED, 0) == 1)
                        getString(R.string.tx_status_on)
                    else getString(R.string.tx_status_of), "ic_adb_status"))

            info = Build.FINGERPRINT
            if (info == null || info == "") {
                info = getString(R.string.tx_info_warning)
            }

            rootInfos!!.add(InfoItem(getString(R.string.tx_lb_fingerprint), info, "ic_build_fingerprint"))

            info = System.getProperty("java.vm.version")
            // A VM version starting with "2", such as "2.1.0", shows ART; "1.6.0" or a null
            // property shows Dalvik.
            rootInfos!!.add(InfoItem(getString(R.string.tx_lb_runtime),
                    if (info != null && info.startsWith("2")) getString(R.string.tx_runtime_art) else getString(R.string.tx_runtime_dalvik), "ic_build_runtime"))

            // Before ICE_CREAM_SANDWICH the radio version comes from the Build.RADIO field; from
            // then on, getRadioVersion() is used.
            info = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) Build.RADIO else Build.getRadioVersion()
            if (info == null || info == "") {
                info = getString(R.string.tx_info_warning)
            }

            rootInfos!!.add(InfoItem(getString(R.string.tx_lb_radio), info, "ic_build_radio"))
            rootInfos!!.add(InfoItem(getString(R.string.tx_lb_xposed), getXposedStatus("de.robv.android.xposed.installer"), "ic_xposed_framework"))
        }
        else {
            // Each locked row keeps its real label but shows the locked text and the shared lock
            // icon.
            rootInfos!!.add(InfoItem(getString(R.string.tx_lb_kernel_version), getString(R.string.tx_result_locked_pro), "ic_device_pro_lock"))
            rootInfos!!.add(InfoItem(getString(R.string.tx_lb_adb), getString(R.string.tx_result_locked_pro), "ic_device_pro_lock"))
            rootInfos!!.add(InfoItem(getString(R.string.tx_lb_fingerprint), getString(R.string.tx_result_locked_pro), "ic_device_pro_lock"))
            rootInfos!!.add(InfoItem(getString(R.string.tx_lb_runtime), getString(R.string.tx_result_locked_pro), "ic_device_pro_lock"))
            rootInfos!!.add(InfoItem(getString(R.string.tx_lb_radio), getString(R.string.tx_result_locked_pro), "ic_device_pro_lock"))
            rootInfos!!.add(InfoItem(getString(R.string.tx_lb_xposed), getString(R.string.tx_result_locked_pro), "ic_device_pro_lock"))
        }
        // The adapter gets the same list instance and the application context rather than the
        // activity.
        adapter = InfoAdapter(rootInfos!!, activity.applicationContext)
        recyclerView!!.setAdapter(adapter)


        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

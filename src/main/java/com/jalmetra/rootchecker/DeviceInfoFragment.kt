/*
 * Builds a list of device facts as label, value and icon-name rows and shows them in a vertical
 * RecyclerView through an InfoAdapter. Everything happens in onCreateView, which reads the stored
 * premium flag, gets the TelephonyManager and fills infoList in a fixed order before attaching the
 * adapter. The first five rows (brand, model, device, manufacturer, product) are added
 * unconditionally. The next five (IMEI, board, display, hardware, build ID) show real values only
 * when the flag equals 1. Otherwise they show a locked text with a lock icon, so the list always
 * holds ten rows.
 */
package com.jalmetra.rootchecker

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class DeviceInfoFragment : Fragment() {
    /**
     * Reassigned to an empty list on each onCreateView, so recreating the view rebuilds the rows
     * instead of appending a second set.
     */
    private var infoList: MutableList<InfoItem> = mutableListOf()
    private var telephonyManager: TelephonyManager?= null
    /**
     * Only the value 1 counts as premium. Any other stored value takes the locked branch.
     */
    private var premiumState: Int = 0

    private lateinit var recyclerView       : RecyclerView
    private lateinit var adapter            : RecyclerView.Adapter<*>
    private lateinit var layoutManager      : RecyclerView.LayoutManager

    override fun onCreateView(
            inflater: LayoutInflater?, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater!!.inflate(R.layout.tab2, container, false)
        // Must be read before the rows are built because the second half of the list branches on
        // it. The current value, 0 on first creation, is passed as the fallback argument.
        premiumState = PreferenceUtil.getIntPref("isPremium", premiumState, context)
        // Cast to a nullable type, so the identifier reads below go through safe calls on
        // telephonyManager.
        telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)

        // LinearLayoutManager is used here, this will layout the elements in a similar fashion
        // to the way ListView would layout elements. The RecyclerView.LayoutManager defines how
        // elements are laid out.
        layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager

        // Clears any list kept from an earlier view before rows are added.
        infoList = mutableListOf()
        //Brand
        var infoLabel = getString(R.string.tx_lb_device_brand)
        var infoValue = Build.BRAND
        var infoIcon  = "ic_device_brand"
        // Only the brand is upper-cased, so "abc" is shown as "ABC". Every other row keeps the raw
        // Build text.
        if (infoValue != null && infoValue != "") {
            infoValue = infoValue.toUpperCase()
        }else{
            // A null or empty field is never shown blank. The warning string takes its place, and
            // each row below repeats this pattern.
            infoValue = getString(R.string.tx_info_warning)
        }
        infoList.add(InfoItem(infoLabel, infoValue, infoIcon))
        //Model
        infoLabel = getString(R.string.tx_lb_device_model)
        infoValue = Build.MODEL
        infoIcon  = "ic_device_model"
        if (infoValue == null || infoValue == "") {
            infoValue = getString(R.string.tx_info_warning)
        }
        infoList.add(InfoItem(infoLabel, infoValue, infoIcon))
        //Device
        infoLabel = getString(R.string.tx_lb_device_name)
        infoValue = Build.DEVICE
        infoIcon  = "ic_device_name"
        if (infoValue == null || infoValue == "") {
            infoValue = getString(R.string.tx_info_warning)
        }
        infoList.add(InfoItem(infoLabel, infoValue, infoIcon))
        //Manufacture
        infoLabel = getString(R.string.tx_lb_device_mfg)
        infoValue = Build.MANUFACTURER
        infoIcon  = "ic_device_manufacture"
        if (infoValue == null || infoValue == "") {
            infoValue = getString(R.string.tx_info_warning)
        }
        infoList.add(InfoItem(infoLabel, infoValue, infoIcon))
        //Product
        infoLabel = getString(R.string.tx_lb_device_prod)
        infoValue = Build.PRODUCT
        infoIcon  = "ic_device_product"
        if (infoValue == null || infoValue == "") {
            infoValue = getString(R.string.tx_info_warning)
        }
        infoList.add(InfoItem(infoLabel, infoValue, infoIcon))
        //IMEI
        if (premiumState == 1){ //premium
            //IMEI
            infoLabel = getString(R.string.tx_lb_device_imei)

            // Covers SDK levels up to N_MR1 through deviceId; the imei accessor is used from O upward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                // Each deviceId access calls the getter again. The null check, the empty check and
                // the read are three separate calls.
                if (telephonyManager?.deviceId != null) {
                    if (telephonyManager?.deviceId != "") {
                        // toString on the safe-call result is reached only after both checks have
                        // passed, so it yields the identifier text.
                        infoValue = telephonyManager?.deviceId.toString()
                    }else{
                        infoValue = getString(R.string.tx_info_warning)
                    }
                }else{
                    infoValue = getString(R.string.tx_info_warning)
                }

            } else {
                // From O upward the identifier comes from the imei accessor instead of deviceId.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (telephonyManager?.imei != null) {
                        if (telephonyManager?.imei != "") {
                            // The non-null assertion rests on the null check two lines above,
                            // taken on a separate call to the getter.
                            infoValue = telephonyManager?.imei!!
                        }else{
                            infoValue = getString(R.string.tx_info_warning)
                        }
                    }else{
                        infoValue = getString(R.string.tx_info_warning)
                    }
                }else{
                    // Any SDK level outside both tested ranges falls back to the warning string.
                    infoValue = getString(R.string.tx_info_warning)
                }
            }
            // The icon is set after the version branches because those branches only assign
            // infoValue.
            infoIcon  = "ic_device_imei"
            // Whichever branch ran, infoValue holds either the identifier or the warning string at
            // this point.
            infoList.add(InfoItem(infoLabel, infoValue, infoIcon))
            //Board
            infoLabel = getString(R.string.tx_lb_device_board)
            infoValue = Build.BOARD
            infoIcon  = "ic_phone_board"
            if (infoValue == null || infoValue == "") {
                infoValue = getString(R.string.tx_info_warning)
            }
            infoList.add(InfoItem(infoLabel, infoValue, infoIcon))
            //Display
            infoLabel = getString(R.string.tx_lb_device_display)
            infoValue = Build.DISPLAY
            infoIcon  = "ic_device_display"
            if (infoValue == null || infoValue == "") {
                infoValue = getString(R.string.tx_info_warning)
            }
            infoList.add(InfoItem(infoLabel, infoValue, infoIcon))
            //Hardware
            infoLabel = getString(R.string.tx_lb_device_hardware)
            infoValue = Build.HARDWARE
            infoIcon  = "ic_phone_hardware"
            if (infoValue == null || infoValue == "") {
                infoValue = getString(R.string.tx_info_warning)
            }
            infoList.add(InfoItem(infoLabel, infoValue, infoIcon))
            //BID
            infoLabel = getString(R.string.tx_lb_device_bid)
            infoValue = Build.ID
            infoIcon  = "ic_device_id"
            if (infoValue == null || infoValue == "") {
                infoValue = getString(R.string.tx_info_warning)
            }
            infoList.add(InfoItem(infoLabel, infoValue, infoIcon))
        }else{
            //IMEI
            infoLabel = getString(R.string.tx_lb_device_imei)
            // In the locked branch, every premium row shares the same locked value and lock icon,
            // and only the label differs.
            infoValue = getString(R.string.tx_result_locked_pro)
            infoIcon  = "ic_device_pro_lock"
            infoList.add(InfoItem(infoLabel, infoValue, infoIcon))
            //Board
            infoLabel = getString(R.string.tx_lb_device_board)
            infoValue = getString(R.string.tx_result_locked_pro)
            infoIcon  = "ic_device_pro_lock"
            infoList.add(InfoItem(infoLabel, infoValue, infoIcon))
            //Display
            infoLabel = getString(R.string.tx_lb_device_display)
            infoValue = getString(R.string.tx_result_locked_pro)
            infoIcon  = "ic_device_pro_lock"
            infoList.add(InfoItem(infoLabel, infoValue, infoIcon))
            //Hardware
            infoLabel = getString(R.string.tx_lb_device_hardware)
            infoValue = getString(R.string.tx_result_locked_pro)
            infoIcon  = "ic_device_pro_lock"
            infoList.add(InfoItem(infoLabel, infoValue, infoIcon))
            //BID
            infoLabel = getString(R.string.tx_lb_device_bid)
            infoValue = getString(R.string.tx_result_locked_pro)
            infoIcon  = "ic_device_pro_lock"
            infoList.add(InfoItem(infoLabel, infoValue, infoIcon))
        }
        // The adapter gets the application context rather than the activity. The assertion assumes
        // the fragment is attached while its view is created.
        val appContext = activity!!.applicationContext
        adapter = InfoAdapter(infoList, appContext)
        // Attached only after infoList is complete, so the adapter sees all ten rows from the
        // start.
        recyclerView.adapter = adapter
        return view
    }

    /**
     * Adds nothing beyond the base behaviour. The recyclerView and adapter fields keep their
     * references until the next onCreateView reassigns them.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}

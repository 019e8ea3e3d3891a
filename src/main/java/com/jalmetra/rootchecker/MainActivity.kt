/*
 * Hosts the app's main screen: three tabbed fragments in a ViewPager, a banner ad for users who
 * are not premium, and an in-app purchase flow for one pro product. onCreate reads the stored
 * premium flag, wires the toolbar, pager and tabs, then creates a billing processor. Its handler
 * callbacks store the flag and start a fresh MainActivity. The shared isPremium field is reread in
 * onResume and decides in onPrepareOptionsMenu whether the "pro" menu item shows. readyToPurchase
 * is set only by the billing initialization callback, and the pro menu action checks it before
 * starting a purchase.
 */
package com.jalmetra.rootchecker

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.jalmetra.rootchecker.billing.BillingProcessor2
import com.jalmetra.rootchecker.billing.PurchaseInfo
import org.codechimp.apprater.AppRater

class MainActivity : AppCompatActivity() {


    /**
     * Holds this activity itself and is assigned in onCreate; the billing callbacks dereference it
     * with !!, so they depend on onCreate having run first.
     */
    var appContext: Context? = null

    private var pagerAdapter  : SectionsPagerAdapter? = null
    private var viewPager : ViewPager? = null

    private var adView : AdView? = null

    /**
     * A value of 1 means the pro version is unlocked, and any other value counts as free. It is
     * also passed as the default to getIntPref, so the first read falls back to 0 and later reads
     * fall back to the last known value.
     */
    private var isPremium = 0
    private var billingProcessor : BillingProcessor2? = null
    private var readyToPurchase = false

    private val TAG = "iabv3"

    /**
     * The SKU that is bought from the pro menu item and matched against owned products during
     * restore and in the owned-purchase check at the end of onCreate.
     */
    private val productId="com.jalmetra.rootchecker.proversion"

    //Base64-encoded license public key of the app
    private val licenseKey="YOUR_LICENSE_KEY"

    //merchant id used to verify purchases
    private val merchantId="YOUR_MERCHANT_ID"

    /**
     * With no billing processor, the safe call yields null and the result goes straight to super.
     * Otherwise super only receives results for which the handler returns false.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Pass on the activity result to the helper for handling
        if (billingProcessor?.handleActivityResult(requestCode, resultCode, data) == null) {
            super.onActivityResult(requestCode, resultCode, data)
        } else if (!billingProcessor!!.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        appContext = this
        // Read before the ad block further down, because that block uses this value to decide
        // whether a banner is requested at all.
        isPremium = PreferenceUtil.getIntPref("isPremium", isPremium, appContext!!)

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, getString(R.string.admob_app_id))

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        val fm = supportFragmentManager
        // Create the adapter that will return a fragment for each of the three
        // primary sections of the app.
        pagerAdapter = SectionsPagerAdapter(fm)

        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.container)
        viewPager!!.setAdapter(pagerAdapter)

        val tabLayout : TabLayout = findViewById(R.id.tabs)
        // These two listeners keep the pager and the tabs in sync both ways: swiping a page
        // selects its tab, and tapping a tab scrolls the pager.
        viewPager!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))

        //This line is used for APPRATER - app release management
        //*****************************START
        AppRater.app_launched(this)
        //*****************************END

        if (!BillingProcessor2.isIabServiceAvailable(this)){
            // This only warns the user; setup continues and the billing processor is still created
            // below.
            val errorMsg = getString(R.string.err_msg_play_service)
            showToast(errorMsg)
        }

        billingProcessor = BillingProcessor2(this, licenseKey, merchantId, object : BillingProcessor2.IBillingHandler {
            override fun onProductPurchased(productId: String, details: PurchaseInfo) {
                showToast(getString(R.string.err_msg_purchased) + productId)
                Log.e(TAG,"onProductPurchased: $productId")
                // The flag is written to preferences rather than to isPremium. The new
                // MainActivity reads it in its own onCreate, and this instance is not finished, so
                // it stays on the back stack.
                PreferenceUtil.setFlag("isPremium", appContext!!)
                startActivity(Intent(appContext, MainActivity::class.java))

            }
            override fun onBillingError(errorCode: Int) {
                showToast(getString(R.string.err_msg_billing)+Integer.toString(errorCode))
            }
            override fun onBillingInitialized() {
                Log.e(TAG, "onBillingInitialized")

                // Until this callback fires, the pro menu action shows an error toast instead of
                // purchasing.
                readyToPurchase = true
            }
            override fun onPurchaseHistoryRestored() {
                Log.e(TAG, "onPurchaseHistoryRestored")
                // Every owned SKU gets a log line and a toast, but only the pro SKU stores the
                // flag and starts a new activity.
                for (sku in billingProcessor!!.listOwnedProducts()) {
                    Log.e(TAG, "Owned Managed Product: $sku")

                    showToast(getString(R.string.err_msg_purchase_restore) +sku)
                    //only if it's the pro product.
                    if(sku==productId) {
                        PreferenceUtil.setFlag("isPremium", appContext!!)
                        startActivity(Intent(appContext, MainActivity::class.java))
                    }
                }

            }
        })

        // Only this branch looks up the ad view and attaches the listener, so for premium users
        // adView stays null and both listener callbacks skip their work.
        if (isPremium != 1) {
            adView = findViewById(R.id.adView)
            adView?.adListener = adListener
            val adRequest = AdRequest.Builder().build()
            adView?.loadAd(adRequest)

        }



        // A successful load is followed by a check of the pro SKU. A flag stored here is not
        // copied into isPremium now, so the banner above was already requested on this launch.
        // onResume, which runs after onCreate, rereads the preference and so updates the menu.
        if(billingProcessor!!.loadOwnedPurchasesFromGoogle()) {
            if(billingProcessor!!.isPurchased(productId)){
                Log.d(TAG,"Restored")
                PreferenceUtil.setFlag("isPremium", appContext!!)
            } else {
                Log.d(TAG,"Purchase was not found on your Account\\nPlease use the 'Buy Pro' in Menu to unlock the Full Version")
            }
        } else {
            Log.d(TAG,"Have not Purchased")
        }

    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onDestroy() {
        //clear the billing processor
        if (billingProcessor != null) {
            // Releasing here ends the billing connection opened in onCreate before the activity is
            // torn down.
            billingProcessor!!.release()
        }
        super.onDestroy()
    }



    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        when (id) {
            R.id.pro -> {
                // Tapping "pro" before billing has initialized only shows a toast.
                if (!readyToPurchase) {
                    Log.e(TAG,"Billing not initialized.")
                    val errorMsg = getString(R.string.err_msg_billing_init)
                    showToast(errorMsg)
                } else {
                    billingProcessor!!.purchase(this, productId)
                }
                return true
            }
            R.id.device -> {
                //open the market for another application
                val url = getString(R.string.device_app_url)
                // First tries the short store URL; if no app can handle it, the long web URL is
                // opened instead.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                try {
                    startActivity(intent)
                } catch (ex: ActivityNotFoundException) {
                    startActivity( Intent( Intent.ACTION_VIEW, Uri.parse(getString(R.string.device_app_long_url))))
                }

                return true
            }
            R.id.rate -> {
                val url = getString(R.string.app_url)
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                try {
                    startActivity(intent)
                } catch (ex: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.app_long_url))))
                }
                return true
            }
            R.id.Share -> {
                //Wrap the text that you want to share in an intent.
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_share_url))
                sendIntent.type = "text/plain"
                startActivity(sendIntent)

                return true
            }
            R.id.report -> {
                val TO = arrayOf(getString(R.string.dev_email))
                val emailIntent = Intent(Intent.ACTION_SEND)
                emailIntent.data = Uri.parse("mailto:")
                emailIntent.type = "text/plain"

                emailIntent.putExtra(Intent.EXTRA_EMAIL, TO)
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject) )

                try {
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.email_content)))
                    // The main activity closes once the email chooser has started; if no email app
                    // exists, only a toast appears and the activity stays open.
                    finish()
                } catch (ex: android.content.ActivityNotFoundException) {
                    Toast.makeText(this, getString(R.string.email_error), Toast.LENGTH_SHORT).show()
                }

                return true
            }
            R.id.Exit -> {
                // There is no return in this branch, so after finish() control reaches the super
                // call below, as it does for unknown item ids.
                this.finish()
            }



        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)

        val pro = menu?.findItem(R.id.pro)
        // Any value other than 1 keeps the pro item visible, including the default 0 used before
        // any purchase.
        if (isPremium == 1) {
            Log.e(TAG,"Already purchased")
            pro?.isVisible = false
        } else {
            Log.e(TAG,"Opening purchase activity")
            pro?.isVisible = true
        }

        return true
    }


    override fun onResume() {
        super.onResume()
        // Picks up a flag stored by the billing callbacks or by the owned-purchase check, using
        // the current value as the fallback.
        isPremium = PreferenceUtil.getIntPref("isPremium", isPremium, appContext!!)
    }


    /**
     * A pager adapter that returns a fragment corresponding to one of the
     * sections/tabs/pages.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            // getItem is called to instantiate the fragment for the given page.
            return createFragment(position)
        }

        /**
         * Must match the cases 0 to 2 handled by createFragment.
         */
        override fun getCount(): Int = 3

    }


    /**
     * Shows a long Toast
     *
     * @param msg A String to be shown
     */
    private fun showToast(msg: String) {
        Toast.makeText(this@MainActivity, msg, Toast.LENGTH_LONG).show()
    }

    private val adListener = object : AdListener(){
        // Code to be executed when an ad finishes loading.
        override fun onAdLoaded() {
            super.onAdLoaded()
            if (adView != null) {
                // The pager is found through a lazily built id-to-view cache: on a miss it calls
                // findViewById, creating the map if needed, and stores the result.
                val container = ViewIds.Id.container
                var ctrl = viewCache?.get(container)
                if (ctrl == null) {
                    ctrl = findViewById(container)
                    if (viewCache == null) viewCache = HashMap()
                    viewCache!![container] = ctrl
                }

                val lp = (ctrl as ViewPager).layoutParams as ViewGroup.MarginLayoutParams
                // The banner is only shown once an ad has loaded. The pager's bottom margin
                // becomes the smart-banner height plus 5 pixels so the banner does not cover page
                // content; on a 50-pixel banner the margin is 55.
                lp.bottomMargin = AdSize.SMART_BANNER.getHeightInPixels(this@MainActivity) + 5
                adView?.visibility = AdView.VISIBLE
            }
        }

        // Code to be executed when an ad request fails (e.g. no network connectivity or device failed ad).
        override fun onAdFailedToLoad(errorCode: Int) {
            super.onAdFailedToLoad(errorCode)
            if (adView != null)
                // A failed request hides the banner, and the pager margin keeps whatever value it
                // had.
                adView?.visibility = AdView.GONE
        }
    }

    /**
     * Stays null until the first onAdLoaded fills it.
     */
    var viewCache : HashMap<Int, View>? = null


    companion object {
        /**
         * Returns a fragment corresponding to
         * one of the sections/tabs/pages.
         */
        fun createFragment(position: Int): Fragment {
            // Positions outside 0 to 2 fall back to the root info page.
            return when(position){
                0 -> RootInfoFragment()
                1 -> ScrollingTextFragment()
                2 -> DeviceInfoFragment()
                else -> RootInfoFragment()
            }
        }
    }
}

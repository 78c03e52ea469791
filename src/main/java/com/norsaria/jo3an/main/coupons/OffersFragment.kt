/*
 * Hosts a two-page ViewPager with tabs. Page 0 lists offers, and page 1 shows coupons built from
 * the cart, slider and code arguments. onViewCreated reads the arguments and publishes the tab
 * layout, add-coupon icon and code field through companion fields. initViews then builds the
 * pager, tints it according to App.market, and opens the coupons tab when cart or slider is true.
 */
package com.norsaria.jo3an.main.coupons

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.norsaria.jo3an.App
import com.norsaria.jo3an.PagerNewAdapter
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.utils.removeFragment
import kotlinx.android.synthetic.main.fragment_offers.view.*

class OffersFragment : Fragment() {

    private lateinit var root: View
    private lateinit var mainActivity: MainActivity
    private var cart: Boolean? = false
    private var slider: Boolean? = false
    private var code: String? = null

    companion object {
        /**
         * These static references are set in onViewCreated and overwritten by each new view of
         * this class.
         */
        var tab_layout_new: TabLayout? = null
        var add_coupon_new: ImageView? = null
        var code_new: EditText? = null
    }

    // Called on an existing instance but returns a separate fragment. cart is stored under the key
    // data, and onViewCreated reads it back from there.
    fun newInstance(cart: Boolean = false, slider: Boolean = false, code: String?): OffersFragment {
        val fragment = OffersFragment()
        val args = Bundle()
        args.putBoolean("data", cart)
        args.putBoolean("slider", slider)
        args.putString("code", code)
        fragment.arguments = args
        return fragment
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_offers, container, false)
        return root.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity = activity as MainActivity
        cart = arguments?.getBoolean("data", false)
        slider = arguments?.getBoolean("slider", false)
        // When code was passed as null, the stored value is null and getString returns the
        // default, so code becomes an empty string. If arguments itself is null, cart, slider and
        // code all stay null.
        code = arguments?.getString("code", "")
        // Assigned before initViews, which reads tab_layout_new in setupWithViewPager, in market
        // and when selecting a tab.
        tab_layout_new = root.tl_fo_tab_layout
        add_coupon_new = root.add_coupon
        code_new = root.code
        initViews()
    }

    private fun market() {
        // With App.market set, the toolbar, the tab indicator and the selected tab text use the
        // market color, and unselected text uses hintColor. Otherwise only the toolbar changes, to
        // colorPrimary.
        if (App.market) {
            root.toolbar.setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.market))
            tab_layout_new?.setSelectedTabIndicatorColor(
                ContextCompat.getColor(
                    mainActivity,
                    R.color.market
                )
            )
            tab_layout_new?.setTabTextColors(
                ContextCompat.getColor(mainActivity, R.color.hintColor),
                ContextCompat.getColor(mainActivity, R.color.market)
            )
        } else {
            root.toolbar.setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.colorPrimary))
        }
    }

    private fun initViews() {
        val adapter = PagerNewAdapter(childFragmentManager)
        root.back.setOnClickListener {
            removeFragment(mainActivity, this)
        }
        adapter.addFragment(OfferFragment(), resources.getString(R.string.Offers))
        // The order of addFragment calls fixes the tab indices: Offers is tab 0 and Coupons is tab
        // 1.
        adapter.addFragment(CouponsFragment().newInstance(cart, slider, code), resources.getString(R.string.coupons))
        root.vp_fo_view_pager?.adapter = adapter
        tab_layout_new?.setupWithViewPager(root.vp_fo_view_pager)
        market()
        root.ID_OF.setOnClickListener {
        }
        // Comparing with true treats null as false, so missing arguments leave tab 0 selected.
        // This runs after setupWithViewPager, so tab 1 already exists.
        if(cart==true || slider==true) {
            tab_layout_new?.getTabAt(1)!!.select()
        }
    }
}

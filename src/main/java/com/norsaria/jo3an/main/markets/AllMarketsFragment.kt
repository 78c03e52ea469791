/*
 * Shows a tabbed pager with MarketsFragment and MarketsTakeawayFragment, plus a search field and a
 * back button. onCreateView inflates the layout into root; onViewCreated then reads the takeaway
 * argument written by newInstance, stores the tab layout in the companion, and calls initView to
 * wire everything. When takeaway is true, the second tab is selected on start.
 */
package com.norsaria.jo3an.main.markets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.booking.rtlviewpager.RtlViewPager
import com.google.android.material.tabs.TabLayout
import com.norsaria.jo3an.PagerNewAdapter
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.markets.searchMarket.SearchMarketFragment
import com.norsaria.jo3an.utils.addFragment
import com.norsaria.jo3an.utils.removeFragment

class AllMarketsFragment : Fragment() {

    private lateinit var mainContext: MainActivity

    /**
     * Nullable because getBoolean is reached through arguments?., so it becomes null when no
     * arguments are set; the later == true check treats null as false.
     */
    private var takeaway: Boolean? = false

    companion object {
        /**
         * Shared by every instance and reassigned on each onViewCreated, so it holds the most
         * recently created tab layout.
         */
        var tabLayout: TabLayout? = null
    }

    private lateinit var root: View
    private var searchMarketFragment: SearchMarketFragment? = null


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_all_markets, container, false)
        return root.rootView
    }

    /**
     * Instance method: it builds a separate fragment whose arguments carry "takeaway", for example
     * newInstance(true) opens on the second tab.
     */
    fun newInstance(takeaway: Boolean = false): AllMarketsFragment {
        val fragment = AllMarketsFragment()
        val args = Bundle()
        args.putBoolean("takeaway", takeaway)
        fragment.arguments = args
        return fragment
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainContext = activity as MainActivity
        // Relies on root having been set in onCreateView, which runs first.
        tabLayout = root.findViewById(R.id.tl_fam_tab_layout)
        takeaway = this.arguments?.getBoolean("takeaway", false)
        initView()
    }

    private fun initView() {

        // Consumes clicks so they do not reach the views underneath
        root.findViewById<ConstraintLayout>(R.id.cl_fam_no_click).setOnClickListener {

        }

        root.findViewById<TextView>(R.id.et_fam_search).setOnClickListener {

            searchMarketFragment = SearchMarketFragment().newInstance("")
            addFragment(
                mainContext, com.norsaria.jo3aan.R.id.content_frame, searchMarketFragment!!, "MarketFragment"
            )
            // Records the search screen as the activity's current fragment.
            MainActivity.currentFragment = searchMarketFragment
        }

        val adapter = PagerNewAdapter(childFragmentManager)
        adapter.addFragment(MarketsFragment(), resources.getString(R.string.DELIVERY2))
        adapter.addFragment(
            MarketsTakeawayFragment(), resources.getString(R.string.TAKEAWAY3)
        )
        root.findViewById<RtlViewPager>(R.id.pv_fam_view_pager).adapter = adapter
        // Runs after the adapter is set, so the tabs are built from the titles added above.
        root.findViewById<TabLayout>(R.id.tl_fam_tab_layout)
            .setupWithViewPager(root.findViewById(R.id.pv_fam_view_pager))

        root.findViewById<ImageView>(R.id.back3).setOnClickListener {
            removeFragment(mainContext, this)
        }
        if (takeaway == true) {
            // Index 1 is the second page added, MarketsTakeawayFragment.
            root.findViewById<TabLayout>(R.id.tl_fam_tab_layout)?.getTabAt(1)!!.select()
        }


    }

}

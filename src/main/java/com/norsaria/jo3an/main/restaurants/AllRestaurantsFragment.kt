/*
 * Shows restaurants on delivery and takeaway pages behind a tab bar, under a collapsible search
 * bar. Arguments set by newInstance or newInstance2 are read in onViewCreated before initViews
 * runs, so the category id and takeaway flag are ready when pages and the selected tab are set up.
 * initViews wires the search icons to the expandable container, whose listener swaps which icon
 * shows, then binds the pager adapter to the tab layout.
 */
package com.norsaria.jo3an.main.restaurants

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.booking.rtlviewpager.RtlViewPager
import com.github.aakira.expandablelayout.ExpandableLayoutListener
import com.github.aakira.expandablelayout.ExpandableRelativeLayout
import com.google.android.material.tabs.TabLayout
import com.norsaria.jo3an.PagerNewAdapter
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.utils.removeFragment

class AllRestaurantsFragment : Fragment() {

    lateinit var root: View
    private lateinit var mainActivity: MainActivity
    /**
     * Becomes null rather than false when the fragment has no arguments, so it is tested with ==
     * true.
     */
    private var takeaway: Boolean? = false
    private var categoryId: ArrayList<String>? = null
    private var id: String? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // root must be set here before onViewCreated, since every view lookup in initViews goes
        // through it.
        root = inflater.inflate(R.layout.fragment_all_restaurants, container, false)
        // The view is inflated with attachToRoot false and so has no parent yet, which makes its
        // rootView the inflated view itself.
        return root.rootView
    }


    /**
     * Called on an existing instance but returns a new fragment; the "categoryId" key must match
     * the one read in onViewCreated.
     */
    fun newInstance(categoryId: ArrayList<String>): AllRestaurantsFragment {
        val myFragment = AllRestaurantsFragment()

        val args = Bundle()
        args.putStringArrayList("categoryId", categoryId)
        myFragment.arguments = args

        return myFragment
    }
    fun newInstance2(takeaway: Boolean = false): AllRestaurantsFragment {
        val myFragment = AllRestaurantsFragment()

        val args = Bundle()
        args.putBoolean("takeaway", takeaway)
        myFragment.arguments = args

        return myFragment
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mainActivity = activity as MainActivity
        takeaway = arguments?.getBoolean("takeaway", false)
        categoryId = arguments?.getStringArrayList("categoryId")
        // The last category in the list is the one used
        categoryId?.forEach {
            id = it
        }


        initViews()
    }

    fun initViews() {
        // Swallow clicks so they don't reach the views underneath
        root.findViewById<ConstraintLayout>(R.id.cl_far_no_click).setOnClickListener {

        }
        val pagerAdapter = PagerNewAdapter(childFragmentManager)
        // Starts the search bar expanded; search3 and close2 then toggle it open and shut.
        root.findViewById<ExpandableRelativeLayout>(R.id.containerFriesExpandable).expand()
        root.findViewById<ImageView>(R.id.search3).setOnClickListener {
            root.findViewById<ExpandableRelativeLayout>(R.id.containerFriesExpandable).toggle()
        }
        root.findViewById<ImageView>(R.id.close2).setOnClickListener {
            root.findViewById<EditText>(R.id.search).setText("")
            root.findViewById<ExpandableRelativeLayout>(R.id.containerFriesExpandable).toggle()
        }
        root.findViewById<ImageView>(R.id.back).setOnClickListener {
            removeFragment(mainActivity, this)
        }
        root.findViewById<ExpandableRelativeLayout>(R.id.containerFriesExpandable).setListener(object :
            ExpandableLayoutListener {
            override fun onPreOpen() {

            }
            override fun onPreClose() {
            }
            // Each state shows only the icon whose action fits it: close2 while open, search3
            // while closed.
            override fun onOpened() {
                root.findViewById<ImageView>(R.id.close2).visibility = View.VISIBLE
                root.findViewById<ImageView>(R.id.search3).visibility = View.GONE
            }
            override fun onClosed() {
                root.findViewById<ImageView>(R.id.close2).visibility = View.GONE
                root.findViewById<ImageView>(R.id.search3).visibility = View.VISIBLE
            }
            override fun onAnimationStart() {}
            override fun onAnimationEnd() {}
        })

        // Without a category the delivery page is unfiltered; with one it gets a single-item list
        // holding that id. The takeaway page is added the same way in both branches.
        if (id == null) {
            pagerAdapter.addFragment(
                RestaurantsFragment(),
                resources.getString(R.string.DELIVERY2)
            )
            pagerAdapter.addFragment(
                RestaurantsTakeawayFragment(),
                resources.getString(R.string.TAKEAWAY2)
            )
        } else {
            pagerAdapter.addFragment(
                RestaurantsFragment().newInstance(
                    arrayListOf(
                        id!!
                    )
                ),
                resources.getString(R.string.DELIVERY2)
            )
            pagerAdapter.addFragment(
                RestaurantsTakeawayFragment(),
                resources.getString(R.string.TAKEAWAY2)
            )
        }


        // Both branches add exactly two pages, so the tabs built from the adapter exist at indexes
        // 0 and 1 for the !! lookups below.
        root.findViewById<RtlViewPager>(R.id.vp_far_view_pager)?.adapter = pagerAdapter
        root.findViewById<TabLayout>(R.id.tl_far_tab_layout)
            .setupWithViewPager(root.findViewById<RtlViewPager>(R.id.vp_far_view_pager))
        root.findViewById<TabLayout>(R.id.tl_far_tab_layout).getTabAt(0)!!
            .setIcon(R.drawable.deliver_tab)
        root.findViewById<TabLayout>(R.id.tl_far_tab_layout).getTabAt(1)!!
            .setIcon(R.drawable.take_away_tab)

        // The pager opens on tab 0, delivery, unless the takeaway argument is true.
        if (takeaway == true) {
            root.findViewById<TabLayout>(R.id.tl_far_tab_layout).getTabAt(1)!!
                .select()
        }


    }
}

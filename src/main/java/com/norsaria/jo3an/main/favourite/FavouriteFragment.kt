/*
 * Shows a favourites screen with two tabbed pages inside a pager, one for favourite restaurants
 * and one for favourite meals. Once the view exists, market() uses App.market to pick the toolbar
 * and tab colours and the two tab titles. initViews() then builds the pager from those titles and
 * wires the back button. The titles are fields shared between these steps, so market() has to run
 * first.
 */
package com.norsaria.jo3an.main.favourite

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.booking.rtlviewpager.RtlViewPager
import com.google.android.material.tabs.TabLayout
import com.norsaria.jo3an.App
import com.norsaria.jo3an.PagerNewAdapter
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.favourite.meals.FavouriteMealsFragment
import com.norsaria.jo3an.main.favourite.restaurants.FavouriteRestaurantsFragment
import com.norsaria.jo3an.utils.LocaleManager
import com.norsaria.jo3an.utils.removeFragment

class FavouriteFragment : Fragment() {
    private lateinit var mainActivity: MainActivity
    private lateinit var root: View
    private var titleRestaurants = ""
    private var titleMeals = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching to container; root is kept for every later view lookup in
        // this fragment.
        root = inflater.inflate(R.layout.fragment_favourite, container, false)
        return root.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity = activity as MainActivity
        // Must come before initViews(): the pager reads the titles that market() sets, and they
        // are empty strings until then.
        market()
        initViews()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Wipes whatever super stored, so this fragment leaves nothing in the bundle for a later
        // restore.
        outState.clear()
    }

    override fun onAttach(newBase: Context) {
        // The fragment is attached with the context returned by LocaleManager.setLocale instead of
        // the one passed in.
        super.onAttach(LocaleManager.setLocale(newBase))
    }

    private fun market() {
        if (App.market) {
            root.findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.market))
            root.findViewById<TabLayout?>(R.id.tl_ff_tab_layout)?.setSelectedTabIndicatorColor(ContextCompat.getColor(mainActivity, R.color.market))
            // Unselected tabs use hintColor and the selected tab uses the market colour; the else
            // branch leaves tab colours as the layout sets them.
            root.findViewById<TabLayout?>(R.id.tl_ff_tab_layout)?.setTabTextColors(ContextCompat.getColor(mainActivity, R.color.hintColor), ContextCompat.getColor(mainActivity, R.color.market))
            titleRestaurants = resources.getString(R.string.Favorite_market)
            titleMeals = resources.getString(R.string.Favorite_products)
        } else {
            root.findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.colorPrimary))
            titleRestaurants = resources.getString(R.string.favoriteRestaurants)
            titleMeals = resources.getString(R.string.favoriteMeals)
        }
    }

    private fun initViews() {
        initPager()
        root.findViewById<ImageView>(R.id.back).setOnClickListener {
            mainActivity.removeFragment(this)
        }
    }

    private fun initPager() {
        val pagerAdapter = PagerNewAdapter(childFragmentManager)
        // Page order sets tab order, restaurants first and meals second; the child fragment
        // manager is used because the pages live inside this fragment.
        pagerAdapter.addFragment(FavouriteRestaurantsFragment(), titleRestaurants)
        pagerAdapter.addFragment(FavouriteMealsFragment(), titleMeals)
        root.findViewById<RtlViewPager>(R.id.vp_ff_view_pager).adapter = pagerAdapter
        // setupWithViewPager makes one tab per page, labelled with the adapter's page titles; it
        // is skipped if the layout has no tab layout.
        root.findViewById<TabLayout?>(R.id.tl_ff_tab_layout)?.setupWithViewPager(root.findViewById<RtlViewPager>(R.id.vp_ff_view_pager))
    }
}

/*
 * Lists one market's products in a grid, filtered by category and search text and loaded a page at
 * a time. onViewCreated reads the category, initial text and market JSON from the arguments,
 * initView wires the back button, search box and grid, and getDishes requests the first page.
 * Later pages come from the scroll callback, typing restarts at page 1, and every reply is written
 * into dataDishes, the list the adapter shows.
 */
package com.norsaria.jo3an.main.markets.searchMarket

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.mcxiaoke.koi.ext.KoiTextWatcher
import com.norsaria.jo3an.R
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.markets.market.adapter.MarketProductGridLayoutAdapter
import com.norsaria.jo3an.main.restaurants.model.RestaurantList
import com.norsaria.jo3an.main.restaurants.restaurant.deals.model.DishesListResult
import com.norsaria.jo3an.utils.calculateNoOfColumns
import com.norsaria.jo3an.utils.logout
import com.norsaria.jo3an.utils.pagination
import com.norsaria.jo3an.utils.removeFragment
import com.norsaria.jo3an.utils.showToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.URLEncoder

/**
 * Searches the products of one market. The market arrives as JSON, either a restaurants/v2 or a
 * dishes_by_restaurants restaurant; only its id, title and area_delivery are read.
 */
class SearchProductMarketFragment : Fragment() {

    /**
     * Also disposed in onDestroy, so no reply arrives after the fragment is gone.
     */
    private var disposable: Disposable? = null
    private lateinit var root: View
    private lateinit var mainActivity: MainActivity
    private var mAdapter: MarketProductGridLayoutAdapter? = null
    /**
     * Parsed from the restaurant argument; Gson returns null for null input, so a missing argument
     * leaves the title empty.
     */
    private var restaurant: RestaurantList.Data.Restaurant? = null
    /**
     * The same instance is handed to the adapter, so it is only cleared and refilled, never
     * reassigned.
     */
    private var dataDishes: MutableList<DishesListResult.Data.Dishe> = mutableListOf()
    /**
     * True only after a successful reply with more_available equal to "1"; failed replies leave
     * the previous value.
     */
    private var canLoadMore = false
    /**
     * 1-based page for the next request; the scroll callback raises it and refreshGetDishes resets
     * it.
     */
    private var currentPage = 1
    private var categoryId: String? = ""
    private var searchText = ""

    // Builds a new fragment rather than configuring this one.
    fun newInstance(category_id: String, restaurant: String, search: String): SearchProductMarketFragment {
        val fragment = SearchProductMarketFragment()
        val args = Bundle()
        args.putString("category_id", category_id)
        args.putString("restaurant", restaurant)
        args.putString("search", search)
        fragment.arguments = args
        return fragment
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_search_product_market, container, false)
        return root.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity = activity as MainActivity
        // Bundle.getString falls back to the default when the key is missing or null, so
        // categoryId is null only when there are no arguments.
        categoryId = arguments?.getString("category_id", "")
        searchText = arguments?.getString("search", "") ?: ""
        restaurant = Gson().fromJson(arguments?.getString("restaurant"), RestaurantList.Data.Restaurant::class.java)
        initView()
        getDishes()
    }

    private fun initView() {
        // swallow clicks so they don't reach views underneath
        root.findViewById<ConstraintLayout>(R.id.cl_fspm_no_click).setOnClickListener {}
        root.findViewById<ImageView>(R.id.iv_fspm_back).setOnClickListener {
            mainActivity.removeFragment(this)
        }
        root.findViewById<TextView>(R.id.tv_fspm_title).text = restaurant?.title
        root.findViewById<EditText>(R.id.et_fspm_search).setText(searchText)
        // Set after the initial text so that filling it in does not start a second request.
        root.findViewById<EditText>(R.id.et_fspm_search).addTextChangedListener(object : KoiTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each edit, including clearing the box, restarts from page 1 with the trimmed
                // text; there is no delay between keystrokes and requests.
                searchText = s.trim().toString()
                refreshGetDishes()
            }
        })

        // Without area_delivery in the JSON, or without a market, the adapter is given true; item
        // taps go to an empty lambda.
        mAdapter = MarketProductGridLayoutAdapter(dataDishes, mainActivity, restaurant?.area_delivery ?: true) {}
        // Columns come from calculateNoOfColumns and are clamped to at least 1, since
        // GridLayoutManager rejects a span count below 1.
        val manager = GridLayoutManager(mainActivity, calculateNoOfColumns(mainActivity, 115f, 0f).coerceAtLeast(1))
        val recycler = root.findViewById<RecyclerView>(R.id.rv_fspm_products)
        recycler.layoutManager = manager
        recycler.adapter = mAdapter
        recycler.pagination(manager) {
            // Reaching the end loads the next page only while the server reported more; after page
            // 2 answered more_available "1", page 3 is requested.
            if (canLoadMore) {
                currentPage++
                getDishes()
            }
        }
    }

    // Reloads from page 1 with the current text, e.g. after the basket changed.
    fun refreshGetDishes() {
        currentPage = 1
        getDishes()
    }

    private fun getDishes() {
        showLoading()
        // Only the latest request may fill the list.
        disposable?.dispose()
        // Captured so the reply is judged by the page it asked for, even if currentPage has moved
        // since.
        val page = currentPage
        disposable = ApiService.create().dishes(
            "${BaseApi.url}dishes?branch_id=${restaurant?.id ?: "0"}&" +
                    "category_id=$categoryId&" +
                    "search=${URLEncoder.encode(searchText, "UTF-8")}&" +
                    "page=$page"
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.message == "success") {
                    canLoadMore = it.data?.more_available == "1"
                    // Page 1 replaces the list and later pages append; with pages 1 and 2 shown, a
                    // new search's page 1 clears both before adding its results.
                    if (page == 1) dataDishes.clear()
                    dataDishes.addAll(it.data?.dishes ?: listOf())
                    mAdapter?.notifyDataSetChanged()
                } else {
                    // Session errors sign the user out; the list and canLoadMore stay unchanged on
                    // any failed reply.
                    when (it.errors?.global) {
                        "user_not_defined", "token_invalid", "token_expired", "token_not_provided",
                        "this_account_does_not_exist" -> mainActivity.logout()
                        "validation_error" -> mainActivity.showToast(resources.getString(R.string.validation_error))
                        else -> mainActivity.showToast(resources.getString(R.string.someError))
                    }
                }
                // A disposed request reaches neither path, so the request that replaced it is the
                // one that hides the loader.
                dismissLoading()
            }, {
                dismissLoading()
                mainActivity.showToast(resources.getString(R.string.noInternet))
            })
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    private fun showLoading() {
        root.findViewById<RelativeLayout>(R.id.loading_section).visibility = View.VISIBLE
    }

    private fun dismissLoading() {
        root.findViewById<RelativeLayout>(R.id.loading_section).visibility = View.GONE
    }
}

/*
 * Implements a search screen with two tabs, one for restaurants (or markets, when App.market is
 * set) and one for dishes, each backed by its own paged list, page counter, more-available flag
 * and request handle. onViewCreated themes the toolbar and wires the views; initViews immediately
 * requests trending keywords. Only a successful trending response sets up both result lists and
 * the keyword row, and it also starts the first restaurant fetch. After that, typing non-blank
 * text or switching tabs clears results and refetches page 1 for the active tab, and scrolling
 * loads further pages. All results arrive on the main thread and update the shared lists that the
 * adapters read.
 */
package com.norsaria.jo3an.main.home.search

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.mcxiaoke.koi.ext.KoiTextWatcher
import com.mcxiaoke.koi.ext.onFocusChange
import com.norsaria.jo3an.App
import com.norsaria.jo3an.R
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.home.popular.PopularRestaurantsAdapter
import com.norsaria.jo3an.main.home.search.adapters.TrendingSearchesAdapter
import com.norsaria.jo3an.main.home.search.model.TrendingModel
import com.norsaria.jo3an.main.restaurants.model.RestaurantList
import com.norsaria.jo3an.main.restaurants.restaurant.deals.model.DishesListResult
import com.norsaria.jo3an.main.restaurants.restaurant.menu.adapter.RestaurantMealsAdapter
import com.norsaria.jo3an.utils.getUser
import com.norsaria.jo3an.utils.hideKeyboard
import com.norsaria.jo3an.utils.removeFragment
import com.norsaria.jo3an.utils.Log_ProductsSearched
import com.norsaria.jo3an.utils.IntercomLogProductsSearched
import com.norsaria.jo3an.utils.pagination
import com.norsaria.jo3an.utils.showToast
import com.orhanobut.hawk.Hawk
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_search.view.*

class SearchFragment : Fragment() {
    // Every view lookup goes through this inflated layout via synthetic properties, so it must be
    // assigned in onCreateView before any other method runs.
    private lateinit var root: View
    private lateinit var mainActivity: MainActivity

    // The dish adapter is built on this same list instance, so each clear or addAll here must be
    // followed by a notify call on search_meal_recycler's adapter.
    private val mealData = mutableListOf<DishesListResult.Data.Dishe>()
    // Copied from the server's more_available flag on each successful dish response; the scroll
    // pagination callback advances mealCurrentPage only while it is true.
    private var mealCanLoadMore: Boolean = false
    private var mealCurrentPage: Int = 1
    private var mealDisposable: Disposable? = null

    private val restData = mutableListOf<RestaurantList.Data.Restaurant>()
    private var restCanLoadMore: Boolean = false
    private var restCurrentPage: Int = 1
    private var restDisposable: Disposable? = null
    private var trendDisposable: Disposable? = null

    // Sent URL-encoded with every restaurant and dish request. It changes only when non-blank text
    // is typed, so an initial or cleared box searches with an empty term.
    private var searchText: String = ""
    // Decides which list a text change refetches and guards each tab click so re-tapping the
    // active tab does nothing.
    private var isRest: Boolean = true

    // onViewCreated appends one location query to each base URL exactly once, and each request
    // then adds its page and search parameters, e.g.
    // "…restaurants/v2?address_id=7&page=1&search=pizza".
    private var url: String = BaseApi.url + "restaurants/v2?"
    private var url2: String = BaseApi.url + "dishes?"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_search, container, false)
        return root.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initialize objects
        mainActivity = activity as MainActivity

        // initViews fires the trending request before the location suffix is appended below. Its
        // result is delivered through the main-thread scheduler after this method returns, so the
        // getRestData call it triggers already sees the completed url.
        market()
        initViews()
        // A stored user selects address-based results; otherwise the saved Latitude and Longitude
        // are used, with an empty default when either is missing.
        if (getUser() != null) {
            url += "address_id=${getUser()?.address?.id}"
            url2 += "address_id=${getUser()?.address?.id}"
        } else {
            url += "latitude=${Hawk.get("Latitude", "")}&longitude=${Hawk.get("Longitude", "")}"
            url2 += "latitude=${Hawk.get("Latitude", "")}&longitude=${Hawk.get("Longitude", "")}"
        }
    }

    // Both branches set the toolbar colour and the first tab's label, so the first tab reads
    // Markets or Restaurants depending on App.market.
    private fun market() {
        if (App.market) {
            root.toolbar.setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.market))
            root.rest_tab.text = resources.getString(R.string.markets)
        } else {
            root.toolbar.setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.colorPrimary))
            root.rest_tab.text = resources.getString(R.string.restaurants)
        }
    }

    // Empties the bundle after the superclass has written to it, so nothing saved here is handed
    // to a recreated fragment.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.clear()
    }

    private fun initViews() {
        // Clearing restData before fetching makes getRestData reset restCurrentPage to 1, so a tab
        // switch always starts from the first page of the current query.
        root.rest_tab.setOnClickListener {
            if (!isRest) {
                isRest = true
                restData.clear()
                root.search_rest.adapter?.notifyDataSetChanged()
                root.rest_tab.setBackgroundColor(ContextCompat.getColor(mainActivity, android.R.color.transparent))
                root.rest_tab.setTextColor(ContextCompat.getColor(mainActivity, android.R.color.white))
                root.meal_tab.setBackgroundColor(ContextCompat.getColor(mainActivity, android.R.color.white))
                root.meal_tab.setTextColor(ContextCompat.getColor(mainActivity, R.color.colorPrimary))
                root.rest_section.visibility = View.VISIBLE
                root.meal_section.visibility = View.INVISIBLE
                getRestData()
            }
        }
        // Mirrors the restaurant tab: the dish list is emptied so getMealsData restarts at page 1,
        // and the sections swap visibility.
        root.meal_tab.setOnClickListener {
            if (isRest) {
                isRest = false
                mealData.clear()
                root.search_meal_recycler.adapter?.notifyDataSetChanged()
                root.rest_tab.setBackgroundColor(ContextCompat.getColor(mainActivity, android.R.color.white))
                root.rest_tab.setTextColor(ContextCompat.getColor(mainActivity, R.color.colorPrimary))
                root.meal_tab.setBackgroundColor(ContextCompat.getColor(mainActivity, android.R.color.transparent))
                root.meal_tab.setTextColor(ContextCompat.getColor(mainActivity, android.R.color.white))
                root.rest_section.visibility = View.INVISIBLE
                root.meal_section.visibility = View.VISIBLE
                getMealsData()
            }
        }
        root.back.setOnClickListener {
            mainActivity.removeFragment(this@SearchFragment)
            this@SearchFragment.activity?.hideKeyboard()
        }
        root.reload_button.setOnClickListener { getData() }
        // consumes clicks on the search card without doing anything
        root.searchCard.setOnClickListener { }

        // search
        getData()
        // Whitespace-only text is ignored and leaves the old results in place. Non-blank text
        // resets both lists and both page counters but fetches only the active tab; the other tab
        // refetches when it is selected.
        root.search.addTextChangedListener(object : KoiTextWatcher() {
            override fun onTextChanged(value: CharSequence, start: Int, before: Int, count: Int) {
                if (value.trim().isNotEmpty()) {
                    val text = value.toString()
                    restData.clear()
                    mealData.clear()
                    root.search_rest.adapter?.notifyDataSetChanged()
                    root.search_meal_recycler.adapter?.notifyDataSetChanged()
                    mealCurrentPage = 1
                    restCurrentPage = 1
                    searchText = text
                    if (isRest) getRestData() else getMealsData()
                }
            }
        })

        // Logs the current query when the search box loses focus.
        root.search.onFocusChange { _, hasFocus ->
            if (!hasFocus) {
                if (searchText.trim().isNotEmpty())
                    Log_ProductsSearched(mainActivity, searchText)
                IntercomLogProductsSearched(mainActivity, searchText)
            }
        }

    }

    // An empty list forces page 1, so pagination only advances after results exist. The previous
    // restaurant request is disposed first, so a stale response can no longer append to the list.
    private fun getRestData() {
        if (restData.isEmpty()) {
            restCurrentPage = 1
        }
        showLoading()
        restDisposable?.dispose()
        restDisposable = ApiService.create().restaurants("$url&page=$restCurrentPage&search=${Uri.encode(searchText)}")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe({
                restDisposable?.dispose()
                if (it.message == "success") {
                    // The server sends the flag as a string, so only the exact value "1" enables
                    // loading another page.
                    restCanLoadMore = it.data?.more_available == "1"
                    val oldSize = restData.size
                    val list = it.data?.restaurants ?: arrayListOf()
                    restData.addAll(list)
                    // A first page refreshes the whole list. Later pages insert after the old
                    // items, e.g. oldSize 20 plus 10 new items inserts positions 20..29.
                    if (oldSize == 0) {
                        root.search_rest.adapter?.notifyDataSetChanged()
                    } else {
                        root.search_rest.adapter?.notifyItemRangeInserted(oldSize, it.data?.restaurants?.size ?: 0)
                    }
                } else {
                    showToast(mainActivity, resources.getString(R.string.someError))
                }
                dismissLoading()
                // The empty-state view is updated after both a success and a non-success message,
                // so a failed first page also shows it.
                if (restData.size < 1) {
                    root.no_rest_data.visibility = View.VISIBLE
                } else {
                    root.no_rest_data.visibility = View.GONE
                }
            }, {
                // On a network error the list, page counter and restCanLoadMore stay as they were.
                // The already incremented page is not rolled back.
                restDisposable?.dispose()
                dismissLoading()
                showToast(mainActivity, resources.getString(R.string.noInternet))

            })
    }

    // Same flow as getRestData for dishes, except that the search parameter comes before the page
    // parameter in the query string.
    private fun getMealsData() {
        if (mealData.isEmpty()) {
            mealCurrentPage = 1
        }
        showLoading()
        mealDisposable?.dispose()
        mealDisposable = ApiService.create().dishes("$url2&search=${Uri.encode(searchText)}&page=$mealCurrentPage")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe({
                mealDisposable?.dispose()
                if (it.message == "success") {
                    mealCanLoadMore = it.data?.more_available == "1"
                    val oldSize = mealData.size
                    val list = it.data?.dishes ?: arrayListOf()
                    mealData.addAll(list)
                    if (oldSize == 0) {
                        root.search_meal_recycler.adapter?.notifyDataSetChanged()
                    } else {
                        root.search_meal_recycler.adapter?.notifyItemRangeInserted(oldSize, it.data?.dishes?.size ?: 0)
                    }
                } else {
                    showToast(mainActivity, resources.getString(R.string.someError))
                }
                dismissLoading()
                if (mealData.size < 1) {
                    root.no_meal_data.visibility = View.VISIBLE
                } else {
                    root.no_meal_data.visibility = View.GONE
                }
            }, {
                mealDisposable?.dispose()
                dismissLoading()
                showToast(mainActivity, resources.getString(R.string.noInternet))

            })
    }

    private fun initRestRecycler() {
        // The adapter is given restData itself, which is why the fetch methods notify this
        // RecyclerView after changing that list.
        val adapter = PopularRestaurantsAdapter(restData, mainActivity, true, "Other")
        val layoutManager = LinearLayoutManager(mainActivity)
        root.search_rest.itemAnimator = null
        root.search_rest.adapter = adapter
        root.search_rest.layoutManager = layoutManager
        // Each pagination trigger bumps the page by one and fetches it. When the last response
        // reported no more data, the trigger is ignored.
        root.search_rest.pagination(layoutManager) {
            if (restCanLoadMore) {
                restCurrentPage += 1
                getRestData()
            }
        }
    }

    private fun initMealRecycler() {
        val adapter = RestaurantMealsAdapter(mealData, mainActivity)
        val layoutManager = LinearLayoutManager(mainActivity)
        root.search_meal_recycler.layoutManager = layoutManager
        root.search_meal_recycler.itemAnimator = null
        root.search_meal_recycler.adapter = adapter
        root.search_meal_recycler.pagination(layoutManager) {
            if (mealCanLoadMore) {
                mealCurrentPage += 1
                getMealsData()
            }
        }

    }

    // Loads the trending keywords and gates the rest of the screen on them. Only a "success"
    // message builds the two result lists, the keyword row and the first restaurant fetch. Any
    // other outcome shows the reload button, which calls this method again and rebuilds the
    // adapters on success.
    private fun getData() {
        showLoading()
        // The local variable is captured by both callbacks so they can dispose their own
        // subscription, and it is kept in trendDisposable so onDestroy can cancel a pending
        // request.
        var disposable: Disposable? = null
        disposable = ApiService.create().getTrend()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe({
                if (it.message == "success") {
                    getRestData()
                    initRestRecycler()
                    initMealRecycler()
                    initTrendingRecycler(it.data?.keywords)
                    root.reload_button.visibility = View.GONE
                } else root.reload_button.visibility = View.VISIBLE
                dismissLoading()
                disposable?.dispose()
            }, {
                root.reload_button.visibility = View.VISIBLE
                dismissLoading()
                disposable?.dispose()
            })
        trendDisposable = disposable
    }

    // Setting the text fires the text watcher, so tapping a trending keyword runs a search for it
    // on the active tab.
    private fun trendingClicked(value: String?) {
        root.search.setText(value)
        this@SearchFragment.activity?.hideKeyboard()
    }

    private fun initTrendingRecycler(list: MutableList<TrendingModel.Data.Keyword?>?) {
        // The keyword row is built only while the fragment is attached to an activity.
        if (this@SearchFragment.activity != null) {
            val adapter = TrendingSearchesAdapter(mainActivity, list) { trendingClicked(it) }
            val lm = LinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false)
            root.trendingRecycler.layoutManager = lm
            root.trendingRecycler.itemAnimator = null
            root.trendingRecycler.adapter = adapter
        }
    }

    // Cancels all three requests so no callback touches the views after the fragment is gone.
    override fun onDestroy() {
        super.onDestroy()
        mealDisposable?.dispose()
        restDisposable?.dispose()
        trendDisposable?.dispose()
    }

    // One overlay is shared by the trending, restaurant and dish requests, so whichever finishes
    // first hides it for all of them.
    fun showLoading() {
        root.loading_section.visibility = View.VISIBLE
    }

    fun dismissLoading() {
        root.loading_section.visibility = View.INVISIBLE
    }
}

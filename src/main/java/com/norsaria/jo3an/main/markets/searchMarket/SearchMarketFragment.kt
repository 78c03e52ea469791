/*
 * Shows a paged list of restaurants, filtered either by one category or by typed search text, and
 * opens a product search screen for a tapped restaurant. onViewCreated reads the category
 * argument. With no category it waits for typing with the keyboard up; with a category it loads
 * that category at once. Each text change or cancel clears the shared list, resets the page to 1
 * and fetches again. Scrolling fetches the next page while the server reports that more are
 * available, and each successful page is appended to the list the adapter displays.
 */
package com.norsaria.jo3an.main.markets.searchMarket

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.mcxiaoke.koi.ext.KoiTextWatcher
import com.norsaria.jo3an.R
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.markets.adapter.MarketSearchAdapter
import com.norsaria.jo3an.main.markets.searchMarket.model.DishesByRestaurants
import com.norsaria.jo3an.utils.addFragment
import com.norsaria.jo3an.utils.logout
import com.norsaria.jo3an.utils.pagination
import com.norsaria.jo3an.utils.removeFragment
import com.norsaria.jo3an.utils.showKeyboard
import com.norsaria.jo3an.utils.showToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.URLEncoder

class SearchMarketFragment : Fragment() {

    /**
     * Holds the latest request. It is disposed before each new fetch and in onDestroyView.
     */
    private var disposable: Disposable? = null
    private lateinit var root: View
    private lateinit var mainActivity: MainActivity
    private var mAdapterMarketSearch: MarketSearchAdapter? = null
    private var searchProductMarketFragment: SearchProductMarketFragment? = null

    // for api
    private var dataMarketSearch: MutableList<DishesByRestaurants.Data.Restaurant>? = mutableListOf()
    /**
     * Set from the last reply's more_available flag. Only "1" lets the scroll callback request
     * another page.
     */
    private var canLoadMore = false
    /**
     * Pages start at 1. The page goes back to 1 for every new query and is raised by one just
     * before each load-more request.
     */
    private var currentPage = 1
    /**
     * An empty string means a plain text search. Any text change or cancel sets it to empty, so
     * later searches are no longer limited to the starting category.
     */
    private var categoryId: String? = ""
    private var searchText = ""

    /**
     * Called on a spare instance. It builds a separate fragment whose arguments carry the category
     * id, which onViewCreated reads back.
     */
    fun newInstance(category_id: String): SearchMarketFragment {
        val fragment = SearchMarketFragment()
        val args = Bundle()
        args.putString("category_id", category_id)
        fragment.arguments = args
        return fragment
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_search_market, container, false)
        // The view is inflated without being attached to container, so rootView is the inflated
        // layout itself.
        return root.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This cast throws if any other activity hosts the fragment.
        mainActivity = activity as MainActivity
        categoryId = arguments?.getString("category_id", "")
        initView()
    }

    private fun initView() {
        initMarketSearchRecycler()
        // With no category, no request is sent: the spinner is hidden and the search field gets
        // focus and the keyboard.
        if (categoryId == "") {
            dismissLoading()
            mainActivity.showKeyboard()
            root.findViewById<EditText>(R.id.et_fsm_search).requestFocus()
        } else {
            getDishesByRestaurants()
        }

        // swallow clicks so they don't reach views underneath
        root.findViewById<ConstraintLayout>(R.id.cl_fsm_no_click).setOnClickListener {
        }



        root.findViewById<ImageView>(R.id.iv_fsm_back).setOnClickListener {
            mainActivity.removeFragment(this)
        }

        root.findViewById<EditText>(R.id.et_fsm_search).addTextChangedListener(object :
            KoiTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Only non-blank text starts a search, so "  pizza " becomes "pizza". A field
                // cleared to blank keeps the old results and searchText.
                if (s.trim().isNotEmpty()) {
                    searchText = s.trim().toString()
                    root.findViewById<ImageView>(R.id.iv_fsm_cancel_search).visibility = View.VISIBLE
                    // The list is cleared first so that page 1 of the new query replaces the old
                    // rows instead of being appended to them.
                    dataMarketSearch?.clear()
                    categoryId = ""
                    currentPage = 1
                    getDishesByRestaurants()
                }
            }

        })

        // Resets to an unfiltered query: empty search, empty category, page 1. The setText("")
        // below fires onTextChanged with blank text, which the blank check ignores, so only the
        // explicit fetch runs.
        root.findViewById<ImageView>(R.id.iv_fsm_cancel_search).setOnClickListener {
            dataMarketSearch?.clear()
            categoryId = ""
            root.findViewById<ImageView>(R.id.iv_fsm_cancel_search).visibility = View.GONE
            root.findViewById<EditText>(R.id.et_fsm_search).setText("")
            searchText = ""
            currentPage = 1
            getDishesByRestaurants()
        }
    }

    private fun getDishesByRestaurants() {
        try {
            // A reply to an earlier query must not land in the list of the newest one.
            disposable?.dispose()
            // The search text is URL-encoded, so "ice cream" is sent as "ice+cream". The category
            // id is inserted as is, and parent_category_id is always empty.
            disposable = ApiService.create()
                .dishesByRestaurants(
                    "${BaseApi.url}dishes/dishes_by_restaurants?" +
                            "search=${URLEncoder.encode(searchText, "UTF-8")}&" +
                            "category_id=$categoryId&" +
                            "parent_category_id=&" +
                            "page=$currentPage"
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe(
                    {
                        disposable?.dispose()
                        // Only "success" counts as a result. Its restaurants are appended, so page
                        // 2 follows page 1 in the same list.
                        if (it.message == "success") {
                            // Any value other than "1", including missing data, stops further
                            // paging.
                            canLoadMore = it.data?.more_available == "1"
                            dataMarketSearch?.addAll(it.data?.restaurants ?: arrayListOf())
                            mAdapterMarketSearch?.notifyDataSetChanged()
                        } else {
                            // All account and token errors log the user out. A validation error
                            // shows its own toast, and any other error shows a generic one.
                            when {
                                it.errors?.global == "user_not_defined" -> mainActivity.logout()
                                it.errors?.global == "token_invalid" -> mainActivity.logout()
                                it.errors?.global == "token_expired" -> mainActivity.logout()
                                it.errors?.global == "token_not_provided" -> mainActivity.logout()
                                it.errors?.global == "this_account_does_not_exist" -> mainActivity.logout()
                                it.errors?.global == "validation_error" -> mainActivity.showToast(
                                    resources.getString(R.string.validation_error)
                                )
                                else -> mainActivity.showToast(resources.getString(R.string.someError))
                            }
                        }
                        // Runs after both success and server error, so the spinner is hidden
                        // either way.
                        dismissLoading()
                    },
                    {
                        // Every failure, network or otherwise, is reported with the no-internet
                        // toast.
                        disposable?.dispose()
                        dismissLoading()
                        mainActivity.showToast(resources.getString(R.string.noInternet))
                    }
                )
        } catch (e: Throwable) {
            // Exceptions thrown while building or subscribing are only logged, and the spinner is
            // left as it is.
            Log.e("Error:", e.stackTrace.toString())
        }

    }

    private fun initMarketSearchRecycler() {
        // A tap serializes the tapped restaurant to JSON and opens SearchProductMarketFragment
        // with the current category and search text.
        mAdapterMarketSearch = MarketSearchAdapter(dataMarketSearch, mainActivity) { index ->
            dataMarketSearch?.get(index)?.let {
                searchProductMarketFragment =
                    SearchProductMarketFragment().newInstance(
                        categoryId.toString(),
                        Gson().toJson(it), searchText
                    )
                mainActivity.addFragment(
                    com.norsaria.jo3aan.R.id.content_frame,
                    searchProductMarketFragment!!,
                    "MarketFragment"
                )
                // Records the opened fragment in MainActivity's shared currentFragment.
                MainActivity.currentFragment = searchProductMarketFragment
            }
        }
        val manager = LinearLayoutManager(
            mainActivity.applicationContext,
            RecyclerView.VERTICAL,
            false
        )
        root.findViewById<RecyclerView>(R.id.rv_fsm_market_search)?.layoutManager = manager
        // With no animator, the full refresh after each page redraws rows without item animations.
        root.findViewById<RecyclerView>(R.id.rv_fsm_market_search)?.itemAnimator = null
        root.findViewById<RecyclerView>(R.id.rv_fsm_market_search)?.adapter = mAdapterMarketSearch
        root.findViewById<RecyclerView>(R.id.rv_fsm_market_search).pagination(manager) {
            // The page is raised before the request so that it asks for the next page, for example
            // page 1 becomes page 2.
            if (canLoadMore) {
                currentPage++
                getDishesByRestaurants()
            }
        }
    }

    override fun onDestroyView() {
        // Drops any pending reply so that its callbacks do not touch the destroyed view.
        disposable?.dispose()
        super.onDestroyView()
    }

    private fun dismissLoading() {
        // This class never shows loading_section again; it only hides it.
        root.findViewById<RelativeLayout>(R.id.loading_section).visibility = View.GONE
    }
}

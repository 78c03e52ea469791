/*
 * Shows one market branch: it loads the branch record by id and the user's address, fills a header
 * with logo, title, category titles, rating and an open or closed badge, then loads that branch's
 * categories into a grid. onViewCreated reads the "id" argument and the user, binds the grid
 * adapter to the shared dataCategories list, and calls getData. On success getData stores the
 * record, builds the header in initView and chains into getCategories, which appends to the list
 * and notifies the adapter. Both requests share one disposable field, released when each request
 * finishes or in onDestroyView. Taps on the grid, the "all" label or the search field push another
 * fragment into MainActivity's content frame and record it as MainActivity.currentFragment.
 */
package com.norsaria.jo3an.main.markets.marketRankings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.norsaria.jo3an.R
import com.norsaria.jo3an.account.activation.model.ActivationResult
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.markets.market.MarketFragment
import com.norsaria.jo3an.main.markets.marketRankings.adapter.MarketRankingsAdapter
import com.norsaria.jo3an.main.markets.searchMarket.SearchProductMarketFragment
import com.norsaria.jo3an.main.restaurants.model.Categories
import com.norsaria.jo3an.main.restaurants.model.RestaurantList
import com.norsaria.jo3an.utils.addFragment
import com.norsaria.jo3an.utils.getUser
import com.norsaria.jo3an.utils.hideKeyboard
import com.norsaria.jo3an.utils.logout
import com.norsaria.jo3an.utils.removeFragment
import com.norsaria.jo3an.utils.Log_ProductListViewed
import com.norsaria.jo3an.utils.IntercomLogProductListViewed
import com.norsaria.jo3an.utils.logViewContentEvent
import com.norsaria.jo3an.utils.loadLocalImage2
import com.norsaria.jo3an.utils.showToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class MarketRankingsFragment : Fragment() {
    private var disposable: Disposable? = null
    private var mAdapter: MarketRankingsAdapter? = null
    /**
     * The adapter holds this same list, and the shown code only appends to it, so new categories
     * appear once notifyDataSetChanged runs.
     */
    private var dataCategories: MutableList<Categories>? = ArrayList()
    /**
     * First restaurant of the getData response; it stays null when the list is empty, and the
     * header then renders from nulls.
     */
    private var data: RestaurantList.Data.Restaurant? = null
    private var marketFragment: MarketFragment? = null
    private var searchProductMarketFragment: SearchProductMarketFragment? = null
    private var user: ActivationResult.Data.User? = null
    private lateinit var mainActivity: MainActivity
    /**
     * Branch id from the arguments, used in the getData URL and passed on by grid taps, while the
     * "all" label passes data?.id instead.
     */
    private var id: String? = null
    private lateinit var root: View
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_market_rankings, container, false)
        // The inflated view is not attached (attachToRoot is false), so rootView is that same
        // view.
        return root.rootView
    }

    /**
     * This is an instance method, so callers build a throwaway instance to get a configured one;
     * the "id" key must match the one read in onViewCreated.
     */
    fun newInstance(id: String?): MarketRankingsFragment {
        val fragment = MarketRankingsFragment()
        val arg = Bundle()
        arg.putString("id", id)
        fragment.arguments = arg
        return fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host must be a MainActivity or this cast throws ClassCastException.
        mainActivity = activity as MainActivity
        id = arguments?.getString("id", null)
        user = getUser()
        // The adapter must exist before getData, because getCategories only notifies it through a
        // safe call.
        initGridView()
        getData(id)
        logViewContentEvent(mainActivity,"restaurant","",id,"TRY",0.0)
    }

    private fun initView() {
        // Swallows clicks so they don't reach the views underneath
        root.findViewById<ConstraintLayout>(R.id.cl_frm_no_click).setOnClickListener {}
        root.findViewById<TextView>(R.id.tv_fmr_all_market).setOnClickListener {
            marketFragment =
                MarketFragment().newInstance(data?.id, "")
            mainActivity.addFragment(com.norsaria.jo3aan.R.id.content_frame,marketFragment!!, "MarketFragment")
            MainActivity.currentFragment = marketFragment
        }
        root.findViewById<ImageView>(R.id.iv_frm_back).setOnClickListener {
            mainActivity.removeFragment(this)
        }
        root.findViewById<TextView>(R.id.et_frm_search).setOnClickListener {

            // The search screen receives the whole market record as Gson JSON; a null record
            // serializes as "null".
            searchProductMarketFragment = SearchProductMarketFragment().newInstance("", Gson().toJson( data), "")
            mainActivity.addFragment(com.norsaria.jo3aan.R.id.content_frame,searchProductMarketFragment!!, "MarketFragment")
            MainActivity.currentFragment = searchProductMarketFragment
        }

        // toString on a null title or id gives the text "null", so these events still fire with no
        // record.
        Log_ProductListViewed(mainActivity, data?.title.toString(), data?.id.toString())
        IntercomLogProductListViewed(mainActivity, data?.title.toString(), data?.id.toString())
        loadLocalImage2(
            root.findViewById<ImageView>(R.id.iv_fmr_market_image),
            data?.logo
        )
        root.findViewById<TextView>(R.id.restaurant_name).text =data?.title
        // Category titles "A" and "B" give "A - B"; a missing record or category list leaves null.
        val categoriesList = data?.categories?.map { it.title }?.joinToString(" - ")
        root.findViewById<TextView>(R.id.categories).text =categoriesList
        // "0.0" shows a placeholder. "8.5" shows "8.5 / 10". A null record fails the equals check
        // and, through nullable string concatenation, shows "null / 10".
        if (data?.rating.equals("0.0")) {
            root.findViewById<TextView>(R.id.textRating).text = "  - / 10"
        } else {
            root.findViewById<TextView>(R.id.textRating).text = data?.rating + " / 10"
        }

         // Only the exact string "1" counts as open; null or any other value takes the closed
         // branch.
         if (data?.online != null && data?.online!!.equals("1")) {
            root.findViewById<TextView>(R.id.textOpen).text = mainActivity.getString(R.string.open)
            root.findViewById<TextView>(R.id.textOpen).setTextColor(ContextCompat.getColor(mainActivity, R.color.newGreenColor))
            root.findViewById<TextView>(R.id.textOpen).setBackgroundResource(R.drawable.e1)
        }
        else{
             root.findViewById<TextView>(R.id.textOpen).text = mainActivity.getString(R.string.closed)
             root.findViewById<TextView>(R.id.textOpen).setTextColor(ContextCompat.getColor(mainActivity, R.color.redColor))
             root.findViewById<TextView>(R.id.textOpen).setBackgroundResource(R.drawable.d5)

        }
    }

    private fun getData(id: String?) {
        mainActivity.hideKeyboard()
        showLoading()
        // A null user or address puts "null" into address_id. distinctUntilChanged drops a result
        // equal to the one just before it.
        disposable = ApiService.Factory.create().restaurants(
            BaseApi.url + "restaurants/v2?branch_id=" + id + "&address_id=" + user?.address?.id.toString()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe({
                // The field still points at this subscription here, so disposing ends it once its
                // result has been handled.
                disposable?.dispose()
                if (it.message.equals("success")) {
                    // Only the first restaurant is used; with zero results the record keeps its
                    // earlier value and initView still runs.
                    val count = it.data?.restaurants?.size ?: 0
                    if (count > 0) {
                        data = it.data?.restaurants?.get(0)
                    }
                    initView()
                    // Category loading starts only after the record arrives, and uses "0" when no
                    // record id exists.
                    getCategories(data?.id ?: "0")
                } else {
                    val error = it.errors?.global
                    // Five auth-related codes log the user out, "validation_error" shows its own
                    // toast, and any other code, null included, shows the generic error.
                    when {
                        error.equals("user_not_defined") -> {
                            mainActivity.logout()
                        }
                        error.equals("token_invalid") -> {
                            mainActivity.logout()
                        }
                        error.equals("token_expired") -> {
                            mainActivity.logout()
                        }
                        error.equals("token_not_provided") -> {
                            mainActivity.logout()
                        }
                        error.equals("this_account_does_not_exist") -> {
                            mainActivity.logout()
                        }
                        error.equals("validation_error") -> mainActivity.showToast(resources.getString(R.string.validation_error))
                        else -> mainActivity.showToast(resources.getString(R.string.someError))

                    }
                }
                // Runs after both branches. On success, getCategories has already shown the
                // overlay again and hides it when it finishes.
                dismissLoading()
            }, {
                // Any stream error, such as a failed network call, is reported with the
                // no-internet message.
                disposable?.dispose()
                dismissLoading()
                mainActivity.showToast(resources.getString(R.string.noInternet))
            })
    }

    private fun getCategories(id: String) {
        mainActivity.hideKeyboard()
        showLoading()
        // Overwrites the shared field, so from here on only the categories request is tracked for
        // disposal.
        disposable = ApiService.Factory.create().dishesCategories(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe({
                disposable?.dispose()
                if (it.message.equals("success")) {
                    // Appends rather than replaces, so a second successful call would list the
                    // categories twice; a null list adds nothing.
                    dataCategories?.addAll(it.data?.categories?: mutableListOf())
                    mAdapter?.notifyDataSetChanged()
                } else {
                    val error = it.errors?.global
                    when {
                        error.equals("user_not_defined") -> {
                            mainActivity.logout()
                        }
                        error.equals("token_invalid") -> {
                            mainActivity.logout()
                        }
                        error.equals("token_expired") -> {
                            mainActivity.logout()
                        }
                        error.equals("token_not_provided") -> {
                            mainActivity.logout()
                        }
                        error.equals("this_account_does_not_exist") -> {
                            mainActivity.logout()
                        }
                        error.equals("validation_error") -> mainActivity.showToast(resources.getString(R.string.validation_error))
                        else -> mainActivity.showToast(resources.getString(R.string.someError))

                    }
                }
                dismissLoading()
            }, {
                disposable?.dispose()
                dismissLoading()
                mainActivity.showToast(resources.getString(R.string.noInternet))
            })
    }
    /**
     * The adapter's tap callback supplies a value that becomes MarketFragment's second argument,
     * next to the branch id from the arguments.
     */
    private fun initGridView() {
        mAdapter = MarketRankingsAdapter(
            mainActivity, dataCategories
        ) {
            marketFragment = MarketFragment().newInstance(id, it)
            mainActivity.addFragment(com.norsaria.jo3aan.R.id.content_frame,marketFragment!!, "MarketFragment")
            MainActivity.currentFragment = marketFragment
        }
        root.findViewById<GridView>(R.id.gv_frm_market_rankings).adapter = mAdapter
    }


    private fun showLoading() {
        root.findViewById<RelativeLayout>(R.id.loading_section).visibility= View.VISIBLE
    }

    /**
     * Disposes any request still running so its callbacks do not touch views after this view is
     * gone.
     */
    override fun onDestroyView() {
        disposable?.dispose()
        super.onDestroyView()
    }

    private fun dismissLoading() {
        root.findViewById<RelativeLayout>(R.id.loading_section).visibility= View.GONE

    }


}

/*
 * Shows takeaway restaurants in three lists (regular, sponsored and with offers) filled from paged
 * restaurant API responses, with a banner above them. onViewCreated builds the request URL from
 * the signed-in user's address and binds each list to its mutable backing list. It then starts the
 * first getData call and hooks up search, buttons and the banner. getData and getGeneralData share
 * one disposable, the currentPage counter and the canLoadMore flag; reaching the bottom of the
 * scroll view bumps the page and calls whichever loader isGeneral selects. Responses change the
 * backing lists and then notify the adapters, while five specific error codes call logout.
 */
package com.norsaria.jo3an.main.restaurants

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norsaria.jo3an.App
import com.norsaria.jo3an.R
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.coupons.OffersFragment
import com.norsaria.jo3an.main.home.popular.PopularRestaurantsAdapter
import com.norsaria.jo3an.main.markets.marketRankings.MarketRankingsFragment
import com.norsaria.jo3an.main.orders.order.OrderActivity
import com.norsaria.jo3an.main.restaurants.model.RestaurantList
import com.norsaria.jo3an.main.restaurants.restaurant.RestaurantFragment
import com.norsaria.jo3an.main.suggest.SuggestRestaurantFragment
import com.norsaria.jo3an.utils.Log_CategoryViewed
import com.norsaria.jo3an.utils.IntercomLogCategoryViewed
import com.norsaria.jo3an.utils.LocaleManager
import com.norsaria.jo3an.utils.TouchDetectableScrollView
import com.norsaria.jo3an.utils.addFragment
import com.norsaria.jo3an.utils.animateGone
import com.norsaria.jo3an.utils.hideKeyboard
import com.norsaria.jo3an.utils.loadLocalImage2
import com.norsaria.jo3an.utils.logout
import com.norsaria.jo3an.utils.showToast
import com.norsaria.jo3an.utils.textChangedListener
import com.norsaria.jo3an.utils.user
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import pl.droidsonroids.gif.GifImageView
import java.net.URLEncoder

class RestaurantsTakeawayFragment : Fragment() {
    private lateinit var mainActivity: MainActivity
    /**
     * Adapter for the regular list; it wraps dataOther itself, so the loaders change that list and
     * then notify this adapter instead of creating a new one.
     */
    private var mAdapter: PopularRestaurantsAdapter? = null
    /**
     * Backing list for the regular results; page 1 of getData clears it and later pages append,
     * while getGeneralData always appends and restarts at page 1 when it is empty.
     */
    private var dataOther: MutableList<RestaurantList.Data.Restaurant> = mutableListOf()
    /**
     * Sponsored restaurants; filled only while empty, so after the first response with entries it
     * keeps those entries for the life of the fragment.
     */
    private var dataAd: MutableList<RestaurantList.Data.Restaurant> = mutableListOf()
    /**
     * Restaurants with offers, under the same fill-once rule as dataAd.
     */
    private var dataOffers: MutableList<RestaurantList.Data.Restaurant> = mutableListOf()
    /**
     * Page requested by the next load; reset to 1 by new searches and by the loaders when
     * dataOther is empty, and increased by one before each bottom-of-scroll load.
     */
    var currentPage = 1
    /**
     * Set whenever the search callback receives text; the step callback only schedules a reset
     * while it is true.
     */
    var cleanSearch = false

    /**
     * One request at a time: both loaders dispose whatever this holds before starting, so a new
     * search or page cancels an unfinished one.
     */
    private var disposable: Disposable? = null
    /**
     * Copied from more_available == "1" on each successful response; a missing flag counts as
     * false and stops paging.
     */
    private var canLoadMore = false
    /**
     * Chooses getGeneralData over getData for scroll loads; only the other-area button sets it,
     * and nothing in this class clears it.
     */
    private var isGeneral = false
    /**
     * Base for getData; onViewCreated appends the address id, and getData appends search,
     * takeaway_service=1 and page.
     */
    private var url = BaseApi.url + "restaurants/v2?"
    var searchText = ""
    /**
     * City name used by getGeneralData, taken from the user's address.
     */
    private var city: String = ""
    lateinit var root: View
    /**
     * Banner from the latest page-1 getData response, read by the banner click handler; when it is
     * null, clicks on the banner do nothing.
     */
    private var dataBanner: RestaurantList.Data.Banner? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to container, so root has no parent and rootView below is
        // root itself.
        root = inflater.inflate(R.layout.fragment_restaurants_takeaway, container, false)
        return root.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host must be MainActivity; the cast throws otherwise.
        mainActivity = activity as MainActivity
        hideKeyboard(mainActivity)
        if (user != null) {
            // Example: address id 12 turns the base into restaurants/v2?&address_id=12.
            url += "&address_id=${user?.address?.id}"
            city = "${user?.address?.city}"
            // Both logging calls get the neighborhood and the address id as strings; a null part
            // becomes the text "null" through the string template.
            Log_CategoryViewed(
                mainActivity,
                "${user?.address?.neighborhood}",
                "${user?.address?.id}"
            )
            IntercomLogCategoryViewed(
                mainActivity,
                "${user?.address?.neighborhood}",
                "${user?.address?.id}"
            )
        }else{
           // Without a user the base URL is restored, so getData runs with no address filter.
           url =BaseApi.url + "restaurants/v2?"
        }


        // Adapters are attached before getData so the response handlers find them when they
        // notify; initViews comes last because its listeners can call getData again.
        initOtherRecycler()
        initAdRecycler()
        initOffersRecycler()
        getData()
        initViews()
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Clearing after super discards everything the fragment and its views just wrote, so a
        // recreated instance starts with no saved state.
        outState.clear()
    }
    override fun onAttach(context: Context) {
        // The base class receives the context returned by LocaleManager.setLocale, not the raw
        // one.
        super.onAttach(LocaleManager.setLocale(context))
    }
    /**
     * Loads restaurants by city name from the plain restaurants endpoint for the other-area view.
     * Unlike getData it appends every page to dataOther, notifies only the inserted range and
     * shows the full loading overlay itself.
     */
    private fun getGeneralData() {
        try {
            // A cleared list, as the other-area button leaves it, restarts paging at page 1.
            if (dataOther.isEmpty())
                currentPage = 1
            showLoading()
            disposable?.dispose()
            disposable =

                ApiService.create().restaurants(BaseApi.url+"restaurants?city_name=$city&page=$currentPage")
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .distinctUntilChanged()
                    .subscribe({
                        disposable?.dispose()
                        if (it.message == "success") {
                            canLoadMore = it.data?.more_available == "1"
                            // Example: with 10 rows already listed and 10 returned,
                            // notifyItemRangeInserted(10, 10) runs; with none listed the whole
                            // list is refreshed.
                            val lastIndex = dataOther.size
                            dataOther.addAll(it.data?.restaurants ?: ArrayList())
                            try {
                                if (lastIndex == 0)
                                    root.findViewById<RecyclerView>(R.id.rv_frt_other)?.adapter?.notifyDataSetChanged()
                                else
                                    root.findViewById<RecyclerView>(R.id.rv_frt_other)?.adapter?.notifyItemRangeInserted(
                                        lastIndex,
                                        it.data?.restaurants?.size ?: 0
                                    )

                            } catch (e: Throwable) {
                                Log.e("Error", "${e.message}")
                            }

                        } else {
                            // Five error codes log the user out; validation_error and every other
                            // code only show a toast.
                            if (it.errors?.global == "user_not_defined")
                                logout(mainActivity)
                            else if (it.errors?.global == "token_invalid")
                                logout(mainActivity)
                            else if (it.errors?.global == "token_expired")
                                logout(mainActivity)
                            else if (it.errors?.global == "token_not_provided")
                                logout(mainActivity)
                            else if (it.errors?.global == "this_account_does_not_exist")
                                logout(mainActivity)
                            else if (it.errors?.global == "validation_error")
                                mainActivity.showToast(
                                    resources.getString(R.string.validation_error)
                                )
                            else
                                mainActivity.showToast(resources.getString(R.string.someError))
                        }
                        // Both indicators are cleared on every response, so the bottom-of-scroll
                        // guard is released whether the page succeeded or not.
                        dismissLoading()
                        dismissLoadingMor()
                        // This test counts the rows in this response, not the accumulated list.
                        // When the layout has no no_data view, a toast is shown instead.
                        if ((it.data?.restaurants?.size ?: 0) < 1)
                            if (root.findViewById<ScrollView>(R.id.no_data) == null) {
                                activity?.let { it1 -> it1.showToast(resources.getString(R.string.no_data)) }
                            } else {
                                root.findViewById<ScrollView>(R.id.no_data).visibility = View.VISIBLE

                            }
                        else if (root.findViewById<ScrollView>(R.id.no_data) != null) {
                            root.findViewById<ScrollView>(R.id.no_data).visibility = View.GONE
                        }
                    }) {
                        // On a failed request both loading indicators are hidden and a no-internet
                        // toast is shown, whatever the cause of the error.
                        disposable?.dispose()
                        dismissLoading()
                        dismissLoadingMor()
                        mainActivity.showToast(resources.getString(R.string.noInternet))
                    }
        } catch (e: Throwable) {
            Log.e("Error:", e.stackTrace.toString())
        }

    }
    /**
     * Main loader: queries the takeaway endpoint with the current search text and page. Page 1
     * replaces the regular list and decides the banner and whether the sponsored and offers
     * sections are hidden; later pages append. It does not show the loading overlay itself, so
     * callers that want it call showLoading first.
     */
    fun getData() {
        try {
            if (dataOther.isEmpty())
                currentPage = 1
           disposable?.dispose()
           disposable = ApiService.create()
                .restaurants("$url&search=${URLEncoder.encode(searchText, "UTF-8")}&takeaway_service=1&page=$currentPage")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe({
                    if (it.message == "success") {
                        canLoadMore = it.data?.more_available == "1"

                        // The banner is decided only on page 1; later pages leave it and
                        // dataBanner as they were.
                        if (it.data?.banner == null && currentPage == 1) {
                            root.findViewById<TextView>(R.id.tv_frt_banner).visibility = View.GONE
                            root.findViewById<ImageView>(R.id.iv_frt_banner).visibility = View.GONE
                            dataBanner = it.data?.banner
                        } else if (currentPage == 1 ) {

                            root.findViewById<TextView>(R.id.tv_frt_banner).visibility =View.VISIBLE
                            root.findViewById<ImageView>(R.id.iv_frt_banner).visibility=View.VISIBLE
                            dataBanner = it.data?.banner
                            root.findViewById<ImageView>(R.id.iv_frt_banner).loadLocalImage2(it.data?.banner?.image)

                        }
                        // Page 1 replaces the list, so results of a new search or a reset never
                        // mix with earlier ones.
                        if (currentPage == 1 ) dataOther.clear()

                        dataOther.addAll(it.data?.restaurants ?: ArrayList())
                        mAdapter?.notifyDataSetChanged()
                        if (currentPage == 1 ){
                            // Sections are hidden only for an empty list; a null list compares
                            // unequal to 0 and leaves them as they were.
                            if (it.data?.sponsored_restaurants?.size == 0){
                                root.findViewById<LinearLayout>(R.id.ll_frt_ad).visibility=View.GONE
                                root.findViewById<RecyclerView>(R.id.rv_frt_ad).visibility=View.GONE
                            }
                            if (it.data?.has_offers_restaurants?.size == 0){
                                root.findViewById<LinearLayout>(R.id.ll_frt_Offers).visibility=View.GONE
                                root.findViewById<RecyclerView>(R.id.rv_frt_offers).visibility=View.GONE
                            }
                        }

                        // Filled only when empty, so later responses neither replace nor duplicate
                        // the sponsored entries.
                        if (dataAd.size == 0) {
                            dataAd.addAll(it.data?.sponsored_restaurants ?: ArrayList())
                            root.findViewById<RecyclerView>(R.id.rv_frt_ad)?.adapter?.notifyDataSetChanged()
                        }

                        if (dataOffers.size == 0) {
                            dataOffers.addAll(it.data?.has_offers_restaurants ?: ArrayList())
                            root.findViewById<RecyclerView>(R.id.rv_frt_offers)?.adapter?.notifyDataSetChanged()
                        }
                    } else {
                        if (it.errors?.global == "user_not_defined")
                            logout(mainActivity)
                        else if (it.errors?.global == "token_invalid")
                            logout(mainActivity)
                        else if (it.errors?.global == "token_expired")
                            logout(mainActivity)
                        else if (it.errors?.global == "token_not_provided")
                            logout(mainActivity)
                        else if (it.errors?.global == "this_account_does_not_exist")
                            logout(mainActivity)
                        else if (it.errors?.global == "validation_error") {
                            // activity is null once the fragment is detached, and the toast is
                            // then skipped.
                            activity?.let { it1 ->
                                it1.showToast(
                                    resources.getString(R.string.validation_error)
                                )
                            }
                        } else {
                            activity?.let { it1 ->
                                it1.showToast(
                                    resources.getString(R.string.someError)
                                )
                            }
                        }


                    }

                    // The finished subscription is released before the views are updated.
                    disposable?.dispose()
                    dismissLoadingMor()
                    dismissLoading()
                    // Uses the accumulated list, so the no-data view appears only when nothing is
                    // listed at all.
                    if (dataOther.size < 1)
                        if (root.findViewById<ScrollView>(R.id.no_data) == null) {
                            activity?.let { it1 -> it1.showToast(resources.getString(R.string.no_data)) }
                        } else {
                            root.findViewById<ScrollView>(R.id.no_data).visibility = View.VISIBLE

                        }
                    else if (root.findViewById<ScrollView>(R.id.no_data) != null) {
                        root.findViewById<ScrollView>(R.id.no_data).visibility = View.GONE
                    }
                }) {
                    disposable?.dispose()
                    dismissLoading()
                    dismissLoadingMor()
                    mainActivity.showToast(resources.getString(R.string.noInternet))

                }
        } catch (e: Throwable) {
            Log.e("Error:", e.stackTrace.toString())
        }

    }

    /**
     * Wires search, buttons and the banner. The search box belongs to each AllRestaurantsFragment
     * in the current activity's fragment manager, so without such a fragment no search listener is
     * attached here.
     */
    private fun initViews() {
        for (f in App.currentDisplayedActivity.supportFragmentManager.fragments) {
            if (f is AllRestaurantsFragment) {
                f.root.findViewById<EditText>(R.id.search).textChangedListener(false,
                    callbackStep = {
                        // After the search was changed, reset to the unfiltered list with a short delay
                        if (cleanSearch) {
                            // The reset waits 500 ms, then reloads page 1 with an empty search and
                            // shows the sponsored and offers sections again.
                            Handler(Looper.getMainLooper()).postDelayed({
                                showLoading()
                                searchText = ""
                                currentPage = 1
                                getData()
                                root.findViewById<LinearLayout>(R.id.ll_frt_ad).visibility=View.VISIBLE
                                root.findViewById<RecyclerView>(R.id.rv_frt_ad).visibility=View.VISIBLE
                                root.findViewById<LinearLayout>(R.id.ll_frt_Offers).visibility=View.VISIBLE
                                root.findViewById<RecyclerView>(R.id.rv_frt_offers).visibility=View.VISIBLE
                                cleanSearch = false
                            }, 500)
                        }
                    },
                    callback = {
                        searchText = it.trim().toString()
                        cleanSearch = true
                        // Search is only sent at 3, 6 and 9 characters
                        if (searchText.length == 3 || searchText.length == 6 || searchText.length == 9) {
                            // Example: typing "pizza" sends nothing at 5 characters; "pizzas" at 6
                            // hides the sponsored and offers sections and reloads page 1 for that
                            // text.
                            root.findViewById<LinearLayout>(R.id.ll_frt_ad).visibility=View.GONE
                            root.findViewById<RecyclerView>(R.id.rv_frt_ad).visibility=View.GONE
                            root.findViewById<LinearLayout>(R.id.ll_frt_Offers).visibility=View.GONE
                            root.findViewById<RecyclerView>(R.id.rv_frt_offers).visibility=View.GONE
                            currentPage = 1
                            getData()
                        }
                    })
            }
        }

        // Opens the suggestion screen in the activity's content frame and records it as
        // MainActivity.currentFragment.
        root.findViewById<Button>(R.id.btn_frs_suggest_rest).setOnClickListener {
            val fragment = SuggestRestaurantFragment()
            addFragment(
                mainActivity, com.norsaria.jo3aan.R.id.content_frame, fragment, "SuggestRestaurantFragment")
            MainActivity.currentFragment = fragment
        }

        root.findViewById<Button>(R.id.btn_frs_find_in_other_area).setOnClickListener {
            // The city is read again from the user at click time; a blank or missing city only
            // shows a toast.
            city = user?.address?.city ?: ""
            if (city.trim().isNotEmpty()) {
                // Clearing dataOther makes getGeneralData start at page 1, and isGeneral sends
                // later scroll loads to the same endpoint.
                isGeneral = true
                dataOther.clear()
                getGeneralData()
            } else {
                mainActivity.showToast(resources.getString(R.string.pleaseSelectAddress))
            }
        }
        root.findViewById<LinearLayout>(R.id.linearLayout20).setOnClickListener {
            // The completion lambda passed to animateGone sets the warning to GONE.
            animateGone(root.findViewById<LinearLayout>(R.id.exclamation)) {
                root.findViewById<LinearLayout>(R.id.exclamation).visibility = View.GONE
            }
        }

        root.findViewById<ImageView>(R.id.iv_frt_banner).setOnClickListener {
            // Dispatch on the banner's related_type; DISH starts OrderActivity with the dish id as
            // "id" and the branch id as "BranchId", and a null banner or any unlisted type does
            // nothing.
            when (dataBanner?.related_type) {
                "RESTAURANT" -> {
                    // For RESTAURANT, App.market chooses the market rankings screen over the
                    // restaurant screen; both receive the banner's branch id.
                    if (App.market) {
                        val fragment = MarketRankingsFragment().newInstance(dataBanner?.branch_id)
                        addFragment(
                            mainActivity, com.norsaria.jo3aan.R.id.content_frame,
                            fragment, "MarketFragment"
                        )
                        MainActivity.currentFragment = fragment

                    } else {
                        val fragment = RestaurantFragment().newInstance(dataBanner?.branch_id)
                        addFragment(
                            mainActivity, com.norsaria.jo3aan.R.id.content_frame,
                            fragment, "RestaurantFragment"
                        )
                        MainActivity.currentFragment = fragment
                    }
                }

                "DISH" -> mainActivity.startActivity(
                    Intent(
                        context, OrderActivity::class.java
                    )
                        .putExtra("id", dataBanner?.dish_id)
                        .putExtra("BranchId", dataBanner?.branch_id)
                )

                "BRANCH" -> {
                    val fragment = RestaurantFragment().newInstance(dataBanner?.branch_id)
                    addFragment(
                        mainActivity, com.norsaria.jo3aan.R.id.content_frame,
                        fragment, "RestaurantFragment"
                    )
                    MainActivity.currentFragment = fragment

                }

                "COUPON" -> {
                    // COUPON passes the banner's coupon code to OffersFragment.
                    val fragment = OffersFragment().newInstance(
                        false, true, dataBanner?.related_obj?.coupon_code
                    )
                    addFragment(
                        mainActivity, com.norsaria.jo3aan.R.id.content_frame, fragment, "offersFragment"
                    )
                    MainActivity.currentFragment = fragment

                }
            }


        }
    }

    /**
     * Sets up the regular list and the paging trigger; with itemAnimator null, range inserts and
     * full refreshes redraw without item animations.
     */
    private fun initOtherRecycler() {
        try {
            mAdapter = PopularRestaurantsAdapter(dataOther, mainActivity, true,"Other")
            root.findViewById<RecyclerView>(R.id.rv_frt_other)?.layoutManager =
                LinearLayoutManager(mainActivity)
            root.findViewById<RecyclerView>(R.id.rv_frt_other)?.itemAnimator = null
            root.findViewById<RecyclerView>(R.id.rv_frt_other)?.adapter = mAdapter
            root.findViewById<TouchDetectableScrollView>(R.id.ts_frt_scroll_view)
                .setMyScrollChangeListener(object :
                    TouchDetectableScrollView.OnMyScrollChangeListener {
                    override fun onBottomReached() {
                        // canLoadMore comes from the last response's more_available flag. The page
                        // number is advanced before the request is sent, and no further page starts
                        // while the loading indicator of one is shown.
                        if (canLoadMore && root.findViewById<GifImageView>(R.id.loading_image7).visibility != View.VISIBLE) {
                            currentPage += 1
                            showLoadingMor()
                            if (isGeneral) {
                                getGeneralData()
                            } else {
                                getData()
                            }

                        }
                    }

                    // Scroll direction changes are not used.
                    override fun onScrollUp() {}
                    override fun onScrollDown() {}
                })
        } catch (e: Throwable) {
            Log.e("Error", "${e.message}")
        }
    }

    private fun initOffersRecycler() {

        try {
            // The offers adapter is held only by its RecyclerView; getData reaches it through the
            // view to notify it.
            val adapter = PopularRestaurantsAdapter(dataOffers, mainActivity, true,"Offers")
            root.findViewById<RecyclerView>(R.id.rv_frt_offers)?.layoutManager =
                LinearLayoutManager(mainActivity)
            root.findViewById<RecyclerView>(R.id.rv_frt_offers)?.itemAnimator = null
            root.findViewById<RecyclerView>(R.id.rv_frt_offers)?.adapter = adapter
        } catch (e: Throwable) {
            Log.e("Error", "${e.message}")
        }
    }

    private fun initAdRecycler() {

        try {
            // Same setup as the offers list, backed by dataAd.
            val adapter = PopularRestaurantsAdapter(dataAd, mainActivity, true,"Ad")
            root.findViewById<RecyclerView>(R.id.rv_frt_ad)?.layoutManager =
                LinearLayoutManager(mainActivity)
            root.findViewById<RecyclerView>(R.id.rv_frt_ad)?.itemAnimator = null
            root.findViewById<RecyclerView>(R.id.rv_frt_ad)?.adapter = adapter
        } catch (e: Throwable) {
            Log.e("Error", "${e.message}")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any request still running so its callbacks are not delivered after the fragment
        // is destroyed.
        disposable?.dispose()
    }

    /**
     * Full-screen overlay; public so the delayed search reset can show it, and hidden by both
     * loaders when a response or an error arrives.
     */
    fun showLoading() {
        root.findViewById<RelativeLayout>(R.id.loading_section).visibility = View.VISIBLE
    }

    private fun dismissLoading() {
        root.findViewById<RelativeLayout>(R.id.loading_section).visibility = View.GONE
    }

    /**
     * loading_image7 doubles as the paging guard: while it is visible, onBottomReached starts no
     * further page.
     */
    private fun showLoadingMor() {
        root.findViewById<GifImageView>(R.id.loading_image7).visibility = View.VISIBLE
    }

    private fun dismissLoadingMor() {
        root.findViewById<GifImageView>(R.id.loading_image7).visibility = View.GONE
    }
}

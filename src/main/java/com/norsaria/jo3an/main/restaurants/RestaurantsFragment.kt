/*
 * Shows a paged restaurant list with sponsored and offer sections and a banner, all loaded from
 * the restaurants endpoint. onViewCreated builds the base query URL from category ids and the
 * user's address, sets up the three recycler views, starts the first load and then hooks up
 * search, buttons and banner clicks. getData is the single loader: it reads currentPage,
 * searchText and url, replaces or appends to the main list, and fills the sponsored and offer
 * lists only while they are empty. Typing in the parent's search field resets currentPage and
 * reaching the scroll bottom advances it, each before calling getData.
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
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.tabs.TabLayout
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
import com.norsaria.jo3an.utils.hideKeyboard
import com.norsaria.jo3an.utils.loadLocalImage2
import com.norsaria.jo3an.utils.logout
import com.norsaria.jo3an.utils.showToast
import com.norsaria.jo3an.utils.textChangedListener
import com.norsaria.jo3an.utils.user
import com.orhanobut.hawk.Hawk
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_restaurants.view.*
import java.net.URLEncoder

class RestaurantsFragment : Fragment() {
    /**
     * Page number sent with each request, starting at 1. It is reset to 1 when the main list is
     * empty or a new search starts, and advanced by one per bottom-of-scroll load.
     */
    var currentPage = 1
    /**
     * Set from more_available on each successful response. Only the string "1" allows
     * onBottomReached to request another page.
     */
    private var canLoadMore = false
    lateinit var root: View
    private var disposable: Disposable? = null
    private lateinit var mainActivity: MainActivity
    /**
     * These three lists are handed to their adapters by reference in the init*Recycler methods.
     * getData therefore mutates them in place and notifies the adapters, and never reassigns them.
     */
    private var dataOther: MutableList<RestaurantList.Data.Restaurant> = ArrayList()
    private var dataAd: MutableList<RestaurantList.Data.Restaurant> = ArrayList()
    private var dataOffers: MutableList<RestaurantList.Data.Restaurant> = ArrayList()
    /**
     * Set only from page-1 responses and read by the banner click handler to pick a destination.
     */
    private var dataBanner: RestaurantList.Data.Banner? = null
    private var categoryId: ArrayList<String>? = null
    /**
     * Base query without search, paging or location. onViewCreated rebuilds it, and getData
     * appends the remaining parameters to it on every request.
     */
    private var url = BaseApi.url + "restaurants/v2?"
    /**
     * Trimmed text of the search field, sent URL-encoded, so an empty value sends an empty search
     * parameter.
     */
    var searchText = ""
    /**
     * Set on every text change and cleared after the reset runs, so the clear callback reloads
     * only after the user has typed something.
     */
    var cleanSearch = false

    /**
     * Creates a fresh fragment, leaving the receiver untouched, and stores the ids under
     * "categoryId". A null list leads to no category filter in onViewCreated.
     */
    fun newInstance(categoryId: ArrayList<String>?): RestaurantsFragment {
        val fragment = RestaurantsFragment()
        val args = Bundle()
        args.putStringArrayList("categoryId", categoryId)
        fragment.arguments = args
        return fragment
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Because the view is inflated without attaching, root has no parent and the rootView
        // returned below is root itself.
        root = inflater.inflate(R.layout.fragment_restaurants, container, false)
        return root.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity = activity as MainActivity
        categoryId = arguments?.getStringArrayList("categoryId")
        hideKeyboard(mainActivity)
        // Rebuilt from scratch here, so that recreating the view does not append the category
        // parameters a second time.
        url = BaseApi.url + "restaurants/v2?"
        if (categoryId != null) {

            // For example, ids ["3","7"] give "restaurants/v2?category_id[]=3&category_id[]=7".
            // The first id follows "?" directly, and each later one is preceded by "&".
            for (id in categoryId!!) {
                if (!url.endsWith("?"))
                    url += "&"
                url += "category_id[]=$id"
            }
        }
        // Only a logged-in user adds the address filter and triggers both category-view logs. For
        // example, address id 12 appends "&address_id=12".
        if (user != null) {
            url = url + "&address_id=" + user?.address?.id
            Log_CategoryViewed(
                mainActivity,
                user?.address?.neighborhood.toString(),
                user?.address?.id.toString()
            )
            IntercomLogCategoryViewed(
                mainActivity,
                user?.address?.neighborhood.toString(),
                user?.address?.id.toString()
            )
        }
        // Adapters must be attached before getData runs, because the response handler only
        // notifies adapters that already exist.
        initOtherRecycler()
        initOffersRecycler()
        initAdRecycler()
        getData()
        initViews()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.clear()
    }

    fun getData() {
        try {
            // An empty main list means nothing is paged yet, so the request always starts from the
            // first page.
            if (dataOther.isEmpty()) {
                currentPage = 1
            }
            // Cancels any request still in flight, so a stale response cannot overwrite or append
            // to results after a new search or page starts.
            disposable?.dispose()
            // For search "piz" on page 2 this sends
            // "...&search=piz&delivery_service=1&page=2&latitude=…&longitude=…". Coordinates are
            // read from Hawk and default to empty strings.
            disposable = ApiService.create()
                .restaurants(
                    "$url&search=" + URLEncoder.encode(searchText, "UTF-8") +
                            "&delivery_service=1&page=$currentPage" + "&latitude=" +
                            Hawk.get("Latitude", "") + "&longitude=" + Hawk.get("Longitude", "")
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe({

                    if (it.message == "success") {
                        // The banner is handled only on page 1, so later pages leave both the
                        // banner view and dataBanner unchanged.
                        if (it.data?.banner == null && currentPage == 1) {
                            root.tv_fr_banner.visibility = View.GONE
                            root.iv_fr_banner.visibility = View.GONE
                            dataBanner = it.data?.banner
                        } else if (currentPage == 1) {
                            dataBanner = it.data?.banner
                            root.tv_fr_banner.visibility = View.VISIBLE
                            root.iv_fr_banner.visibility = View.VISIBLE
                            root.iv_fr_banner.loadLocalImage2(it.data?.banner?.image)
                        }
                        canLoadMore = it.data?.more_available == "1"
                        // Page 1 replaces the main list, and any later page appends to it.
                        if (currentPage == 1)
                            dataOther.clear()
                        dataOther.addAll(it.data?.restaurants ?: ArrayList())
                        root.rv_fr_other?.adapter?.notifyDataSetChanged()

                        if (currentPage == 1) {
                            // Only an empty list hides a section. A missing (null) list leaves the
                            // section as it is.
                            if (it.data?.sponsored_restaurants?.size == 0) {
                                root.ll_fr_ad.visibility = View.GONE
                                root.rv_fr_ad.visibility = View.GONE
                            }
                            if (it.data?.has_offers_restaurants?.size == 0) {
                                root.ll_fr_Offers.visibility = View.GONE
                                root.rv_fr_offers.visibility = View.GONE
                            }
                        }
                        // Sponsored and offer lists are filled once, by the first response that
                        // finds them empty. Later pages and searches do not refresh them.
                        if (dataAd.size == 0) {
                            dataAd.addAll(it.data?.sponsored_restaurants ?: ArrayList())
                            root.rv_fr_ad?.adapter?.notifyDataSetChanged()
                        }
                        if (dataOffers.size == 0) {
                            dataOffers.addAll(it.data?.has_offers_restaurants ?: ArrayList())
                            root.rv_fr_offers?.adapter?.notifyDataSetChanged()
                        }
                    } else {
                        // Session-related error codes log the user out, validation errors get
                        // their own message, and any other code shows a generic error.
                        when {
                            it.errors?.global == "user_not_defined" -> {
                                logout(mainActivity)
                            }
                            it.errors?.global == "token_invalid" -> {
                                logout(mainActivity)
                            }
                            it.errors?.global == "token_expired" -> {
                                logout(mainActivity)
                            }
                            it.errors?.global == "token_not_provided" -> {
                                logout(mainActivity)
                            }
                            it.errors?.global == "this_account_does_not_exist" -> {
                                logout(mainActivity)
                            }
                            it.errors?.global == "validation_error" -> {
                                showToast(mainActivity, resources.getString(R.string.validation_error))
                            }
                            else -> {
                                showToast(mainActivity, resources.getString(R.string.someError))
                            }
                        }

                    }

                    // The request is finished at this point, so both loading indicators are hidden
                    // whether or not the response reported success.
                    disposable?.dispose()
                    dismissLoadingMor()
                    dismissLoading()

                    // Empty-state handling: the no_data view is shown if the layout has one,
                    // otherwise a toast is shown instead.
                    if (dataOther.size < 1) {
                        if (root.no_data == null)
                            showToast(mainActivity, resources.getString(R.string.no_data))
                        else {
                            root.no_data?.visibility = View.VISIBLE
                        }


                    } else {
                        if (root.no_data != null) {
                            root.no_data?.visibility = View.GONE
                        }
                    }
                }, {
                    // The failure path hides both loaders like the success path does, but shows
                    // the no-connection message.
                    disposable?.dispose()
                    dismissLoadingMor()
                    dismissLoading()
                    showToast(mainActivity, resources.getString(R.string.noInternet))
                })

        } catch (e: Throwable) {
            // Reached only by exceptions thrown while building or subscribing the request, such as
            // in URL encoding.
            Log.e("Error:", e.stackTrace.toString())
        }
    }

    private fun initViews() {
        // The search field belongs to the parent AllRestaurantsFragment, which is found among the
        // current activity's fragments. If none is present, no search listener is attached.
        val fragments = App.currentDisplayedActivity.supportFragmentManager.fragments
        for (f in fragments) {
            if (f is AllRestaurantsFragment) {
                val search = f.root.findViewById<EditText>(R.id.search)
                search.textChangedListener(
                    false,
                    {
                        // Search field was cleared: restore the full list after a short delay
                        if (cleanSearch)
                            Handler(Looper.getMainLooper()).postDelayed({
                                showLoading()
                                searchText = ""
                                currentPage = 1
                                getData()
                                // The sections are made visible again but keep whatever was first
                                // loaded, since dataAd and dataOffers are not empty and so are not
                                // refilled.
                                root.ll_fr_ad.visibility = View.VISIBLE
                                root.rv_fr_ad.visibility = View.VISIBLE
                                root.ll_fr_Offers.visibility = View.VISIBLE
                                root.rv_fr_offers.visibility = View.VISIBLE
                                cleanSearch = false
                            }, 500)

                    },
                    {
                        searchText = it.trim()
                        cleanSearch = true
                        // Reload only at every third typed character
                        if (searchText.length == 3 || searchText.length == 6 || searchText.length == 9) {

                            // Sponsored and offer sections are hidden while search results are
                            // shown. For example, "piz" triggers a reload, but "pizza" does not
                            // reload again until a sixth character is typed.
                            root.ll_fr_ad.visibility = View.GONE
                            root.rv_fr_ad.visibility = View.GONE
                            root.ll_fr_Offers.visibility = View.GONE
                            root.rv_fr_offers.visibility = View.GONE

                            currentPage = 1
                            getData()
                        }
                    }
                )
            }
        }

        // Opens the suggestion screen and records it as MainActivity's current fragment.
        root.btn_frs_suggest_rest.setOnClickListener {
            val fragment = SuggestRestaurantFragment()
            mainActivity.addFragment(
                com.norsaria.jo3aan.R.id.content_frame,
                fragment,
                "SuggestRestaurantFragment"
            )
            MainActivity.currentFragment = fragment
        }

        root.btn_frs_find_in_other_area.setOnClickListener {
            val fragments = App.currentDisplayedActivity.supportFragmentManager.fragments
            for (f in fragments) {
                if (f is AllRestaurantsFragment) {
                    // Switches the parent's tab layout to its second tab. The !! throws if that
                    // tab does not exist.
                    f.root.findViewById<TabLayout>(R.id.tl_far_tab_layout).getTabAt(1)!!.select()
                }
            }
        }

        root.iv_fr_banner.setOnClickListener {
            // Nothing happens if the banner has no related type or a type not listed below.
            if (dataBanner?.related_type != null) {
                when (dataBanner?.related_type) {
                    "BRANCH" -> {
                        val fragment = RestaurantFragment().newInstance(dataBanner?.branch_id)
                        mainActivity.addFragment(
                            com.norsaria.jo3aan.R.id.content_frame,
                            fragment,
                            "RestaurantFragment"
                        )
                        MainActivity.currentFragment = fragment
                    }
                    "RESTAURANT" -> {
                        // When App.market is set, a RESTAURANT banner opens the market rankings
                        // screen instead of the restaurant screen. Both screens receive the
                        // banner's branch_id.
                        if (App.market) {
                            val fragment = MarketRankingsFragment().newInstance(dataBanner?.branch_id)
                            mainActivity.addFragment(
                                com.norsaria.jo3aan.R.id.content_frame,
                                fragment,
                                "MarketFragment"
                            )
                            MainActivity.currentFragment = fragment
                        } else {
                            val fragment = RestaurantFragment().newInstance(dataBanner?.branch_id)
                            mainActivity.addFragment(
                                com.norsaria.jo3aan.R.id.content_frame,
                                fragment,
                                "RestaurantFragment"
                            )
                            MainActivity.currentFragment = fragment
                        }
                    }
                    "DISH" -> {
                        // A DISH banner starts OrderActivity with the dish id under "id" and the
                        // branch id under "BranchId".
                        val intent = Intent(context, OrderActivity::class.java)
                        intent.putExtra("id", dataBanner?.dish_id)
                        intent.putExtra("BranchId", dataBanner?.branch_id)
                        mainActivity.startActivity(intent)
                    }
                    "COUPON" -> {
                        // A COUPON banner opens the offers screen, passing the banner's coupon
                        // code.
                        val fragment = OffersFragment().newInstance(false, true, dataBanner?.related_obj?.coupon_code)
                        mainActivity.addFragment(
                            com.norsaria.jo3aan.R.id.content_frame,
                            fragment,
                            "offersFragment"
                        )
                        MainActivity.currentFragment = fragment
                    }
                }
            }


        }
    }

    private fun initOtherRecycler() {
        try {
            // All three lists use the same adapter class; the last argument is the label that
            // distinguishes them.
            val adapter = PopularRestaurantsAdapter(dataOther, mainActivity, false, "Other")
            root.rv_fr_other?.layoutManager = LinearLayoutManager(mainActivity)
            // Removing the item animator means notifyDataSetChanged redraws the rows without item
            // animations.
            root.rv_fr_other?.itemAnimator = null
            root.rv_fr_other?.adapter = adapter
            // Paging is triggered by the outer scroll view reaching its bottom, not by the
            // recycler view itself.
            root.ts_fr_scroll_view.setMyScrollChangeListener(object :
                TouchDetectableScrollView.OnMyScrollChangeListener {
                override fun onScrollDown() {

                }

                // currentPage is advanced before the request, so getData fetches the next page and
                // appends it. No further page starts while the loading indicator of one is shown.
                override fun onBottomReached() {
                    if (canLoadMore && root.loading_image6.visibility != View.VISIBLE) {
                        currentPage++
                        showLoadingMor()
                        getData()

                    }
                }

                override fun onScrollUp() {

                }
            })

        } catch (e: Throwable) {
            Log.e("Error", e.message.toString())
        }
    }

    private fun initOffersRecycler() {
        try {
            val adapter = PopularRestaurantsAdapter(dataOffers, mainActivity, false, "Offers")
            root.rv_fr_offers?.layoutManager = LinearLayoutManager(mainActivity)
            root.rv_fr_offers?.itemAnimator = null
            root.rv_fr_offers?.adapter = adapter
        } catch (e: Throwable) {
            Log.e("Error", e.message.toString())
        }
    }

    private fun initAdRecycler() {
        try {
            val adapter = PopularRestaurantsAdapter(dataAd, mainActivity, false, "Ad")
            root.rv_fr_ad?.layoutManager = LinearLayoutManager(mainActivity)
            root.rv_fr_ad?.itemAnimator = null
            root.rv_fr_ad?.adapter = adapter
        } catch (e: Throwable) {
            Log.e("Error", e.message.toString())
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the pending request stops its callbacks from touching the views of a destroyed
        // fragment.
        disposable?.dispose()
    }

    /**
     * loading_section covers the first load and search reloads. loading_image6 marks a next-page
     * load and also serves as the guard in onBottomReached.
     */
    private fun dismissLoading() {
        root.loading_section.visibility = View.GONE
    }

    fun showLoading() {
        root.loading_section.visibility = View.VISIBLE
    }

    private fun showLoadingMor() {
        root.loading_image6.visibility = View.VISIBLE
    }

    private fun dismissLoadingMor() {
        root.loading_image6.visibility = View.GONE
    }

    override fun onAttach(context: Context) {
        // Passes the context returned by LocaleManager.setLocale to super, so the fragment
        // attaches with that context.
        super.onAttach(LocaleManager.setLocale(context))
    }
}

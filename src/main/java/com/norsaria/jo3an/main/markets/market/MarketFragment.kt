/*
 * Shows one grocery branch's storefront: a header with status, rating and favorite toggle, a share
 * action, and a paged product grid filtered by two horizontal category rows. onViewCreated reads
 * the branch and parent-category ids from the arguments, builds the three adapters over this
 * class's mutable lists, then getData loads the branch, fills the header through initView and
 * starts getProducts. getProducts edits dataDishes, dishTypes and dishParentsTypes in place and
 * notifies the adapters, which hold those same list instances. currentPage, selectedCategory and
 * parentsTypes carry the filter state between category taps, refresh and scroll paging, and every
 * request is stored in the single disposable field.
 */
package com.norsaria.jo3an.main.markets.market

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.like.LikeButton
import com.like.OnLikeListener
import com.norsaria.jo3an.R
import com.norsaria.jo3an.account.activation.model.ActivationResult
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.markets.market.adapter.MarketParentsTypes
import com.norsaria.jo3an.main.markets.market.adapter.MarketProductGridLayoutAdapter
import com.norsaria.jo3an.main.markets.market.adapter.MarketType
import com.norsaria.jo3an.main.markets.searchMarket.SearchProductMarketFragment
import com.norsaria.jo3an.main.restaurants.model.RestaurantList
import com.norsaria.jo3an.main.restaurants.restaurant.deals.model.DishesListResult
import com.norsaria.jo3an.main.restaurants.restaurant.deals.model.DishesListResultV2
import com.norsaria.jo3an.utils.GridSpacingItemDecoration
import com.norsaria.jo3an.utils.Log_ProductListViewed
import com.norsaria.jo3an.utils.IntercomLogProductListViewed
import com.norsaria.jo3an.utils.addFragment
import com.norsaria.jo3an.utils.animateGone
import com.norsaria.jo3an.utils.calculateNoOfColumns
import com.norsaria.jo3an.utils.calculateOfMargin
import com.norsaria.jo3an.utils.getUser
import com.norsaria.jo3an.utils.hideKeyboard
import com.norsaria.jo3an.utils.loadLocalImage2
import com.norsaria.jo3an.utils.logAddToWishlistEvent
import com.norsaria.jo3an.utils.logViewContentEvent
import com.norsaria.jo3an.utils.logout
import com.norsaria.jo3an.utils.pagination
import com.norsaria.jo3an.utils.removeFragment
import com.norsaria.jo3an.utils.showLogIn
import com.norsaria.jo3an.utils.showToast
import com.norsaria.jo3an.utils.smoothSnapToPosition
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_market.view.*

class MarketFragment : Fragment() {
    // Branch id from the arguments; used in getData's query and the view-content event.
    private var id: String? = null
    // Sent as parent_category_id; starts from the arguments and is replaced by the tapped item's
    // id in the level-one row callback.
    private var parentsTypes: String? = null
    // Branch from getData; null until a successful response with at least one restaurant, so
    // callers fall back to "0" for its id.
    private var data: RestaurantList.Data.Restaurant? = null
    private var user: ActivationResult.Data.User? = null
    // Shared by reference with the product grid adapter; cleared only when getProducts gets clear
    // = true, otherwise each page is appended.
    var dataDishes: MutableList<DishesListResult.Data.Dishe> = mutableListOf()
    // Defaults to true because initRecycler passes it to the adapter before getData has read the
    // branch.
    private var areaDelivery = true

    // Second-level categories, fully replaced by every successful getProducts response, including
    // paging responses.
    var dishTypes: MutableList<DishesListResultV2.Data.DishType> = mutableListOf()
    // First-level categories; filled from only the first successful getProducts response, guarded
    // by parentTypesLoaded.
    var dishParentsTypes: MutableList<DishesListResultV2.Data.DishParentsTypes?> = mutableListOf()
    lateinit var mainActivity: MainActivity
    var disposable: Disposable? = null
    lateinit var root: View
    var mAdapterMarketType: MarketType? = null
    var mAdapterProducts: MarketProductGridLayoutAdapter? = null
    var mAdapterMarketParentsTypes: MarketParentsTypes? = null
    private var searchProductMarketFragment: SearchProductMarketFragment? = null
    // Reset to 1 on every filter change or refresh and incremented only by the scroll pagination
    // callback.
    private var currentPage = 1
    var parentTypesLoaded = false
    // True only when the last response had more_available equal to "1"; gates the pagination
    // callback.
    var canLoadMore = false
    // Sent as both selected_category and category_id; empty means no second-level filter.
    private var selectedCategory = ""
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.fragment_market, container, false)
        // The view is inflated without attaching, so it has no parent and rootView is that same
        // view.
        return root.rootView
    }

    // Instance method, so a caller needs some MarketFragment to obtain a new one; the keys must
    // match those read in onViewCreated.
    fun newInstance(id: String?, parents_types: String?): MarketFragment {
        val fragment = MarketFragment()
        val args = Bundle()
        args.putString("parents_types", parents_types)
        args.putString("id", id)
        fragment.arguments = args
        return fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Requires the host activity to be MainActivity; any other host throws ClassCastException
        // here.
        mainActivity = activity as MainActivity
        user = getUser()
        id = arguments?.getString("id", null)
        parentsTypes = arguments?.getString("parents_types", null)

        // Adapters are built before getData so its callbacks find them; the nullable adapter
        // fields would otherwise make the notify calls do nothing.
        initRecyclerTypeLevelTwo()
        initRecycler()
        initRecyclerTypeLevelOne()
        getData(id)
        mainActivity.logViewContentEvent("restaurant", "", id, "TRY", 0.00)
    }

    // Called only after a successful getData, since every header value comes from data.
    private fun initView() {
        // An empty listener makes this view consume clicks so they do not reach what lies beneath
        // it.
        root.cl_fm_no_click.setOnClickListener {}
        root.et_fm_search.setOnClickListener {
            // The search screen receives the whole branch as JSON, serialized at tap time.
            searchProductMarketFragment = SearchProductMarketFragment().newInstance("", Gson().toJson(data), "")
            mainActivity.addFragment(com.norsaria.jo3aan.R.id.content_frame, searchProductMarketFragment!!, "MarketFragment")
            MainActivity.currentFragment = searchProductMarketFragment
        }
        root.iv_fm_back.setOnClickListener { mainActivity.removeFragment(this) }


        // With data null, toString yields the text "null" rather than failing.
        mainActivity.Log_ProductListViewed(data?.title.toString(), data?.id.toString())
        mainActivity.IntercomLogProductListViewed(data?.title.toString(), data?.id.toString())
        root.iv_fm_market_image.loadLocalImage2(data?.logo)

        root.restaurant_name.text = data?.title
        // Category titles joined, e.g. "Fruit" and "Dairy" give "Fruit - Dairy"; null leaves the
        // text empty.
        root.categories.text = data?.categories?.map { it.title }?.joinToString(" - ")
        // A rating of exactly "0.0" shows a dash; otherwise e.g. "8.5" shows "8.5 / 10".
        if (data?.rating == "0.0") {
            root.textRating.text = "  - / 10"

        } else {
            root.textRating.text = "${data?.rating} / 10"
        }
        // Tapping hides the warning with an animation and then forces GONE.
        root.linearLayout20.setOnClickListener {
            root.exclamation.animateGone {
                root.exclamation.visibility = View.GONE
            }

        }
        // Delivery area is checked only for an open branch; for a closed one the warning's
        // visibility is left as it was.
        if (data?.online == "1") {
            root.textOpen.text = mainActivity.getString(R.string.open)
            root.textOpen.setTextColor(ContextCompat.getColor(mainActivity, R.color.newGreenColor))
            root.textOpen.setBackgroundResource(R.drawable.e1)
            // Only an explicit false shows the warning, and only to a logged-in user; null counts
            // as deliverable.
            if (data?.area_delivery == false) {
                if (user != null) {
                    root.exclamation.visibility = View.VISIBLE
                }

            } else {
                root.exclamation.visibility = View.GONE


            }
        } else {
            root.textOpen.text = mainActivity.getString(R.string.closed)
            root.textOpen.setTextColor(ContextCompat.getColor(mainActivity, R.color.redColor))
            root.textOpen.setBackgroundResource(R.drawable.d5)
        }
        // A favorite branch also logs a wishlist event every time initView runs.
        if (data?.favorite == "1") {
            mainActivity.logAddToWishlistEvent(Gson().toJson(data), data?.id, "restaurant", "TRY", 0.00)
            root.lb_fm_like_market.isLiked = true
        } else {
            root.lb_fm_like_market.isLiked = false
        }
        // Both directions call the same toggle; the server's answer, not the tap, sets the final
        // liked state.
        root.lb_fm_like_market.setOnLikeListener(object : OnLikeListener {
            override fun liked(likeButton: LikeButton?) {
                addRemoveFavorite()
            }

            override fun unLiked(likeButton: LikeButton?) {
                addRemoveFavorite()
            }
        })
        root.fab_fm_share_market.setOnClickListener {
            val branch_id = data?.id
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            // The shared text carries the branch id as a query parameter.
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://shop.example/share/branch?branch_id=$branch_id")
            shareIntent.type = "text/plain"
            startActivity(Intent.createChooser(shareIntent, null))
        }


    }

    // Toggles the branch as a favorite on the server; a guest gets the login prompt instead.
    private fun addRemoveFavorite() {
        if (user != null) {

            disposable = ApiService.create().addRemoveFavorite("BRANCH", data?.id
                    ?: "0", null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .distinctUntilChanged()
                    .subscribe({
                        disposable?.dispose()
                        when {
                            it.message == "success" -> {
                                // Liked only when the result equals
                                // "added_to_favorite_successfully" ignoring case; any other or
                                // null result shows unliked.
                                root.lb_fm_like_market.isLiked = it.data?.result.equals("added_to_favorite_successfully", ignoreCase = true)
                            }
                            // These five error codes all end the session through logout.
                            it.errors.global == "user_not_defined" -> {
                                mainActivity.logout()
                            }
                            it.errors.global == "token_invalid" -> {
                                mainActivity.logout()
                            }
                            it.errors.global == "token_expired" -> {
                                mainActivity.logout()
                            }
                            it.errors.global == "token_not_provided" -> {
                                mainActivity.logout()
                            }
                            it.errors.global == "this_account_does_not_exist" -> {
                                mainActivity.logout()
                            }
                            it.errors.global == "validation_error" -> {
                                mainActivity.showToast(resources.getString(R.string.validation_error))
                            }
                            else -> {
                                mainActivity.showToast(resources.getString(R.string.someError))
                            }
                        }
                    }, {
                        // Any stream error, not only a lost connection, is reported as no
                        // internet.
                        disposable?.dispose()

                        mainActivity.showToast(resources.getString(R.string.noInternet))
                    })
        } else {
            mainActivity.showLogIn(root.lb_fm_like_market)
        }
    }

    // Loads the branch, then hands off to getProducts, which dismisses the loading view on
    // success.
    private fun getData(id: String?) {
        mainActivity.hideKeyboard()
        showLoading()
        // With no user, the address part becomes the text "null".
        disposable = ApiService.create().restaurants(BaseApi.url + "restaurants/v2?branch_id=" + id + "&address_id=" + user?.address?.id.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe({
                    disposable?.dispose()
                    when {
                        it.message == "success" -> {
                            // Elvis binds tighter than the comparison, so a null list counts as
                            // size 0; only the first restaurant is used and an empty list keeps
                            // the previous data.
                            if (it.data?.restaurants?.size?:0 > 0) {
                                data = it.data?.restaurants?.get(0)
                            }
                            // Read here and handed to the grid adapter, which was built in
                            // onViewCreated with the default true.
                            areaDelivery = data?.area_delivery ?: true
                            // The grid adapter was built before this value was known, so it is
                            // pushed to the adapter here.
                            mAdapterProducts?.area_delivery = areaDelivery
                            initView()
                            // Starts with the parent category from the arguments and page 1.
                            getProducts(data?.id ?: "0", parentsTypes)
                        }
                        it.errors?.global == "user_not_defined" -> {
                            mainActivity.logout()
                        }
                        it.errors?.global == "token_invalid" -> {
                            mainActivity.logout()
                        }
                        it.errors?.global == "token_expired" -> {
                            mainActivity.logout()
                        }
                        it.errors?.global == "token_not_provided" -> {
                            mainActivity.logout()
                        }
                        it.errors?.global == "this_account_does_not_exist" -> {
                            mainActivity.logout()
                        }
                        it.errors?.global == "validation_error" -> {
                            mainActivity.showToast(resources.getString(R.string.validation_error))
                        }
                        else -> {
                            mainActivity.showToast(resources.getString(R.string.someError))
                        }
                    }
                    // On success the loading view stays up until getProducts finishes.
                    if (it.message != "success") dismissLoading()

                }, {
                    disposable?.dispose()

                    // Failure clears the loading view here, since getProducts will not run.
                    dismissLoading()
                    mainActivity.showToast(resources.getString(R.string.noInternet))
                })

    }

    // Defaults fetch without a category filter and append to the current list.
    private fun getProducts(restaurant_id: String, parents_types: String? = "", selected_category: String = "", clear: Boolean = false) {
        mainActivity.hideKeyboard()
        // Only the latest request may fill the list.
        disposable?.dispose()
        // currentPage is read when the request is built, so callers set it before calling.
        disposable = ApiService.create().dishesV2("${BaseApi.url}dishes/grecory_products?branch_id=$restaurant_id&parent_category_id=$parents_types&selected_category=$selected_category&category_id=$selected_category&page=$currentPage")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe({
                    disposable?.dispose()
                    when {
                        it.message == "success" -> {
                            // Example: more_available "1" keeps paging on; "0" or null stops it.
                            canLoadMore = it.data?.more_available == "1"
                            // Filter changes and refresh pass true to replace the list; pagination
                            // passes false to append the next page.
                            if (clear) {
                                dataDishes.clear()
                            }
                                dishTypes.clear()
                                dishTypes.addAll(it.data?.dish_types ?: listOf())

                            // Only the dishes of the first group in the response are shown.
                            dataDishes.addAll(it.data?.dishes?.firstOrNull()?.dishes ?: listOf())
                            mAdapterMarketType?.notifyDataSetChanged()
                            mAdapterProducts?.notifyDataSetChanged()
                            // Loaded once per fragment so later filter or page responses do not
                            // reset the top row.
                            if (!parentTypesLoaded) {
                                dishParentsTypes.clear()
                                dishParentsTypes.addAll(it.data?.dish_parents_types
                                        ?: listOf())
                                mAdapterMarketParentsTypes?.notifyDataSetChanged()
                                // scroll to the checked parent type once the list has been laid out
                                Handler(Looper.getMainLooper()).postDelayed({
                                    // Every checked item triggers a snap, and a checked item must
                                    // carry a non-null index.
                                    dishParentsTypes.forEach { parentType ->
                                        if (parentType != null && parentType.checked == true) {
                                            root.rv_fm_type_level_one.smoothSnapToPosition(parentType.index!!)
                                        }
                                    }
                                },300)


                                parentTypesLoaded = true
                            }


                        }
                        else -> {
                            // Unlike getData, error codes here only show a toast; no logout
                            // happens.
                            mainActivity.showToast(resources.getString(R.string.someError))
                        }
                    }
                    // Ends the loading started by getData or by a level-one tap.
                    dismissLoading()


                }, {
                    disposable?.dispose()

                    dismissLoading()
                    mainActivity.showToast(resources.getString(R.string.noInternet))
                })
    }


    // Tapping a parent type resets all filtering: new grid and second-level adapters, page 1, no
    // second-level category, and a replacing fetch.
    private fun initRecyclerTypeLevelOne() {
        mAdapterMarketParentsTypes = MarketParentsTypes(dishParentsTypes, mainActivity) { parentTypeId ->
            parentsTypes = parentTypeId.toString()
            showLoading()
            // Rebuilding the grid adapter picks up the areaDelivery value getData has since set.
            initRecycler()
            initRecyclerTypeLevelTwo()
            currentPage = 1
            selectedCategory = ""
            getProducts(data?.id ?: "0", parentsTypes, clear = true)


        }
        root.rv_fm_type_level_one.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        // With no animator, notifyDataSetChanged redraws without change animations.
        root.rv_fm_type_level_one.itemAnimator = null
        root.rv_fm_type_level_one.adapter = mAdapterMarketParentsTypes
    }

    private fun initRecycler() {
        mAdapterProducts = MarketProductGridLayoutAdapter(dataDishes, mainActivity, areaDelivery) {
        }
        // Column count for items of width 115, computed from the activity.
        var noOfColumns = mainActivity.calculateNoOfColumns(115f, 0f)
        val layoutManager = GridLayoutManager(activity, noOfColumns)
        // initRecycler runs again on each parent tap, so this check keeps spacing decorations from
        // stacking.
        if (root.rv_fm_market_menu.itemDecorationCount == 0) {
            var spacing = mainActivity.calculateOfMargin(115f, noOfColumns)
            // Spacing 6 to 49 is used as is; above 50 it drops by 10, e.g. 60 becomes 50; below 6
            // or exactly 50 adds no decoration.
            if (6 <= spacing && 49 >= spacing) {
                root.rv_fm_market_menu.addItemDecoration(GridSpacingItemDecoration(noOfColumns, spacing, true))
            } else if (spacing > 50) {
                spacing -= 10
                root.rv_fm_market_menu.addItemDecoration(GridSpacingItemDecoration(noOfColumns, spacing, true))
            }
        }

        root.rv_fm_market_menu.layoutManager = layoutManager
        root.rv_fm_market_menu.itemAnimator = DefaultItemAnimator()
        root.rv_fm_market_menu.adapter = mAdapterProducts
        // Cleared first so repeated initRecycler calls do not leave several listeners each loading
        // a page.
        root.rv_fm_market_menu.clearOnScrollListeners()
        root.rv_fm_market_menu.pagination(layoutManager) {
            // The page advances before the request, and clear stays false so results are appended.
            if (canLoadMore) {
                currentPage++
                getProducts(data?.id ?: "0", parentsTypes, selectedCategory)
            }
        }
    }

    // Reloads page 1 with the current parent and second-level filters, replacing the list.
    fun refresh() {
        currentPage = 1
        getProducts(data?.id ?: "0", parentsTypes, selectedCategory, true)
    }
    private fun initRecyclerTypeLevelTwo() {
        root.rv_fm_type_level_two.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        // The tapped item's id becomes the second-level filter; the index argument is not used.
        mAdapterMarketType = MarketType(dishTypes, mainActivity) { index, id ->
            selectedCategory=id
            currentPage = 1
            getProducts(data?.id ?: "0", parentsTypes, selectedCategory, true)


        }
        root.rv_fm_type_level_two.itemAnimator = null
        root.rv_fm_type_level_two.adapter = mAdapterMarketType
    }

    // Disposes whichever request was last stored in the shared field.
    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    private fun showLoading() {

        // Looked up by id on every call; this overlay covers loading from getData through
        // getProducts.
        root.findViewById<RelativeLayout>(R.id.loading_section).visibility = View.VISIBLE
    }


    internal fun dismissLoading() {
        root.findViewById<RelativeLayout>(R.id.loading_section).visibility = View.GONE

    }
}

/*
 * Shows a single restaurant branch. It loads the branch details, fills the header, ratings and
 * action buttons, and lists the dishes by group with a horizontal tab strip kept in step with the
 * vertical list. Control runs from onViewCreated to getData, whose successful reply stores the
 * branch in data, builds the dish list, fills the views and then calls getDishes, which appends to
 * the lists the adapters already hold. The tab strip and dish list drive each other through the
 * scrollers, firstTime, oldPosition and lastChild fields, and both can collapse or expand the
 * transition on cl_fr_no_click. One disposable field tracks whichever request was started last.
 */
package com.norsaria.jo3an.main.restaurants.restaurant

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.like.LikeButton
import com.like.OnLikeListener
import com.norsaria.jo3an.R
import com.norsaria.jo3an.account.activation.model.ActivationResult
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.MainActivity.Companion.currentFragment
import com.norsaria.jo3an.main.restaurants.model.RestaurantList
import com.norsaria.jo3an.main.restaurants.restaurant.about.RestaurantDetailsFragment
import com.norsaria.jo3an.main.restaurants.restaurant.deals.model.DishesListResultV2
import com.norsaria.jo3an.main.restaurants.restaurant.menu.adapter.RestaurantMealsGroupAdapter
import com.norsaria.jo3an.main.restaurants.restaurant.menu.adapter.RestaurantMealsTypesAdapter
import com.norsaria.jo3an.utils.IntercomLogProductListViewed
import com.norsaria.jo3an.utils.LocaleManager
import com.norsaria.jo3an.utils.Log_ProductListViewed
import com.norsaria.jo3an.utils.addFragment
import com.norsaria.jo3an.utils.getItemVisible
import com.norsaria.jo3an.utils.getUser
import com.norsaria.jo3an.utils.hideKeyboard
import com.norsaria.jo3an.utils.loadLocalImage2
import com.norsaria.jo3an.utils.logAddToWishlistEvent
import com.norsaria.jo3an.utils.logRestaurantsEvent
import com.norsaria.jo3an.utils.logViewContentEvent
import com.norsaria.jo3an.utils.logout
import com.norsaria.jo3an.utils.removeFragment
import com.norsaria.jo3an.utils.showLogIn
import com.norsaria.jo3an.utils.showToast
import com.norsaria.jo3an.utils.smoothSnapToPosition

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_restaurant.view.*

class RestaurantFragment : Fragment() {
    // Inflated layout. Every view access goes through it, so onCreateView must set it before any
    // other method runs.
    lateinit var root: View
    private var disposable: Disposable? = null
    private lateinit var mainActivity: MainActivity
    private var user: ActivationResult.Data.User? = null
    private var data: RestaurantList.Data.Restaurant? = null
    private var restaurantDetailsFragment: RestaurantDetailsFragment?=null
    private var mAdapter: RestaurantMealsGroupAdapter? = null
    // Branch id read from the arguments in onViewCreated and sent with the restaurants request.
    private var id: String? = null
    // False while a tab tap is driving a smooth scroll, so onScrolled does not re-highlight tabs.
    // It is set back to true once scrolling goes idle.
    private var scrollers=true
    // Makes the first onScrolled callback skip tab syncing; after that it stays true.
    private var firstTime= false
    // Both lists are handed to the adapters by reference and are only appended to, never replaced.
    private var dishGroups = mutableListOf<DishesListResultV2.Data.DishAll>()
    private var dishTypes = mutableListOf<DishesListResultV2.Data.DishType>()
    // Position of the last tapped tab, used directly as the dish group the list snaps to.
    private var scrollPosition = 0
    // Last index highlighted by scrolling. Tabs are only refreshed when lastChild differs from it.
    private var oldPosition=0
    // Stays true when the reply has no area_delivery value, and is passed to the dish group
    // adapter.
    private var areaDelivery=true
    // Result of getItemVisible from the latest synced scroll. It is used as an index into
    // dishTypes, and 0 is treated as being at the first group.
    private var lastChild=0

    // Builds a fragment that carries the branch id under "id", which onViewCreated reads back.
    fun newInstance(id: String?): RestaurantFragment {
        val fragment = RestaurantFragment()
        val args = Bundle()

        val stringData = Gson().toJson(fragment.data, RestaurantList.Data.Restaurant::class.java)
        args.putString("data", stringData)

        args.putString("id", id)

        fragment.arguments = args
        return fragment
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_restaurant, container, false)
        // The view was inflated without attaching, so its rootView is this same view.
        return root.rootView
    }

    override fun onAttach(newBase: Context) {
        // Passes super the context returned by LocaleManager.setLocale instead of the one it was
        // given.
        super.onAttach(LocaleManager.setLocale(newBase))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host must be a MainActivity; any other host, or none, throws here.
        mainActivity = (activity as MainActivity?)!!

        user = getUser()

        val args = arguments
        id = args?.getString("id",null)
        // All view setup waits for this request, so nothing is filled in until the branch arrives.
        getData(id)
        logViewContentEvent(mainActivity, "restaurant", "", id,"TRY", 0.0)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Clearing after super removes whatever the superclass wrote, so the bundle handed back on
        // recreation is empty.
        outState.clear()
    }

    // Fills every static view from data and wires the click handlers; it runs once per successful
    // getData, after initRecycler. When data is null, the toString calls produce "null" and the
    // text fields are set from null values.
    private fun initViews() {

        Log_ProductListViewed(mainActivity, data?.title.toString(), data?.id.toString())
        IntercomLogProductListViewed(mainActivity, data?.title.toString(), data?.id.toString())

        // Only branch id "677" gets the association title and description. Every other id,
        // including null, gets the restaurant wording.
        if (id == "677"){
            root.tv_fr_title.text = resources.getString(R.string.association)
            root.tv_fr_description.text = resources.getString(R.string.associationMsg)
        }else{
            root.tv_fr_title.text = resources.getString(R.string.restaurant)
            root.tv_fr_description.text = resources.getString(R.string.restaurantMsg)
        }

        root.cons.setOnClickListener {
            // Consumes clicks without any action
        }

        loadLocalImage2(root.restaurant_image, data?.logo)

        // Opens the details screen with true, while the logo and the other header taps open it
        // with false. Each tap adds a new details fragment and records it as MainActivity's
        // currentFragment.
        root.ll_fr_comment.setOnClickListener {
            restaurantDetailsFragment = RestaurantDetailsFragment().newInstance(data,true)
            addFragment(mainActivity, com.norsaria.jo3aan.R.id.content_frame, restaurantDetailsFragment!!, "ProfileFragment")
            currentFragment = restaurantDetailsFragment
        }

        root.ll_fr_container_reviews.setOnClickListener {
            // Delegates to the comment row so both entries share one handler.
            root.ll_fr_comment.callOnClick()
        }

        root.restaurant_image.setOnClickListener {
            restaurantDetailsFragment = RestaurantDetailsFragment().newInstance(data,false)
            addFragment(mainActivity, com.norsaria.jo3aan.R.id.content_frame, restaurantDetailsFragment!!, "ProfileFragment")
            currentFragment = restaurantDetailsFragment
        }

        root.linearLayout16.setOnClickListener {
            root.restaurant_image.callOnClick()
        }

        root.ll_fr_closed.setOnClickListener {
            root.restaurant_image.callOnClick()
        }

        // A null minimum order shows as "null TL", because string templates print null literally.
        root.tv_fr_min_number.text = "${data?.minimun_order} TL"

        root.tv_fr_deliver_number.text="${data?.delivery_time} ${activity?.resources?.getString(R.string.MIN)}"

        root.restaurant_name.text = data?.title

        root.tv_fr_comments_number.text=data?.rating_count

        root.tv_fr_speed_number.text=data?.speed_rating
        root.tv_fr_service_number.text=data?.service_rating
        root.tv_fr_taste_number.text=data?.food_rating

        // Each rating gets one of four looks. The exact string "0.0" greys both labels and
        // replaces the number with "-". Otherwise a value up to 5 is red, up to 7.9 uses
        // backgroundButtons, and anything above is green. For example, "6.5" turns
        // backgroundButtons and "8.2" turns green. A null rating is not "0.0", falls back to 0f
        // and turns red. The service and taste blocks below follow the same rules.
        if (data?.speed_rating == "0.0") {
            root.tv_fr_speed_title.setTextColor(ContextCompat.getColor(mainActivity, R.color.hintColor))
            root.tv_fr_speed_number.setTextColor(ContextCompat.getColor(mainActivity, R.color.hintColor))
            root.tv_fr_speed_number.text = "-"
        } else {
            when {
                (data?.speed_rating?.toFloat() ?: 0f) <= 5f -> {
                    root.tv_fr_speed_title.setTextColor(ContextCompat.getColor(mainActivity, R.color.redColor))
                    root.tv_fr_speed_number.setTextColor(ContextCompat.getColor(mainActivity, R.color.redColor))
                }
                (data?.speed_rating?.toFloat() ?: 0f) <= 7.9f -> {
                    root.tv_fr_speed_title.setTextColor(ContextCompat.getColor(mainActivity, R.color.backgroundButtons))
                    root.tv_fr_speed_number.setTextColor(ContextCompat.getColor(mainActivity, R.color.backgroundButtons))
                }
                else -> {
                    root.tv_fr_speed_title.setTextColor(ContextCompat.getColor(mainActivity, R.color.newGreenColor))
                    root.tv_fr_speed_number.setTextColor(ContextCompat.getColor(mainActivity, R.color.newGreenColor))
                }
            }
        }

        if (data?.service_rating == "0.0") {
            root.tv_fr_service_title.setTextColor(ContextCompat.getColor(mainActivity, R.color.hintColor))
            root.tv_fr_service_number.setTextColor(ContextCompat.getColor(mainActivity, R.color.hintColor))
            root.tv_fr_service_number.text = "-"
        } else {
            when {
                (data?.service_rating?.toFloat() ?: 0f) <= 5f -> {
                    root.tv_fr_service_title.setTextColor(ContextCompat.getColor(mainActivity, R.color.redColor))
                    root.tv_fr_service_number.setTextColor(ContextCompat.getColor(mainActivity, R.color.redColor))
                }
                (data?.service_rating?.toFloat() ?: 0f) <= 7.9f -> {
                    root.tv_fr_service_title.setTextColor(ContextCompat.getColor(mainActivity, R.color.backgroundButtons))
                    root.tv_fr_service_number.setTextColor(ContextCompat.getColor(mainActivity, R.color.backgroundButtons))
                }
                else -> {
                    root.tv_fr_service_title.setTextColor(ContextCompat.getColor(mainActivity, R.color.newGreenColor))
                    root.tv_fr_service_number.setTextColor(ContextCompat.getColor(mainActivity, R.color.newGreenColor))
                }
            }
        }

        if (data?.food_rating == "0.0") {
            root.tv_fr_taste_title.setTextColor(ContextCompat.getColor(mainActivity, R.color.hintColor))
            root.tv_fr_taste_number.setTextColor(ContextCompat.getColor(mainActivity, R.color.hintColor))
            root.tv_fr_taste_number.text = "-"
        } else {
            when {
                (data?.food_rating?.toFloat() ?: 0f) <= 5f -> {
                    root.tv_fr_taste_title.setTextColor(ContextCompat.getColor(mainActivity, R.color.redColor))
                    root.tv_fr_taste_number.setTextColor(ContextCompat.getColor(mainActivity, R.color.redColor))
                }
                (data?.food_rating?.toFloat() ?: 0f) <= 7.9f -> {
                    root.tv_fr_taste_title.setTextColor(ContextCompat.getColor(mainActivity, R.color.backgroundButtons))
                    root.tv_fr_taste_number.setTextColor(ContextCompat.getColor(mainActivity, R.color.backgroundButtons))
                }
                else -> {
                    root.tv_fr_taste_title.setTextColor(ContextCompat.getColor(mainActivity, R.color.newGreenColor))
                    root.tv_fr_taste_number.setTextColor(ContextCompat.getColor(mainActivity, R.color.newGreenColor))
                }
            }
        }

        // Category titles are joined with " - ", so Pizza and Burger become "Pizza - Burger". An
        // empty list gives an empty string, and null categories set the text from null.
        val list = data?.categories?.map { it.title }
        root.categories.text = list?.joinToString(" - ")

        // For More Info
        root.linearLayout20.setOnClickListener {
            val categoriesAll = mutableListOf<String>()
            data?.categories?.forEach {
                categoriesAll.add(it.title.toString())
            }
            // Logs the whole restaurant record, with the category titles as a JSON array, before
            // navigating.
            logRestaurantsEvent(
                requireActivity(), requireActivity().resources.getString(R.string.moreInformation),
                Gson().toJson(categoriesAll), data?.area, data?.id, data?.title, data?.restaurant_category_id
                , data?.link, data?.review, data?.is_open_now, data?.is_push_deliver, data?.tags, data?.food_rating
                , data?.speed_rating, data?.logo, data?.area_delivery, data?.delivery_time, data?.delivery_time_after_accepted, data?.busy, data?.service_rating
                , data?.online, data?.minimun_order, data?.favorite, data?.is_opened, data?.branch_category, data?.theme, data?.estimated_delivery_time
            )

            // handle remove and add fragment ;)
            removeFragment(mainActivity,this)
            // Unlike the other entries to the details screen, this one removes the current
            // fragment before adding the details fragment.
            restaurantDetailsFragment = RestaurantDetailsFragment().newInstance(data,false)
            addFragment(mainActivity, com.norsaria.jo3aan.R.id.content_frame, restaurantDetailsFragment!!, "ProfileFragment")
            currentFragment = restaurantDetailsFragment


        }

        root.cl_fr_no_click.setOnClickListener {
            // Consumes clicks without any action
        }
        // The listener receives this fragment itself.
        root.exclamation.setOnClickListener(HideExclamationClickListener(this))

        // Only online "1" hides the no_data overlay. The exclamation is shown only when area
        // delivery is false and a user is signed in. A signed-out user leaves it as the layout set
        // it, and a null or true area_delivery hides it.
        if (data?.online != null && data?.online == "1") {
            root.no_data.visibility = View.GONE
            if (data?.area_delivery == false){
                if (user != null) {
                    root.exclamation.visibility = View.VISIBLE
                }
            }else{
                root.exclamation.visibility = View.GONE
            }
        } else {
            root.no_data.visibility = View.VISIBLE
        }

        // A favourite branch is also reported as a wishlist event every time the views are filled.
        if (data?.favorite != null && data?.favorite == "1")
        {
            val jsonData = Gson().toJson(data)
            logAddToWishlistEvent(mainActivity, jsonData, data?.id,"restaurant", "TRY", 0.0)
            root.restaurant_like.isLiked = true
        }
        else
        {
            root.restaurant_like.isLiked = false
        }

        // Both like and unlike call the same toggle. The final state comes from the server reply,
        // not from which callback fired.
        root.restaurant_like.setOnLikeListener(object : OnLikeListener {
            override fun liked(likeButton: LikeButton) {
                addRemoveFavorite()
            }

            override fun unLiked(likeButton: LikeButton) {
                addRemoveFavorite()
            }
        })

        root.back.setOnClickListener {
            // Back only removes this fragment; the details fragment it may have added is handled
            // by its own screen.
            removeFragment(mainActivity, this)
        }

        root.fab_fr_share_restaurant.setOnClickListener {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            // The shared link carries the branch id as branch_id; a null id appends "null".
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://foodshare.example/share/branch?branch_id=" + data?.id)
            shareIntent.type = "text/plain"

            // So we need to create a Chooser Activity like below
            val intentChooser = Intent.createChooser(shareIntent, null)
            startActivity(intentChooser)
        }
    }

    // Sends one toggle request for this branch, using the id "0" when there is no data. On
    // success, the like state becomes true only when the result equals
    // "added_to_favorite_successfully" (ignoring case), and false for any other result. Session
    // errors log out and other errors show a toast. A signed-out user gets the login prompt,
    // anchored to the like button, and no request is sent.
    private fun addRemoveFavorite() {
        if (user != null) {
            disposable = ApiService
                .Factory.create().addRemoveFavorite("BRANCH", data?.id ?: "0",null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe({
                    disposable?.dispose()
                    if (it.message.equals("success")) {
                        root.restaurant_like.isLiked = it.data?.result.equals("added_to_favorite_successfully", true)
                    } else if (it.errors.global.equals("user_not_defined")) {
                        logout(mainActivity)
                    } else if (it.errors.global.equals("token_invalid")) {
                        logout(mainActivity)
                    } else if (it.errors.global.equals("token_expired")) {
                        logout(mainActivity)
                    } else if (it.errors.global.equals("token_not_provided")) {
                        logout(mainActivity)
                    } else if (it.errors.global.equals("this_account_does_not_exist")) {
                        logout(mainActivity)
                    } else {
                        if (it.errors.global.equals("validation_error")) {
                            showToast(mainActivity,
                                resources.getString(R.string.validation_error)
                            )
                        } else {
                            showToast(mainActivity,
                                resources.getString(R.string.someError)
                            )
                        }
                    }
                }, {
                    disposable?.dispose()
                    showToast(mainActivity, resources.getString(R.string.noInternet))
                })
        } else {
            showLogIn(mainActivity,root.restaurant_like)
        }
    }

    // Loads the branch and then chains into getDishes. The URL carries branch_id and the user's
    // address id; with no user, the template prints the address id as "null".
    private fun getData(id: String?) {
        hideKeyboard(mainActivity)
        // On success the loading section stays up; getDishes dismisses it once the dishes load.
        showLoading()
        disposable = ApiService
            .Factory.create().restaurants(BaseApi.url + "restaurants/v2?branch_id=" + id + "&address_id=${user?.address?.id}")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe({
                // The single disposable field is shared with getDishes, which overwrites it;
                // onDestroy only disposes whichever request is current.
                disposable?.dispose()
                if (it.message.equals("success")) {
                    // An empty restaurant list leaves data as null, so the views are filled from
                    // null and getDishes is asked for branch "0".
                    if ((it.data?.restaurants?.size ?: 0) > 0) {
                        data = it.data?.restaurants?.get(0)
                    }
                    // This must be set before initRecycler, which passes it to the adapter.
                    areaDelivery = data?.area_delivery ?: true
                    // The recycler is set up before getDishes so mAdapter already exists when the
                    // dishes arrive.
                    initRecycler()
                    initViews()
                    getDishes(data?.id ?: "0")
                } else {
                    // The same session error codes as in addRemoveFavorite lead to logout. Any
                    // other code shows either the validation_error toast or the generic one.
                    if (it.errors?.global.equals("user_not_defined")) {
                        logout(mainActivity)
                    } else if (it.errors?.global.equals("token_invalid")) {
                        logout(mainActivity)
                    } else if (it.errors?.global.equals("token_expired")) {
                        logout(mainActivity)
                    } else if (it.errors?.global.equals("token_not_provided")) {
                        logout(mainActivity)
                    } else if (it.errors?.global.equals("this_account_does_not_exist")) {
                        logout(mainActivity)
                    } else {
                        if (it.errors?.global.equals("validation_error")) {
                            showToast(mainActivity, resources.getString(R.string.validation_error))
                        } else {
                            showToast(mainActivity, resources.getString(R.string.someError))
                        }
                    }
                    // Only the failure paths dismiss loading here; on success, getDishes dismisses
                    // it.
                    dismissLoading()
                }
            }, {
                disposable?.dispose()
                dismissLoading()
                showToast(mainActivity, resources.getString(R.string.noInternet))
            })
    }

    // Appends the branch's dish types and groups, refreshes the group list and builds the tab
    // strip. Every outcome dismisses loading: success, server error or network failure.
    private fun getDishes(restaurant_id: String) {
        hideKeyboard(mainActivity)
        showLoading()
        disposable = ApiService
            .Factory.create().dishesV2(BaseApi.url + "dishes/v2?branch_id=" + restaurant_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe({
                disposable?.dispose()
                if (it.message.equals("success")) {
                    // dishGroups and dishTypes are the same list instances the adapters hold, so addAll
                    // plus a notify shows the new rows without building new adapters.
                    dishTypes.addAll(it.data?.dish_types ?: arrayListOf())
                    dishGroups.addAll(it.data?.dishes ?: arrayListOf())
                    mAdapter?.notifyDataSetChanged()
                    // The tab strip is only created after the types are added, so its adapter
                    // starts with the filled list.
                    initTypesRecycler()
                } else {
                    showToast(mainActivity, resources.getString(R.string.someError))
                }
                dismissLoading()
            }, {
                disposable?.dispose()
                dismissLoading()
                showToast(mainActivity, resources.getString(R.string.noInternet))
            })
    }

    override fun onDestroy() {
        // Only the request currently held in the field is disposed.
        if (disposable != null) {
            disposable?.dispose()
        }
        super.onDestroy()
    }

    // Sets up the vertical dish group list. Its scroll listener highlights the matching tab and
    // collapses or expands the header transition.
    private fun initRecycler() {
        // Last dy seen by onScrolled. It is read when scrolling stops to tell downward movement
        // from upward or none.
        var scrollDy = 0
        val layoutManager = LinearLayoutManager(activity)
        root.soup_recycler.layoutManager = layoutManager
        mAdapter = RestaurantMealsGroupAdapter(dishGroups, mainActivity, areaDelivery)
        root.soup_recycler.itemAnimator = DefaultItemAnimator()
        root.soup_recycler.adapter = mAdapter
        root.soup_recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrollDy = dy
                // Syncing is skipped while a tab tap is scrolling the list, and on the very first
                // callback.
                if (scrollers && firstTime) {
                    lastChild = root.soup_recycler.getItemVisible()
                    // Moving past the first group collapses the header if it is still at its start
                    // state (progress 0).
                    if (lastChild != 0) {
                        if (root.cl_fr_no_click.progress == 0f) {
                            root.cl_fr_no_click.transitionToEnd()
                        }
                    }
                    // For example, scrolling from group 2 to group 3 unchecks every tab, checks
                    // tab 3, scrolls the strip to it and sets oldPosition to 3.
                    if (oldPosition != lastChild) {
                        dishTypes.forEach {
                            it.checked = false
                        }
                        // lastChild is used as an index into dishTypes, so dish groups in
                        // soup_recycler and tabs in type are expected to line up one to one.
                        dishTypes[lastChild].checked = true
                        root.type.adapter?.notifyDataSetChanged()
                        root.type.scrollToPosition(lastChild)
                        oldPosition = lastChild
                    }
                }
                firstTime = true
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // This only acts when the list stops moving. At the first group, the last scroll
                // direction decides: downward (dy above 0) moves the header to its end state, and
                // upward or none moves it back to its start.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (lastChild == 0 && scrollers) {
                        if (scrollDy > 0) {
                            if (root.cl_fr_no_click.progress == 0f) {
                                root.cl_fr_no_click.transitionToEnd()
                            }
                        } else if (scrollDy <= 0) {
                            if (root.cl_fr_no_click.progress == 1f) {
                                root.cl_fr_no_click.transitionToStart()
                            }
                        }
                    }
                    // Re-enables tab syncing after any scroll, including one started by a tab tap.
                    scrollers = true
                }
            }
        })
    }

    // Builds the horizontal tab strip. A tap passes the tapped position to the lambda, which
    // disables scroll syncing, moves the header and snaps the dish list to the matching group.
    private fun initTypesRecycler() {
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        root.type.layoutManager = layoutManager
        // With no item animator, the checked-state refreshes from onScrolled redraw without
        // animation.
        root.type.itemAnimator = null
        root.type.adapter = RestaurantMealsTypesAdapter(dishTypes, mainActivity) {
            scrollers=false
            scrollPosition=it
            // Any tab but the first collapses the header; the first tab expands it.
            if (scrollPosition != 0) {
                if (root.cl_fr_no_click.progress == 0f) {
                    root.cl_fr_no_click.transitionToEnd()
                }
            }
            if(scrollPosition == 0) {
                if (root.cl_fr_no_click.progress == 1f) {
                    root.cl_fr_no_click.transitionToStart()
                }
            }
            // For the first tab with the header at its start, syncing is turned back on right away
            // instead of waiting for the idle state in onScrollStateChanged.
            if (root.cl_fr_no_click.progress == 0F && scrollPosition == 0){
                    scrollers = true
            }

            // The tab position is used directly as the group position, so this relies on the tab
            // list and the group list lining up one to one.
            root.soup_recycler.smoothSnapToPosition(scrollPosition)
        }
    }

    private fun showLoading() {
        root.loading_section.visibility = View.VISIBLE
    }

    private fun dismissLoading() {
        root.loading_section.visibility = View.GONE
    }
}

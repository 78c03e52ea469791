/*
 * Builds the home screen from one home request and rebuilds it when the restaurant/market mode
 * flips. onViewCreated caches the host activity, wires the search, map and mode buttons and every
 * list's layout manager, then calls getData, whose reply reaches fill, which gives each section a
 * new adapter. One disposable tracks the request in flight; a reload replaces it and onDestroy
 * releases it.
 */
package com.norsaria.jo3an.main.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.norsaria.jo3an.App
import com.norsaria.jo3an.R
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.home.adapter.MealsMarketSectionAdapter
import com.norsaria.jo3an.main.home.adapter.PreviousRequestsAdapter
import com.norsaria.jo3an.main.home.adapter.TypeRestaurantsAdapter
import com.norsaria.jo3an.main.home.mealsSections.MealsSectionAdapter
import com.norsaria.jo3an.main.home.model.HomeModel
import com.norsaria.jo3an.main.home.popular.KitchensAdapter
import com.norsaria.jo3an.main.home.search.SearchFragment
import com.norsaria.jo3an.main.map.MapRestaurantFragment
import com.norsaria.jo3an.main.markets.AllMarketsFragment
import com.norsaria.jo3an.main.restaurants.restaurant.about.writeReview.WriteReviewActivity
import com.norsaria.jo3an.utils.addFragment
import com.norsaria.jo3an.utils.getUser
import com.norsaria.jo3an.utils.logout
import com.norsaria.jo3an.utils.showToast
import com.orhanobut.hawk.Hawk
import com.smarteist.autoimageslider.SliderView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The root screen: banner slides, special-offer dishes, recent orders, food types and nearby
 * restaurants, with entries to search, the map and the markets hub. App.market picks the mode.
 */
class HomeFragment : Fragment() {

    /**
     * Inflated in onCreateView; every view lookup goes through it, so no other method may run
     * before that.
     */
    private lateinit var root: View
    /**
     * Cast from the host in onViewCreated, which throws ClassCastException under any activity
     * other than MainActivity.
     */
    private lateinit var mainActivity: MainActivity
    private var disposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.fragment_home, container, false)
        // The view is inflated without a parent, so rootView is root itself.
        return root.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity = activity as MainActivity
        // Layout managers are set before getData, so the adapters that fill installs land on
        // configured lists.
        initViews()
        getData()
    }

    private fun initViews() {
        root.findViewById<TextView>(R.id.tv_fh_search).setOnClickListener {
            open(SearchFragment(), "SearchFragment")
        }
        root.findViewById<TextView>(R.id.tv_fh_map).setOnClickListener {
            open(MapRestaurantFragment(), "MapRestaurantFragment")
        }
        // Switches between restaurants and markets; the markets hub opens on the way in.
        root.findViewById<TextView>(R.id.tv_fh_market).setOnClickListener {
            App.market = !App.market
            // The new mode is persisted under the Hawk key Grocery as grocery or restaurant, and
            // getData runs before the hub opens, so home already shows the new mode behind it.
            Hawk.put("Grocery", if (App.market) "grocery" else "restaurant")
            mainActivity.changeActiveIcon("0")
            getData()
            if (App.market) open(AllMarketsFragment(), "AllMarketsFragment")
        }
        horizontal(R.id.rv_fh_offers)
        horizontal(R.id.rv_fh_recent_orders)
        horizontal(R.id.rv_fh_food_types)
        root.findViewById<RecyclerView>(R.id.rv_fh_nearby).layoutManager = LinearLayoutManager(mainActivity)
    }

    private fun horizontal(id: Int) {
        root.findViewById<RecyclerView>(id).layoutManager =
            LinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false)
    }

    private fun open(fragment: Fragment, tag: String) {
        mainActivity.addFragment(R.id.content_frame, fragment, tag)
        MainActivity.currentFragment = fragment
    }

    private fun market() {
        // The toolbar colour shows the current mode while the toggle label names the other one, so
        // in market mode the button reads the restaurants string.
        val color = ContextCompat.getColor(mainActivity, if (App.market) R.color.market else R.color.colorPrimary)
        root.findViewById<Toolbar>(R.id.tb_fh_toolbar).setBackgroundColor(color)
        root.findViewById<TextView>(R.id.tv_fh_market).text =
            resources.getString(if (App.market) R.string.restaurants else R.string.markets)
    }

    /**
     * Reloads every section for the current mode, and a signed-in user's cart bar and offers badge.
     * Without an address id (a guest, or a user with no address) the stored coordinates locate home.
     */
    fun getData() {
        // getData is public and also reached from the toggle, so it can be called while detached
        // or without a view; it then returns before touching views or resources.
        if (!isAdded || view == null) return
        market()
        val user = getUser()
        if (user != null) mainActivity.getNav()
        // Example: a user whose address id is 17 sends v2/index/home?address_id=17 and no
        // coordinates.
        val query = if (user?.address?.id != null) "address_id=${user.address?.id}"
        else "latitude=${Hawk.get("Latitude", "")}&longitude=${Hawk.get("Longitude", "")}"
        root.findViewById<ProgressBar>(R.id.pb_fh_loading).visibility = View.VISIBLE
        // Disposing the previous request first keeps a slower reply for the old mode from
        // overwriting the sections after a toggle.
        disposable?.dispose()
        disposable = ApiService.create().getHome(BaseApi.url + "v2/index/home?" + query)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                root.findViewById<ProgressBar>(R.id.pb_fh_loading).visibility = View.GONE
                when {
                    // Only the exact message success fills the sections; any other reply keeps the
                    // current lists.
                    it.message == "success" -> fill(it.data)
                    // A null errors object or null global matches none of these codes and falls
                    // through to the generic error toast.
                    it.errors?.global in listOf("user_not_defined", "token_invalid", "token_expired",
                        "token_not_provided", "this_account_does_not_exist") -> mainActivity.logout()
                    it.errors?.global == "validation_error" -> mainActivity.showToast(resources.getString(R.string.validation_error))
                    else -> mainActivity.showToast(resources.getString(R.string.someError))
                }
            }, {
                // Any request error lands here; both paths hide the spinner first.
                root.findViewById<ProgressBar>(R.id.pb_fh_loading).visibility = View.GONE
                mainActivity.showToast(resources.getString(R.string.noInternet))
            })
    }

    private fun fill(data: HomeModel.Data?) {
        // Each load builds fresh adapters from the lists as received, null included; slide and
        // food-type taps are given NoOpFunction as their callback.
        root.findViewById<SliderView>(R.id.sv_fh_slider).setSliderAdapter(SliderAdapter(mainActivity, data?.slides, NoOpFunction))
        val dishes = data?.dishes?.dishes
        // Market mode shows the offers with the market card adapter, otherwise with the meals
        // section adapter, over the same dishes list.
        root.findViewById<RecyclerView>(R.id.rv_fh_offers).adapter =
            if (App.market) MealsMarketSectionAdapter(dishes, mainActivity) else MealsSectionAdapter(dishes, mainActivity)
        root.findViewById<RecyclerView>(R.id.rv_fh_recent_orders).adapter =
            PreviousRequestsAdapter(data?.recent_orders, mainActivity) { order, id -> openReview(order, id) }
        root.findViewById<RecyclerView>(R.id.rv_fh_food_types).adapter =
            TypeRestaurantsAdapter(mainActivity, data?.food_types, NoOpFunction)
        root.findViewById<RecyclerView>(R.id.rv_fh_nearby).adapter = KitchensAdapter(data?.nearby_restaurants, mainActivity)
    }

    // Asks for a review of the first unrated recent order, once per session.
    private fun openReview(order: HomeModel.Data.RecentOrder, id: String) {
        val intent = Intent(mainActivity, WriteReviewActivity::class.java)
        intent.putExtra("Restaurant", Gson().toJson(order.restaurant))
        intent.putExtra("id", id)
        // Started through the activity, so the result for request code 1133 goes to MainActivity's
        // onActivityResult, not to this fragment.
        mainActivity.startActivityForResult(intent, 1133)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }
}

/*
 * Shows takeaway markets as a horizontal strip of categories above a vertical, paged list of
 * restaurants, with both filled from one restaurants request. onViewCreated builds the request
 * URL, adding the user's address when a user is present, then binds both recyclers and requests
 * the first page. Each successful response appends to the two lists the adapters hold, so
 * notifyDataSetChanged redraws them with the new items. The pagination callback raises currentPage
 * and requests again while the server reports more pages. Session errors log the user out and
 * other failures show a toast.
 */
package com.norsaria.jo3an.main.markets

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norsaria.jo3an.R
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.markets.adapter.BestSellerAdapter
import com.norsaria.jo3an.main.markets.adapter.MarketAdapter
import com.norsaria.jo3an.main.markets.searchMarket.SearchMarketFragment
import com.norsaria.jo3an.main.restaurants.model.Categories
import com.norsaria.jo3an.main.restaurants.model.RestaurantList
import com.norsaria.jo3an.main.suggest.SuggestRestaurantFragment
import com.norsaria.jo3an.utils.IntercomLogCategoryViewed
import com.norsaria.jo3an.utils.Log_CategoryViewed
import com.norsaria.jo3an.utils.addFragment
import com.norsaria.jo3an.utils.logout
import com.norsaria.jo3an.utils.pagination
import com.norsaria.jo3an.utils.showToast
import com.norsaria.jo3an.utils.user
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_markets_takeaway.view.*

class MarketsTakeawayFragment : Fragment() {
    private lateinit var mainActivity: MainActivity
    private lateinit var root: View
    private var mAdapterMarket: MarketAdapter? = null
    private var mAdapterBestSeller: BestSellerAdapter? = null
    private var searchMarketFragment: SearchMarketFragment? = null
    private var disposable: Disposable? = null
    private var currentPage = 1
    // MarketAdapter is given this same list, and it is only appended to, so every page received
    // shows in the list without rebinding the adapter.
    private var data: MutableList<RestaurantList.Data.Restaurant> = ArrayList()
    // Set from each response's more_available flag and only a value of "1" makes it true; the
    // pagination callback fetches nothing while it is false.
    private var canLoadMore = false
    // Base query string; onViewCreated appends the address parameter to it, and getData adds the
    // fixed filters and the page number.
    private var url =  BaseApi.url + "restaurants/v2?"
    // BestSellerAdapter is given this same list, and categories from every page are appended to
    // it.
    private var dataCategories: MutableList<Categories> = ArrayList()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        root = inflater.inflate(R.layout.fragment_markets_takeaway, container, false)
        return root.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast fails unless the fragment is hosted by MainActivity.
        mainActivity = activity as MainActivity
        if(user != null){
            // With address id 7 the URL becomes BaseApi.url + "restaurants/v2?&address_id=7".
            url += "&address_id=" + user?.address?.id
            Log_CategoryViewed(mainActivity, user?.address?.neighborhood.toString(), user?.address?.id.toString())
            IntercomLogCategoryViewed(mainActivity, user?.address?.neighborhood.toString(), user?.address?.id.toString())
        }else{
            // Without a user, the URL goes back to the bare base with no address parameter.
            url =  BaseApi.url + "restaurants/v2?"
        }
        // The adapters are created and bound to the shared lists before the first request, so its
        // response can notify them.
        initBestSellerRecycler()
        initMarketRecycler()
        getData()
        initView()
    }

    private fun initView() {
        root.btn_fmt_suggest_rest.setOnClickListener {
            val fragment = SuggestRestaurantFragment()
            addFragment(mainActivity, com.norsaria.jo3aan.R.id.content_frame, fragment ,"SuggestRestaurantFragment")
            MainActivity.currentFragment = fragment
        }
    }

    private fun getData() {
        try {

            // An empty list means no page has loaded yet, so the request starts again at the first
            // page.
            if (data.isEmpty()) {
                currentPage = 1

            }
            // For page 2 the request ends in "&search=&takeaway_service=1&page=2".
            disposable = ApiService.create().restaurants(  url +"&search=&takeaway_service=1" + "&page=" + currentPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe({
                    // Each fetch replaces disposable, so the handler disposes the subscription
                    // that delivered this result.
                    disposable?.dispose()
                    if (it.message == "success") {
                        canLoadMore = it.data?.more_available == "1"
                        data.addAll(it.data?.restaurants ?: ArrayList())
                        dataCategories.addAll(it.data?.categories_data ?: ArrayList())
                        // The category title is hidden when no categories have arrived, and the
                        // empty-state view shows only when no restaurants are held.
                        root.tv_fmt_title.visibility = if(dataCategories.size == 0 ) View.GONE else View.VISIBLE
                        root.no_data.visibility = if(data.size == 0 ) View.VISIBLE else View.GONE
                        mAdapterBestSeller?.notifyDataSetChanged()
                        mAdapterMarket?.notifyDataSetChanged()
                    } else {
                        // These error codes about the account or its token all end the session
                        // through logout.
                        if (it.errors?.global == "user_not_defined") {
                            logout(mainActivity)
                        } else if (it.errors?.global == "token_invalid") {
                            logout(mainActivity)
                        } else if (it.errors?.global == "token_expired") {
                            logout(mainActivity)
                        } else if (it.errors?.global == "token_not_provided") {
                            logout(mainActivity)
                        } else if (it.errors?.global == "this_account_does_not_exist") {
                            logout(mainActivity)
                        } else {
                            // Any other server error shows a toast: a dedicated message for
                            // validation_error, and a generic one otherwise.
                            if (it.errors?.global == "validation_error") {
                                showToast(mainActivity, resources.getString(R.string.validation_error))

                            } else {
                                showToast(mainActivity, resources.getString(R.string.someError))

                            }
                        }
                    }
                    // Both the footer spinner and the first-load overlay are hidden whatever the
                    // outcome, so neither stays on screen.
                    dismissLoadingMor()
                    dismissLoading()
                }, {
                    // A failed request keeps the data already loaded, clears the loading
                    // indicators and reports a connection problem.
                    disposable?.dispose()
                    dismissLoadingMor()
                    dismissLoading()
                    showToast(mainActivity, resources.getString(R.string.noInternet))

                })
        } catch (e: Throwable) {
            // Catches exceptions thrown while the request is being set up, not errors delivered by
            // the stream.
            Log.e("Error:", e.stackTrace.toString())
        }
    }

    private fun initBestSellerRecycler() {
        try {
            // Tapping a category opens SearchMarketFragment for the tapped item and records it as
            // MainActivity's current fragment.
            mAdapterBestSeller = BestSellerAdapter(
                dataCategories,
                mainActivity,
                callback = {
                    searchMarketFragment = SearchMarketFragment().newInstance(it)
                    addFragment(mainActivity, com.norsaria.jo3aan.R.id.content_frame,searchMarketFragment!!, "MarketFragment")
                    MainActivity.currentFragment = searchMarketFragment
                }
            )
            val mLayoutManager = LinearLayoutManager(mainActivity.applicationContext, RecyclerView.HORIZONTAL, false)
            root.rv_fmt_best_seller?.layoutManager = mLayoutManager
            // With no item animator, notifyDataSetChanged redraws the rows without change
            // animations.
            root.rv_fmt_best_seller?.itemAnimator = null
            root.rv_fmt_best_seller?.adapter = mAdapterBestSeller

        } catch (e: Throwable) {
            Log.e("Error", e.message.toString())

        }
    }

    private fun initMarketRecycler() {
        try {
            mAdapterMarket = MarketAdapter(
                data,
                mainActivity,
                true

            )
            val mLayoutManager =
                LinearLayoutManager(mainActivity.applicationContext, RecyclerView.VERTICAL, false)
            root.rv_fmt_market?.layoutManager = mLayoutManager
            root.rv_fmt_market?.itemAnimator = null
            root.rv_fmt_market?.adapter = mAdapterMarket
            // Each pagination callback fetches the next page only if the last response allowed
            // more, and shows the footer spinner first.
            root.rv_fmt_market?.pagination(mLayoutManager) {
                if (canLoadMore) {
                    currentPage += 1
                    showLoadingMor()
                    getData()
                }
            }
        } catch (e: Throwable) {
            Log.e("Error", e.message.toString())
        }

    }




    override fun onDestroyView() {
        // Disposing a pending request stops its callbacks from touching views that no longer
        // exist.
        disposable?.dispose()
        super.onDestroyView()
    }

    // The first-load overlay is only ever hidden here, after the first response or failure.
    private fun dismissLoading() {
        root.loading_section.visibility = View.GONE

    }

    // Footer spinner shown while a page after the first is loading.
    private fun showLoadingMor() {
        root.loading_image12.visibility = View.VISIBLE
    }

    private fun dismissLoadingMor() {
        root.loading_image12.visibility = View.GONE

    }


}

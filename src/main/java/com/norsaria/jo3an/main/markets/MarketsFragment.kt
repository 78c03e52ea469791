/*
 * Shows a screen of stores: a horizontal strip of categories and a vertical, paged list of
 * restaurants loaded from the restaurants endpoint. onViewCreated reads the stored user and
 * appends its address id to the request URL. It then sets up both recycler views over the data and
 * dataCategories lists and requests the first page. Each successful response appends to those
 * lists and notifies the adapters. Scrolling to the end of the market list raises currentPage and
 * calls getData again while the server reports more pages; user or token errors log the user out.
 */
package com.norsaria.jo3an.main.markets

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norsaria.jo3an.R
import com.norsaria.jo3an.account.activation.model.ActivationResult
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
import com.norsaria.jo3an.utils.LocaleManager
import com.norsaria.jo3an.utils.Log_CategoryViewed
import com.norsaria.jo3an.utils.addFragment
import com.norsaria.jo3an.utils.getUser
import com.norsaria.jo3an.utils.logout
import com.norsaria.jo3an.utils.pagination
import com.norsaria.jo3an.utils.showToast
import com.orhanobut.hawk.Hawk
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import pl.droidsonroids.gif.GifImageView

class MarketsFragment : Fragment() {
    private lateinit var mainActivity: MainActivity
    /**
     * Rows of the vertical market list, given to MarketAdapter; each successful response appends
     * to it and nothing here clears it.
     */
    private var data: MutableList<RestaurantList.Data.Restaurant> = ArrayList()
    /**
     * Categories for the horizontal strip, given to BestSellerAdapter and appended to on every
     * successful response.
     */
    private var dataCategories: MutableList<Categories> = ArrayList()
    private var mAdapterBestSeller: BestSellerAdapter? = null
    private var user: ActivationResult.Data.User? = null
    private var disposable: Disposable? = null
    /**
     * Set from the last successful response's more_available; the pagination callback fetches
     * another page only while this is true.
     */
    private var canLoadMore: Boolean = false
    private var mAdapterMarket: MarketAdapter? = null
    /**
     * Page number sent with each request, starting at 1.
     */
    private var currentPage = 1
    private var searchMarketFragment: SearchMarketFragment? = null
    /**
     * Base query string; onViewCreated appends the address id, and every request built in getData
     * starts from the result.
     */
    private var url = BaseApi.url + "restaurants/v2?"
    private lateinit var root: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_markets, container, false)
        // Because inflation does not attach to container, root has no parent yet, so rootView
        // resolves to root itself.
        return root.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity = activity as MainActivity
        user = getUser()
        // Only when a user is stored: the address id is appended to the URL, and the
        // category-viewed event is sent to both loggers with the neighborhood and address id as
        // strings.
        user?.let {
            url += "&address_id=${user?.address?.id}"
            Log_CategoryViewed(mainActivity , user?.address?.neighborhood.toString() , user?.address?.id.toString())
            IntercomLogCategoryViewed(mainActivity , user?.address?.neighborhood.toString() , user?.address?.id.toString())
        }
        // The adapters are created before the first request, so its response's null-safe
        // notifyDataSetChanged calls reach them instead of being skipped.
        initBestSellerRecycler()
        initMarketRecycler()
        getData()
        initView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Empties the bundle after the superclass has filled it, so nothing written there reaches
        // a recreated fragment.
        outState.clear()
    }

    override fun onAttach(context: Context) {
        // Attaches using the context returned by LocaleManager.setLocale rather than the one
        // passed in.
        super.onAttach(LocaleManager.setLocale(context))
    }

    private fun initView() {
        root.findViewById<Button>(R.id.btn_fm_suggest_rest).setOnClickListener {
            val fragment = SuggestRestaurantFragment()
            addFragment(
                mainActivity, R.id.content_frame,
                fragment, "SuggestRestaurantFragment"
            )
            MainActivity.currentFragment = fragment
        }
        root.findViewById<Button>(R.id.btn_fm_find_in_other_area).setOnClickListener {
            // Selects the tab at index 1; the !! throws if tabLayout is null or has no tab at that
            // index.
            AllMarketsFragment.tabLayout?.getTabAt(1)!!.select()
        }
    }

    private fun getData() {
        try {
            // While no rows are held, the request always goes out for page 1, for example when
            // currentPage is 3 but data is empty.
            if (data.isEmpty())
                currentPage = 1
            // Example: with url ending "&address_id=7", page 2 and no stored coordinates, the
            // query ends "&address_id=7&delivery_service=1&page=2&latitude=&longitude=".
            disposable = ApiService.create().restaurants(
                "$url&delivery_service=1&page=${currentPage}" +
                        "&latitude=" + Hawk.get("Latitude", "") +
                        "&longitude=" + Hawk.get("Longitude", "")
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).distinctUntilChanged()
                .subscribe(
                    {
                        // The subscription is disposed as soon as the response arrives; the
                        // response itself is still handled below.
                        disposable?.dispose()
                        if (it.message.equals("success")) {
                            // Only the exact string "1" enables further pages; a null data block
                            // or any other value stops pagination.
                            canLoadMore = it.data?.more_available == "1"

                            data.addAll(it.data?.restaurants ?: ArrayList())
                            dataCategories.addAll(it.data?.categories_data ?: ArrayList())

                            // The section title is hidden while no categories have been received.
                            if (dataCategories.size == 0) {
                                root.findViewById<TextView>(R.id.tv_fm_title).visibility = View.GONE
                            } else {
                                root.findViewById<TextView>(R.id.tv_fm_title).visibility =
                                    View.VISIBLE
                            }
                            // The no_data view replaces the list while no rows are held.
                            if (data.size == 0) {
                                root.findViewById<ScrollView>(R.id.no_data).visibility = View.VISIBLE
                            } else {
                                root.findViewById<ScrollView>(R.id.no_data).visibility = View.GONE
                            }

                            mAdapterBestSeller?.notifyDataSetChanged()
                            mAdapterMarket?.notifyDataSetChanged()

                        } else if (it.errors?.global.equals("user_not_defined")) {
                            // Five global error codes (user_not_defined, token_invalid,
                            // token_expired, token_not_provided and this_account_does_not_exist)
                            // each log the user out.
                            logout(mainActivity)
                        } else if (it.errors?.global.equals("token_invalid")
                        ) {
                            logout(mainActivity)
                        } else if (it.errors?.global.equals(
                                "token_expired"
                            )
                        ) {
                            logout(mainActivity)
                        } else if (it.errors?.global.equals("token_not_provided")) {
                            logout(mainActivity)
                        } else if (it.errors?.global.equals("this_account_does_not_exist")) {
                            logout(mainActivity)
                        } else if (it.errors?.global.equals("validation_error")) {
                            showToast(
                                mainActivity,
                                this.resources.getString(R.string.validation_error)
                            )
                        } else {
                            // Any other non-success message, including a missing errors block,
                            // shows the generic error toast.
                            showToast(
                                mainActivity,
                                this.resources.getString(R.string.someError)
                            )
                        }

                        // Both loaders are hidden after every response, whether it succeeded or
                        // not.
                        dismissLoadingMor()
                        dismissLoading()
                    },
                    {
                        // Any error from the stream, whatever its cause, hides the loaders and
                        // shows the no-internet message.
                        disposable?.dispose()
                        dismissLoadingMor()
                        dismissLoading()
                        showToast(
                            mainActivity,
                            this.resources.getString(R.string.noInternet)
                        )
                    }
                )
        } catch (ex: Throwable) {
            // Catches only exceptions thrown while building or subscribing to the request; later
            // stream errors go to the error handler above.
            Log.e("Error:", ex.stackTrace.toString())
        }
    }

    private fun initBestSellerRecycler() {
        try {
            mAdapterBestSeller =
                BestSellerAdapter(dataCategories, mainActivity, { category ->
                    searchMarketFragment = SearchMarketFragment().newInstance(category)
                    addFragment(
                        mainActivity, R.id.content_frame,
                        searchMarketFragment!!, "SearchMarketFragment"
                    )
                    MainActivity.currentFragment = searchMarketFragment
                })
            val mLayoutManager =
                LinearLayoutManager(mainActivity.applicationContext, RecyclerView.HORIZONTAL, false)
            root.findViewById<RecyclerView>(R.id.rv_fm_best_seller)?.layoutManager = mLayoutManager
            // With no item animator, notifyDataSetChanged redraws rows without change animations.
            root.findViewById<RecyclerView>(R.id.rv_fm_best_seller)?.itemAnimator = null
            root.findViewById<RecyclerView>(R.id.rv_fm_best_seller)?.adapter = mAdapterBestSeller
        } catch (ex: Throwable) {
            Log.e("Error", ex.message.toString())
        }
    }

    private fun initMarketRecycler() {
        try {
            mAdapterMarket =
                MarketAdapter(data, mainActivity)
            val mLayoutManager =
                LinearLayoutManager(mainActivity.applicationContext, RecyclerView.VERTICAL, false)
            root.findViewById<RecyclerView>(R.id.rv_fm_market)?.layoutManager = mLayoutManager
            root.findViewById<RecyclerView>(R.id.rv_fm_market)?.itemAnimator = null
            root.findViewById<RecyclerView>(R.id.rv_fm_market)?.adapter = mAdapterMarket
            // Loads the next page when the list is scrolled to its end
            root.findViewById<RecyclerView>(R.id.rv_fm_market)?.pagination(mLayoutManager) {
                // The counter rises before getData runs; getData keeps the raised value unless
                // data is still empty, in which case it requests page 1 again.
                if (canLoadMore) {
                    currentPage += 1
                    showLoadingMor()
                    getData()
                }
            }
        } catch (ex: Throwable) {
            Log.e("Error", ex.message.toString())
        }
    }

    private fun dismissLoading() {
        // Hides the initial loading section; this class never shows it again, and later pages use
        // the bottom loader instead.
        root.findViewById<RelativeLayout>(R.id.loading_section).visibility = View.GONE
    }

    private fun showLoadingMor() {
        // The bottom loader shown while a further page is requested.
        root.findViewById<GifImageView>(R.id.loading_image11).visibility = View.VISIBLE
    }

    private fun dismissLoadingMor() {
        root.findViewById<GifImageView>(R.id.loading_image11).visibility = View.GONE
    }
}

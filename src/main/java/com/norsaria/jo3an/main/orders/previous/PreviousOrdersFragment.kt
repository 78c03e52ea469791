/*
 * Shows a paged list of previous orders fetched from the v2/orders endpoint, with pull-to-refresh
 * and loading of further pages when the list reaches its bottom. onViewCreated sets up the
 * toolbar, the refresh listener and the RecyclerView, and onResume then clears the list and calls
 * getData for page 1. Each answer is appended to orderData, the list the adapter was built with,
 * and the adapter is told which rows changed. currentPage, canLoadMore and disposable are shared
 * between getData, the scroll listener and the refresh listener; errors either log the user out or
 * show a toast.
 */
package com.norsaria.jo3an.main.orders.previous

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.Gson
import com.norsaria.jo3an.App
import com.norsaria.jo3an.R
import com.norsaria.jo3an.account.activation.model.RegisterResult
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.orders.model.OrderListResult
import com.norsaria.jo3an.utils.hideKeyboard
import com.norsaria.jo3an.utils.logout
import com.norsaria.jo3an.utils.removeFragment
import com.norsaria.jo3an.utils.showToast
import com.orhanobut.hawk.Hawk

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import pl.droidsonroids.gif.GifImageView

class PreviousOrdersFragment : Fragment() {

    private lateinit var mainActivity: MainActivity
    private var mAdapter: PreviousOrdersAdapter? = null
    /**
     * Changed only in place (cleared or appended to), never reassigned, and each change is
     * followed by an adapter notify call.
     */
    private var orderData: MutableList<OrderListResult.Data.Order?> = mutableListOf()
    private var disposable: Disposable? = null
    lateinit var root: View
    /**
     * One-based page number sent as the page query parameter; getData resets it to 1 whenever
     * orderData is empty.
     */
    var currentPage: Int = 1
    /**
     * Set from more_available on each successful answer and cleared by the scroll listener before
     * it asks for a page, so only one page request starts at a time.
     */
    var canLoadMore = false
    private var user: RegisterResult.Data.User? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_previous_orders, container, false)
        return root.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity = activity as MainActivity
        market()
        user = Gson().fromJson<RegisterResult.Data.User>(Hawk.get<String>("User", ""), RegisterResult.Data.User::class.java)
        orderData.clear()
        initViews()
        initRecycler()
        root.findViewById<ImageView>(R.id.back).setOnClickListener {
            removeFragment(mainActivity, this@PreviousOrdersFragment)
        }
        // Swallows clicks behind the loading overlay
        root.findViewById<RelativeLayout>(R.id.loading_section).setOnClickListener {            }
    }

    /**
     * Colours the toolbar with R.color.market when App.market is true, otherwise with
     * colorPrimary.
     */
    private fun market(){
        if(App.market)
            root.findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(mainActivity,R.color.market))
        else
            root.findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(mainActivity,R.color.colorPrimary))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Clearing after super removes everything written into the bundle, so nothing is restored
        // from it later.
        outState.clear()
    }

    /**
     * Each resume, including returning to this screen, discards the loaded pages and reloads from
     * page 1.
     */
    override fun onResume() {
        super.onResume()
        showLoading()
        orderData.clear()
        root.findViewById<RecyclerView>(R.id.recycler).adapter?.notifyDataSetChanged()
        getData()
    }

    fun getData() {
        // Refresh and resume empty the list before calling here, which sends them back to page 1
        // even after paging deeper.
        if (orderData.isEmpty()) currentPage = 1
        showLoadingMor()
        activity?.let { hideKeyboard(it) }
        Log.d("currentPage", currentPage.toString())
        // Cancels an unfinished earlier request so a late answer for an older page cannot be
        // appended after a newer one.
        disposable?.dispose()
        disposable = ApiService.Factory.create().orders(BaseApi.url + "v2/orders?page=" + currentPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged().subscribe(Consumer {
                    // Each request expects one response, so the subscription ends as soon as it
                    // arrives. A new request disposes the one before it, so only the latest is
                    // held here for onDestroy to cancel.
                    disposable?.dispose()
                    if (it.message == "success") {
                        // Any value other than the string "1", including a missing data object,
                        // stops further paging.
                        canLoadMore = it.data?.more_available == "1"
                        val oldSize = orderData.size
                        orderData.addAll(it.data?.orders
                                ?: mutableListOf())
                        if(orderData.size == 0)root.findViewById<TextView>(R.id.tv_fpo_no_data).visibility = View.VISIBLE
                        else  root.findViewById<TextView>(R.id.tv_fpo_no_data).visibility = View.GONE
                        // With oldSize 10 and 10 new orders, rows 10 to 19 are reported as
                        // inserted; a first page redraws the whole list instead.
                        if (oldSize == 0)
                            root.findViewById<RecyclerView>(R.id.recycler).adapter?.notifyDataSetChanged()
                        else
                            root.findViewById<RecyclerView>(R.id.recycler).adapter?.notifyItemRangeInserted(oldSize, it.data?.orders?.size
                                    ?: 0)
                    } else {
                        // Five token or account errors log the user out; a missing errors object
                        // or an unknown code shows the generic error toast.
                        when (it.errors?.global) {
                            "user_not_defined" -> mainActivity.logout()
                            "token_invalid" -> mainActivity.logout()
                            "token_expired" -> mainActivity.logout()
                            "token_not_provided" -> mainActivity.logout()
                            "this_account_does_not_exist" -> mainActivity.logout()
                            "validation_error" -> mainActivity.showToast(getString(R.string.validation_error))
                            else -> mainActivity.showToast(getString(R.string.someError))
                        }
                    }
                    // Both indicators are hidden whether the answer succeeded or not, because the
                    // same handler serves page 1 and later pages.
                    dismissLoading()
                    dismissLoadingMor()
                }, Consumer {
                    disposable?.dispose()
                    // A failed next page is asked for again at the next bottom reached.
                    if (orderData.isNotEmpty()) { currentPage--; canLoadMore = true }
                    dismissLoading()
                    dismissLoadingMor()
                    mainActivity.showToast(getString(R.string.noInternet))
                })

    }

    private fun initViews() {
        root.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            showLoading()
            orderData.clear()
            root.findViewById<RecyclerView>(R.id.recycler).adapter?.notifyDataSetChanged()
            getData()
            root.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }
    }

    private fun initRecycler() {
        // Skipped entirely if the fragment has no activity, which leaves the RecyclerView without
        // an adapter or scroll listener.
        activity?.let { activity ->
            mAdapter = PreviousOrdersAdapter(orderData, mainActivity, false)
            val manager = LinearLayoutManager(activity.applicationContext)
            root.findViewById<RecyclerView>(R.id.recycler).layoutManager = manager
            root.findViewById<RecyclerView>(R.id.recycler).itemAnimator = null
            root.findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter
            root.findViewById<RecyclerView>(R.id.recycler).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // canScrollVertically(1) is false once the list is at its bottom. The page
                    // number goes up before the request is made, and no further page starts
                    // until this one answers.
                    if (!recyclerView.canScrollVertically(1) && canLoadMore) {
                        canLoadMore = false
                        currentPage++
                        getData()
                    }
                    // Pull-to-refresh works only while the first row is fully visible.
                    // LinearLayoutManager returns -1 when no row qualifies, which also disables
                    // it, and this is only re-checked when the scroll state changes.
                    root.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = manager.findFirstCompletelyVisibleItemPosition() == 0
                }
            })
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any request still running so its callbacks no longer touch this fragment's
        // views.
        disposable?.dispose()
    }

    /**
     * loading_section is the full-screen overlay used for first loads and refreshes; the dismiss
     * helpers use INVISIBLE, so the views keep their layout space.
     */
    private fun showLoading() { root.findViewById<RelativeLayout>(R.id.loading_section).visibility = View.VISIBLE                 }
    private fun dismissLoading() { root.findViewById<RelativeLayout>(R.id.loading_section).visibility = View.INVISIBLE            }
    /**
     * loading_image8 is the smaller animated indicator shown on every request, including next-page
     * loads.
     */
    private fun showLoadingMor() { root.findViewById<GifImageView>(R.id.loading_image8).visibility = View.VISIBLE }
    private fun dismissLoadingMor() { root.findViewById<GifImageView>(R.id.loading_image8).visibility = View.INVISIBLE }
}

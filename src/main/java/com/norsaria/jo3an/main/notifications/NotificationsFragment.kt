/*
 * Shows the current user's notifications as a paged list, fetched from the API and added to one
 * list that the adapter reads directly. onViewCreated sets the toolbar colour, builds the
 * recycler, wires the back button and then loads page 1. Later pages load only when the pagination
 * helper reports a scroll to the end and canLoadMore is true. The success callback sets
 * canLoadMore from more_available, adds the rows, refreshes the adapter and hides both loading
 * views. The error callback moves currentPage back so the same page is fetched again.
 */
package com.norsaria.jo3an.main.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norsaria.jo3an.App
import com.norsaria.jo3an.R
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.notifications.adapter.NotificationsFragmentAdapter
import com.norsaria.jo3an.main.notifications.model.Notifications
import com.norsaria.jo3an.utils.getUser
import com.norsaria.jo3an.utils.pagination
import com.norsaria.jo3an.utils.removeFragment
import com.norsaria.jo3an.utils.showToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import pl.droidsonroids.gif.GifImageView

class NotificationsFragment : Fragment() {

    private lateinit var mainActivity: MainActivity
    private lateinit var root: View
    /**
     * This list is the same instance given to the adapter in initRecycler, and getData only
     * appends to it, so new rows show after notifyDataSetChanged.
     */
    private var data: MutableList<Notifications.Data.Notification> = mutableListOf()
    /**
     * Starting false means scrolling requests nothing until the first response reports more pages.
     */
    private var canLoadMore: Boolean = false
    /**
     * This is the 1-based page sent in the query. It rises before each next-page request and drops
     * back if that request fails.
     */
    private var currentPage: Int = 1
    private var mAdapter: NotificationsFragmentAdapter? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_notifications, container, false)
        return root.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This cast must come before market and initRecycler, which both use mainActivity.
        mainActivity = activity as MainActivity
        market()
        // The recycler is set up before getData so the adapter is attached when the first response
        // arrives.
        initRecycler()
        root.findViewById<ImageView>(R.id.back).setOnClickListener {
            removeFragment(mainActivity, this)
        }
        getData()
    }

    private fun market() {
        if (App.market) {
            root.findViewById<Toolbar>(R.id.toolbar)
                .setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.market))
        } else {
            root.findViewById<Toolbar>(R.id.toolbar)
                .setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.colorPrimary))
        }
    }

    private fun initRecycler() {
        mAdapter = NotificationsFragmentAdapter(data, mainActivity)
        val manager = LinearLayoutManager(activity)
        root.findViewById<RecyclerView>(R.id.recycler).apply {
            layoutManager = manager
            itemAnimator = null
            adapter = mAdapter
        }.pagination(manager) {
            if (canLoadMore) {
                // No further page starts until this one answers, which sets canLoadMore again.
                canLoadMore = false
                currentPage++
                showLoadingMor()
                getData()
            }
        }
    }

    private fun getData() {
        var disposable: Disposable? = null
        val obs =
            ApiService.create().getNotifications(BaseApi.url + "notifications?to_user_id=${getUser()?.id}&page=$currentPage")
        disposable = obs.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe({
                if (it.message == "success") {
                    // For example, "1" gives true, while "0", null or any other value gives false
                    // and stops further paging.
                    canLoadMore = it.data?.more_available == "1"
                    // A null notifications list adds no rows, but the adapter is still refreshed.
                    data.addAll(it.data?.notifications ?: listOf())
                    mAdapter?.notifyDataSetChanged()
                } else {
                    showToast(mainActivity, resources.getString(R.string.someError))
                }
                disposable?.dispose()
                dismissLoadingMor()
                // Hiding both loading views after every answer is harmless when they are already
                // hidden.
                dismissLoading()
            }, {
                disposable?.dispose()
                // A failed next page is asked for again on the next scroll.
                if (currentPage > 1) { currentPage--; canLoadMore = true }
                dismissLoadingMor()
                dismissLoading()
                // A null error message appears as the text "null".
                showToast(mainActivity, it.message.toString())
            })
    }

    private fun dismissLoading() {
        root.findViewById<RelativeLayout>(R.id.loading_section).visibility = View.GONE
    }

    /**
     * This is the footer spinner for later pages; only the pagination callback shows it.
     */
    private fun showLoadingMor() {
        root.findViewById<GifImageView>(R.id.loading_image10).visibility = View.VISIBLE
    }

    private fun dismissLoadingMor() {
        root.findViewById<GifImageView>(R.id.loading_image10).visibility = View.GONE

    }

}

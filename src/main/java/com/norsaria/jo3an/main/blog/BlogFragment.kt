/*
 * Shows a paged list of blog entries, fetched from the API, with a toolbar, back button,
 * pull-to-refresh and a loading overlay. onViewCreated sets up the views and recycler, then calls
 * getData for page 1. Each successful response is appended to the shared data list, and the
 * adapter is notified. Scrolling near the end bumps currentPage and fetches again, but only while
 * the last response said more items exist. Tapping an item opens a details fragment built from
 * that list entry.
 */
package com.norsaria.jo3an.main.blog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.norsaria.jo3an.App
import com.norsaria.jo3an.R
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.blog.adapter.BlogAdapter
import com.norsaria.jo3an.main.blog.model.BlogModel
import com.norsaria.jo3an.utils.LocaleManager
import com.norsaria.jo3an.utils.addFragment
import com.norsaria.jo3an.utils.hideKeyboard
import com.norsaria.jo3an.utils.logout
import com.norsaria.jo3an.utils.pagination
import com.norsaria.jo3an.utils.removeFragment
import com.norsaria.jo3an.utils.showToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class BlogFragment : Fragment() {

    private lateinit var root: View
    private lateinit var mainActivity: MainActivity
    private var disposable: Disposable? = null
    /**
     * Entries are nullable. The same list object is handed to BlogAdapter, and getData and the
     * refresh listener change it in place.
     */
    private var data = mutableListOf<BlogModel.Data.Content?>()
    private var currentPage = 1
    /**
     * The page number is appended to this string on each request.
     */
    private var url = BaseApi.url + "contents/index/blog?page="
    /**
     * Stays false until a response reports more_available as "1", so scrolling triggers no fetch
     * before the first page arrives.
     */
    private var canLoadMore = false


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.fragment_blog, container, false)
        // root was inflated with attachToRoot false and has no parent yet, so rootView is root
        // itself.
        return root.rootView
    }

    override fun onAttach(context: Context) {
        // super receives the context returned by LocaleManager.setLocale instead of the raw one.
        super.onAttach(LocaleManager.setLocale(context))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws ClassCastException if the host activity is not a MainActivity.
        mainActivity = activity as MainActivity
        market()
        initViews()
        initRecycler()
        // initRecycler must run before getData, because the response handler notifies the
        // recycler's adapter.
        getData()
    }

    private fun market() {
        if (App.market) {
            root.findViewById<Toolbar>(R.id.tb_f_blog_toolbar).setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.market))
        } else {
            root.findViewById<Toolbar>(R.id.tb_f_blog_toolbar).setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.colorPrimary))

        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Empties the bundle after super has written to it, so no state from this fragment is
        // kept.
        outState.clear()
    }

    private fun initViews() {

        root.findViewById<ImageView>(R.id.iv_f_blog_back).setOnClickListener {
            removeFragment(mainActivity, this)
        }

        root.findViewById<SwipeRefreshLayout>(R.id.srl_f_blog_swipeRefreshLayout).setOnRefreshListener {
            // Clearing data makes getData reset currentPage to 1, so a refresh restarts from the
            // first page.
            data.clear()
            root.findViewById<RecyclerView>(R.id.rv_f_blog_recycler).adapter?.notifyDataSetChanged()
            getData()
            // The spinner is stopped at once; the loading_section overlay shows progress while the
            // request runs.
            root.findViewById<SwipeRefreshLayout>(R.id.srl_f_blog_swipeRefreshLayout).isRefreshing = false

        }

    }

    private fun initRecycler() {
        val adapter = BlogAdapter(data, mainActivity) {
            selectBlog(it)

        }
        val linearLayoutManager = LinearLayoutManager(mainActivity)
        root.findViewById<RecyclerView>(R.id.rv_f_blog_recycler).layoutManager = linearLayoutManager
        root.findViewById<RecyclerView>(R.id.rv_f_blog_recycler).adapter = adapter
        root.findViewById<RecyclerView>(R.id.rv_f_blog_recycler).itemAnimator = DefaultItemAnimator()

        // The callback moves to the next page only when the last response allowed more. For
        // example, page 2 is requested only after page 1 set canLoadMore.
        root.findViewById<RecyclerView>(R.id.rv_f_blog_recycler).pagination(linearLayoutManager) {
            if (canLoadMore) {
                currentPage += 1
                getData()
            }

        }
    }


    private fun selectBlog(position: Int) {

        // position indexes the shared data list. The entry may be null, since the list holds
        // nullable items.
        val fragment = BlogDetailsFragment().newInstance(data[position])
        addFragment(mainActivity, com.norsaria.jo3aan.R.id.content_frame, fragment, "BlogDetail")
        MainActivity.setCurrentFragment(fragment)
    }


    private fun getData() {
        if (data.isEmpty())
            currentPage = 1

        hideKeyboard(mainActivity)

        showLoading()

        // The inner callbacks dispose this subscription after the first result or error, so each
        // call handles one response.
        disposable = ApiService.Factory.create().getBlog(url + currentPage).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).distinctUntilChanged().subscribe({
            disposable?.dispose()
            when {
                it.message == "success" -> {

                    // Any value other than the string "1", including null, stops further paging.
                    canLoadMore = it?.data?.more_available == "1"
                    val position = data.size
                    data.addAll(it?.data?.contents ?: listOf())
                    // An empty list before adding means a first page, so a full refresh is done.
                    // Otherwise only the new range is announced: with 10 items present and 10
                    // added, this becomes notifyItemRangeInserted(10, 10).
                    if (position == 0)
                        root.findViewById<RecyclerView>(R.id.rv_f_blog_recycler).adapter?.notifyDataSetChanged()
                    else
                        root.findViewById<RecyclerView>(R.id.rv_f_blog_recycler).adapter?.notifyItemRangeInserted(position, it.data?.contents?.size ?: 0)


                }
                // These five error codes all log the user out. The checks run only when message is
                // not "success".
                it.errors?.global == "user_not_defined" -> logout(mainActivity)
                it.errors?.global == "token_invalid" -> logout(mainActivity)
                it.errors?.global == "token_expired" -> logout(mainActivity)
                it.errors?.global == "token_not_provided" -> logout(mainActivity)
                it.errors?.global == "this_account_does_not_exist" -> logout(mainActivity)
                it.errors?.global == "validation_error" -> activity?.showToast(resources.getString(R.string.validation_error))
                else -> activity?.showToast(resources.getString(R.string.someError))

            }

            dismissLoading()

            // The check uses this response's contents. A null or empty contents list shows the
            // no-data text.
            if ((it?.data?.contents?.size ?: 0) < 1)
                root.findViewById<TextView>(R.id.tv_f_blog_no_data).visibility = View.VISIBLE
            else {
                root.findViewById<TextView>(R.id.tv_f_blog_no_data).visibility = View.GONE
            }

        }, {
            // Called for request failures; every error is shown as the no-internet message.
            disposable?.dispose()
            dismissLoading()
            mainActivity.showToast(resources.getString(R.string.noInternet))

        })
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops any request still running, so its callbacks do not touch this fragment's views
        // after destruction.
        disposable?.dispose()
    }

    private fun showLoading() {
        root.findViewById<RelativeLayout>(R.id.loading_section).visibility = View.VISIBLE

    }

    private fun dismissLoading() {
        // INVISIBLE hides the overlay but keeps its space in the layout.
        root.findViewById<RelativeLayout>(R.id.loading_section).visibility = View.INVISIBLE
    }

}

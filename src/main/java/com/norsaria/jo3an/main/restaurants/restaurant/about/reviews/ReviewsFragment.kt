/*
 * Shows a paged list of reviews for one branch in a RecyclerView. onViewCreated reads the branch
 * id from the arguments, sets up the list with its scroll-end listener, then requests page 1. Each
 * successful response appends rows to the data list that the adapter shares, updates canLoadMore
 * and toggles the empty-state text. Error codes about the user or token log the user out, and
 * other errors show a toast. The disposable holds the current request and is disposed in
 * onDestroy.
 */
package com.norsaria.jo3an.main.restaurants.restaurant.about.reviews

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norsaria.jo3an.R
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.restaurants.restaurant.about.reviews.adapter.ReviewsAdapter
import com.norsaria.jo3an.main.restaurants.restaurant.about.reviews.model.Reviews
import com.norsaria.jo3an.utils.logout
import com.norsaria.jo3an.utils.pagination
import com.norsaria.jo3an.utils.showToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import pl.droidsonroids.gif.GifImageView

class ReviewsFragment : Fragment() {

    /**
     * Page number sent with the next request; it starts at 1 and only the scroll-end handler
     * changes it.
     */
    private var currentPage = 1
    private var disposable: Disposable? = null
    /**
     * Stays false until a response sets it, so no further page is requested before page 1 answers.
     */
    private var canLoadMore = false
    private var mAdapter: ReviewsAdapter? = null
    /**
     * The adapter holds this same list, so appending here and notifying is how new rows reach the
     * screen.
     */
    private var data: MutableList<Reviews.Data.Review> = mutableListOf()
    private lateinit var root: View
    private lateinit var mainActivity: MainActivity
    private var branchId = ""


    /**
     * Stores the id under the "branchId" key, which onViewCreated reads back from the arguments.
     */
    fun newInstance(branchId: String?): ReviewsFragment {
        val fragment = ReviewsFragment()
        val bundle = Bundle()
        bundle.putString("branchId", branchId)
        fragment.arguments = bundle
        return fragment
    }


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        root = inflater.inflate(R.layout.fragment_reviews, container, false)
        return root.rootView
    }

    /**
     * The views are set up before the first request, so the response handler can find the list and
     * the loaders.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity = (activity as MainActivity)
        branchId = arguments?.getString("branchId").toString()

        initRecycler()
        getData()
    }

    @SuppressLint("CheckResult")
    private fun getData() {

        // Any earlier request is disposed before a new one starts, so only one request is tracked
        // at a time.
        disposable?.dispose()
        disposable = ApiService.create()
                .getBranchReviews("${BaseApi.url}restaurants/get_branch_reviews?branch_id=$branchId&page=$currentPage")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe({
                    disposable?.dispose()
                    if (it.message == "success") {
                        // Any value other than "1", including a missing data object, stops further
                        // paging.
                        canLoadMore = it.data?.more_available == "1"
                        // Rows are appended, not replaced: after two pages of 10 rows each, data
                        // holds 20.
                        data.addAll(it.data?.reviews ?: mutableListOf())
                        mAdapter?.notifyDataSetChanged()
                        // The empty-state text depends on the whole list built up so far, so it
                        // stays hidden once any row has loaded.
                        if (data.size == 0) {
                            root.findViewById<TextView>(R.id.tv_fr_no_data).visibility = View.VISIBLE
                        } else
                            root.findViewById<TextView>(R.id.tv_fr_no_data).visibility = View.GONE
                    } else {
                        // Five error codes log the user out; validation_error and any other code
                        // only show a toast.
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
                        } else if (it.errors?.global == "validation_error") {
                            mainActivity.showToast(
                                    resources.getString(R.string.validation_error)

                            )
                        } else
                            mainActivity.showToast(
                                    resources.getString(R.string.someError)
                            )
                    }
                    // Both loaders are hidden after every response, which lets the next scroll-end
                    // start another page.
                    dismissLoading()
                    dismissLoadingMor()
                }, {
                    // On any request error both loaders are hidden and a no-internet toast is
                    // shown, while canLoadMore keeps its previous value.
                    disposable?.dispose()
                    dismissLoading()
                    dismissLoadingMor()
                    mainActivity.showToast(
                            resources.getString(R.string.noInternet)
                    )
                }

                )

    }


    private fun initRecycler() {
        // The adapter is created only when the fragment has an activity, and it receives the
        // shared data list.
        mAdapter = (activity)?.let { ReviewsAdapter(data, it) }
        val linearLayout = LinearLayoutManager(activity)
        root.findViewById<RecyclerView>(R.id.rv_fr_comments).layoutManager = linearLayout
        root.findViewById<RecyclerView>(R.id.rv_fr_comments).itemAnimator = null
        root.findViewById<RecyclerView>(R.id.rv_fr_comments).adapter = mAdapter
        // Load the next page when the list is scrolled to its end
        root.findViewById<RecyclerView>(R.id.rv_fr_comments).pagination(linearLayout) {
            // The visibility of loading_image5 works as the busy flag for paging.
            if (canLoadMore && root.findViewById<GifImageView>(R.id.loading_image5).visibility != View.VISIBLE) {
                // The page number is advanced before the request, and no further page starts while
                // the loading indicator of one is shown. For example, the second scroll-end
                // request asks for page=2.
                currentPage += 1
                showLoadingMor()
                getData()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here stops a pending response from reaching the views after the fragment is
        // gone.
        disposable?.dispose()
    }

    private fun dismissLoading() {
        // INVISIBLE hides the section but keeps its layout space; nothing here shows it again.
        root.findViewById<RelativeLayout>(R.id.loading_section).visibility = View.INVISIBLE
    }

    private fun showLoadingMor() {
        root.findViewById<GifImageView>(R.id.loading_image5).visibility = View.VISIBLE
    }

    private fun dismissLoadingMor() {
        root.findViewById<GifImageView>(R.id.loading_image5).visibility = View.GONE
    }
}

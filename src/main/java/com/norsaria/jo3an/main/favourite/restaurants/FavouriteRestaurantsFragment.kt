/*
 * Shows the user's favourite restaurant branches as a paged list loaded from the favourites
 * endpoint. onViewCreated requests the first page and then sets up the RecyclerView, whose adapter
 * is given the data list that each successful response appends to before notifying the adapter.
 * The pagination callback raises currentPage and fetches again only when the last response
 * reported more pages. A loading overlay is shown for each request, and the no-data view is set
 * from each response's count.
 */
package com.norsaria.jo3an.main.favourite.restaurants

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.norsaria.jo3an.R
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.favourite.model.FavoriteRestaurantModel
import com.norsaria.jo3an.main.home.popular.PopularRestaurantsAdapter
import com.norsaria.jo3an.main.restaurants.model.RestaurantList
import com.norsaria.jo3an.utils.hideKeyboard
import com.norsaria.jo3an.utils.pagination
import com.norsaria.jo3an.utils.showToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_favourite_restaurants.view.*

class FavouriteRestaurantsFragment : Fragment() {

    // Handed to the adapter in initRecycler; getData appends each page here and then tells the
    // adapter which positions changed.
    private var data: MutableList<RestaurantList.Data.Restaurant> = mutableListOf()


    private lateinit var activity: MainActivity
    private var disposable: Disposable? = null
    private lateinit var root: View
    // Stays false until a successful response reports more_available "1", so scrolling triggers no
    // request before then.
    private var canLoadMore = false
    private var currentPage = 1
    // Rebuilt in getData before every request, so this initial value only reflects page 1.
    private var url = BaseApi.url + "favorites?type=BRANCH&page=" + currentPage

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        root = inflater.inflate(R.layout.fragment_favourite_restaurants, container, false)
        return root.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity = getActivity() as MainActivity
        getData()
        initRecycler()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Empties the bundle after the superclass has written to it, so no saved state is carried
        // into a recreated fragment.
        outState.clear()
    }

    private fun getData() {
        // An empty list means loading starts from the beginning, so the page number goes back to
        // 1.
        if (data.isEmpty()) {
            currentPage = 1
        }
        url = BaseApi.url + "favorites?type=BRANCH&page=" + currentPage
        hideKeyboard(activity)
        showLoading()
        disposable = ApiService.Factory.create().getfavorite(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe({ res ->
                    if (!res.isSuccessful) {
                        // A failed response's error body is parsed with the same model to show the
                        // server's message, or an empty toast if parsing gives null.
                        val model: FavoriteRestaurantModel? = Gson()
                                .fromJson(res.errorBody()!!.string(), FavoriteRestaurantModel::class.java)
                        activity.showToast(model?.message ?: "")
                        dismissLoading()
                    } else {
                        val model: FavoriteRestaurantModel = Gson()
                                .fromJson(res.body()?.string(), FavoriteRestaurantModel::class.java)
                        if (model.message.equals("success")) {
                            // Any value other than "1", or a missing one, stops further paging.
                            canLoadMore = model.data?.more_available == "1"
                            val before = data.size
                            data.addAll(model.data?.favorites ?: arrayListOf())
                            // The first page refreshes everything; later pages insert after the
                            // old end, e.g. 10 existing plus 10 new notifies positions 10 to 19.
                            if (before == 0) {
                                root.recycler.adapter?.notifyDataSetChanged()
                            } else {
                                root.recycler.adapter?.notifyItemRangeInserted(before, model.data?.favorites?.size ?: 0)
                            }
                        } else {
                            activity.showToast(resources.getString(R.string.someError))
                        }
                        dismissLoading()

                        // Judged by this response's favourites count, not by the size of the whole
                        // list.
                        if((model.data?.favorites?.size ?: 0) < 1){
                            root.no_data.visibility = View.VISIBLE
                        }else{
                            root.no_data.visibility = View.GONE
                        }


                    }
                    // Each request yields one response, so the subscription is released once it
                    // has been handled.
                    disposable?.dispose()

                }, {
                    disposable?.dispose()
                    dismissLoading()
                    activity.showToast(resources.getString(R.string.noInternet))
                })
    }

    override fun onDestroyView() {
        disposable?.dispose()
        super.onDestroyView()
    }

    private fun initRecycler() {
        val adapter = PopularRestaurantsAdapter(data, activity, false, "Other")
        val layoutManager = LinearLayoutManager(activity)
        root.recycler.layoutManager = layoutManager
        // Without an animator, inserted pages appear with no item animation.
        root.recycler.itemAnimator = null
        root.recycler.adapter = adapter
        root.recycler.pagination(layoutManager) {
            if (canLoadMore) {
                // The page is raised before getData so the rebuilt url asks for the next page.
                currentPage += 1
                getData()
            }
        }
    }

    private fun showLoading() {
        root.loading_section.visibility = View.VISIBLE
    }

    private fun dismissLoading() {
        // INVISIBLE hides the overlay but keeps its layout space.
        root.loading_section.visibility = View.INVISIBLE

    }
}

/*
 * Shows a paged list of the user's favourite dishes. onViewCreated calls getData, which starts the
 * first request, and then sets up the recycler. Each reply is parsed with Gson and appended to
 * data, which is the same list the adapter holds. Scrolling to the end makes the pagination
 * callback raise currentPage and fetch again, but only while canLoadMore is true. The loading
 * overlay is shown before every request and hidden on each success or failure path.
 */
package com.norsaria.jo3an.main.favourite.meals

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
import com.norsaria.jo3an.main.favourite.model.FavoriteMealsModel
import com.norsaria.jo3an.main.restaurants.restaurant.deals.model.DealsList
import com.norsaria.jo3an.utils.hideKeyboard
import com.norsaria.jo3an.utils.pagination
import com.norsaria.jo3an.utils.showToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_favourite_meals.view.*

class FavouriteMealsFragment : Fragment(){
    private lateinit var root : View
    private var disposable : Disposable?=null
    private var data : MutableList<DealsList.Data.Dishe> = ArrayList()
    private var currentPage = 1
    // This starting value is replaced by getData before every request.
    private var url = BaseApi.url + "favorites?type=DISH&page=" + currentPage
    private var canLoadMore =false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root =inflater.inflate(R.layout.fragment_favourite_meals, container, false)
        return root.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getData()
        initRecycler()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Clearing the bundle drops everything super just saved, so nothing from this fragment is
        // restored.
        outState.clear()
    }

    private fun getData() {
        // An empty list means nothing is loaded yet, so the request starts again from page 1.
        if (data.isEmpty()) {
            currentPage = 1
        }
        url = BaseApi.url + "favorites?type=DISH&page=" + currentPage
        activity?.let { hideKeyboard(it) }
        showLoading()
        disposable = ApiService.create().getfavorite(url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe({ res ->
                if (!res.isSuccessful) {
                    val gson = Gson()
                  // Error bodies are read with the same model just to get its message. If the
                  // message is null, the toast shows an empty string.
                  val  message = gson.fromJson(res.errorBody()!!.string(), FavoriteMealsModel::class.java)
                    activity?.let { showToast(it, message?.message?:"") }
                    dismissLoading()
                } else {
                    val gson = Gson()
                    val model= gson.fromJson(res.body()?.string(), FavoriteMealsModel::class.java)
                    if (model.message.equals("success", ignoreCase = false)){
                        // canLoadMore is true only when more_available equals "1"; a missing value
                        // never equals "1".
                        canLoadMore = model.data?.more_available == "1"
                        // With 10 dishes already shown and 10 new ones, this calls
                        // notifyItemRangeInserted(10, 10). The first page uses
                        // notifyDataSetChanged instead.
                        val oldDataSize = data.size
                        data.addAll(model.data?.favorites?: ArrayList())
                        if (oldDataSize == 0){
                            root.recycler.adapter?.notifyDataSetChanged()
                        }else{
                            root.recycler.adapter?.notifyItemRangeInserted(oldDataSize , model.data?.favorites?.size?:0)
                       }
                    }else{
                       activity?.let { showToast(it, resources.getString(R.string.someError)) }
                    }
                    dismissLoading()
                    if ((model.data?.favorites?.size ?:0) < 1){
                        root.no_data.visibility = View.VISIBLE
                    }else{
                        root.no_data.visibility = View.GONE
                    }
                }
                // The request is one-shot, so the subscription is released once handled
                disposable?.dispose()
            }, {
                // On a network or parse error, the page is not appended and canLoadMore keeps its
                // old value, so a later scroll can try the same page again.
                disposable?.dispose()
                dismissLoading()
                activity?.let { showToast(it, resources.getString(R.string.noInternet)) }
            })
    }

    override fun onDestroyView() {
        // Disposing here stops any pending reply from touching root after the view is gone.
        disposable?.dispose()
        super.onDestroyView()
    }

    private fun initRecycler() {
        // The adapter gets the data list itself rather than a copy, so getData's addAll shows up
        // once the adapter is notified. If activity is null, no adapter is set.
        val mAdapter = activity?.let { FavouriteMealsAdapter(data, it) }
        val mLayoutManager = LinearLayoutManager(activity)
        root.recycler.layoutManager = mLayoutManager
        root.recycler.itemAnimator = null
        root.recycler.adapter = mAdapter
        // The callback only moves to the next page when the last reply reported more items.
        root.recycler.pagination(mLayoutManager) {
            if (canLoadMore){
                currentPage+=1
                getData()
            }
        }
    }


    private fun showLoading(){
        root.loading_section.visibility = View.VISIBLE
    }

    private fun dismissLoading(){
        // INVISIBLE hides the overlay but keeps its space in the layout.
        root.loading_section.visibility = View.INVISIBLE
    }
}

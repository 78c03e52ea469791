/*
 * Shows the offers for the signed-in user's address. Once the view exists, it sets up a vertical
 * RecyclerView over a local list and then makes one RxJava request for offers. The request runs on
 * the io scheduler, and its results are handled on the main thread. A successful response is
 * appended to the list and the adapter redraws; a failed one maps the server's error code to a
 * logout or a toast. The loading overlay is shown before the request and hidden when either
 * callback ends.
 */
package com.norsaria.jo3an.main.coupons

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.norsaria.jo3an.R
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.coupons.adapter.OfferAdapter
import com.norsaria.jo3an.main.coupons.model.OfferModel
import com.norsaria.jo3an.utils.getUser
import com.norsaria.jo3an.utils.hideKeyboard
import com.norsaria.jo3an.utils.logout
import com.norsaria.jo3an.utils.showToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_offer.view.*

class OfferFragment : Fragment() {

    private lateinit var root: View
    private lateinit var mainActivity: MainActivity
    // getData appends to this list and initRecycler hands it to OfferAdapter. It starts empty and
    // is never cleared here, so each successful response adds to what is already there.
    private var data: MutableList<OfferModel.Data.Offer> = mutableListOf()
    private var mAdapter: OfferAdapter? = null
    // Kept so the request can be disposed from either callback or from onDestroyView.
    private var disposable: Disposable? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_offer, container, false)
        // The view was inflated without attaching it to container, so it has no parent and
        // rootView returns root itself.
        return root.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must run first, because initRecycler and getData both use mainActivity.
        // initRecycler must also run before getData, so that mAdapter exists when the response
        // arrives.
        mainActivity = activity as MainActivity
        initRecycler()
        getData()
    }

    private fun getData() {
        hideKeyboard(mainActivity)
        showLoading()
        // If getUser() or its address is null, the string template writes the text null where the
        // id would go.
        disposable = ApiService.Factory.create().getOffers("${BaseApi.url}v2/offers?address_id=${getUser()?.address?.id}")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe(
                        {
                            disposable?.dispose()
                            if (it.message.equals("success")) {
                                data.addAll(it.data?.offers ?: ArrayList())
                                mAdapter?.notifyDataSetChanged()
                                // no_data2 is shown only when the list is still empty after
                                // appending. For example, a success with null offers appends an
                                // empty ArrayList and leaves the size at 0.
                                if(data.size == 0) root.no_data2.visibility = View.VISIBLE else root.no_data2.visibility = View.GONE
                            }
                            else {
                                // If errors is null, it.errors?.global is null and the nullable
                                // equals returns false for every code, so the response falls
                                // through to the someError toast. The five token and account codes
                                // all log the user out.
                                if (it.errors?.global.equals("user_not_defined")) {
                                    logout(mainActivity)
                                } else if (it.errors?.global.equals("token_invalid")) {
                                    logout(mainActivity)
                                } else if (it.errors?.global.equals("token_expired")) {
                                    logout(mainActivity)
                                } else if (it.errors?.global.equals("token_not_provided")) {
                                    logout(mainActivity)
                                } else if (it.errors?.global.equals("this_account_does_not_exist")){
                                    logout(mainActivity)
                                } else if (it.errors?.global.equals("validation_error")){
                                    showToast(mainActivity, resources.getString(R.string.validation_error))
                                } else {
                                    showToast(mainActivity, resources.getString(R.string.someError))
                                }
                            }
                            dismissLoading()
                        },
                        {
                            // Runs on a transport or parsing failure, not on a server error
                            // message, and every such failure is reported as noInternet.
                            disposable?.dispose()
                            dismissLoading()
                            showToast(mainActivity, resources.getString(R.string.noInternet))
                        }
                )
    }

    override fun onDestroyView() {
        // Stops a request still in flight, so its callbacks do not touch root or resources after
        // the view is gone.
        disposable?.dispose()
        super.onDestroyView()
    }

    private fun initRecycler() {
        mAdapter = OfferAdapter(data, mainActivity)
        val mLayoutManager = LinearLayoutManager(mainActivity)
        root.recycler.layoutManager = mLayoutManager
        root.recycler.itemAnimator = null
        root.recycler.adapter = mAdapter
    }

    private fun showLoading() {
        root.loading_section.visibility = View.VISIBLE
    }

    private fun dismissLoading() {
        root.loading_section.visibility = View.GONE
    }

}

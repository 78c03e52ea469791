/*
 * Shows the user's coupons as a paged list and lets them add a coupon by code. onViewCreated reads
 * the arguments, picks the list endpoint, wires the views and loads page one. getData appends each
 * reply's page to the shared data list, which the adapter draws. Scrolling to the end loads the
 * next page, and swipe-refresh clears the list and starts again. Adding a coupon, either from the
 * offers screen's input or at once from the argument code, clears the list and reloads it from
 * page one.
 */
package com.norsaria.jo3an.main.coupons

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.norsaria.jo3an.R
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.coupons.adapter.CouponsAdapter
import com.norsaria.jo3an.main.coupons.model.CouponModel
import com.norsaria.jo3an.utils.IntercomLogCouponDenied
import com.norsaria.jo3an.utils.Log_CouponDenied
import com.norsaria.jo3an.utils.LocaleManager
import com.norsaria.jo3an.utils.ToastableType
import com.norsaria.jo3an.utils.hideKeyboard
import com.norsaria.jo3an.utils.logout
import com.norsaria.jo3an.utils.pagination
import com.norsaria.jo3an.utils.revealShow
import com.norsaria.jo3an.utils.showToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_coupons.view.*

class CouponsFragment : Fragment() {
    // The list request in flight; getData disposes it before starting another, and onDestroy
    // disposes it too.
    private var disposable: Disposable? = null
    // The coupon-add requests still on their way, disposed with the fragment.
    private val addDisposables = CompositeDisposable()
    // Set from the "data" argument; when true, the list comes from the cart's suitable-coupons
    // endpoint and the flag is handed to the adapter.
    private var cart:Boolean? = false
    // When true, initViews adds the argument code at once through addCoupon.
    private var slider:Boolean? = false
    // Coupon code from the arguments, sent by addCoupon.
    private var code:String? = null
    // Set from each successful reply's more_available flag; the scroll callback only asks for
    // another page while it is true.
    private var canLoadMore = false
    private lateinit var root: View
    private lateinit var mainActivity:MainActivity
    // Shared by reference with CouponsAdapter, so every clear or addAll here must be followed by
    // notifyDataSetChanged.
    var data: MutableList<CouponModel.Data.Coupon> = mutableListOf()
    // Page number sent with the next list request; it starts at 1 and is reset to 1 whenever the
    // list is empty.
    var  currentPage:Int = 1

    // Ends at the page parameter's name; getData appends "=" and the page, e.g. page 2 gives
    // "...v2/coupons?page=2".
    private var url = BaseApi.url + "v2/coupons?page"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        root = inflater.inflate(R.layout.fragment_coupons, container, false)

        // root was inflated without being attached, so its rootView is root itself.
        return root.rootView
    }
    // Builds a fresh fragment rather than setting up this one; the cart flag travels under the
    // "data" key, and null flags are stored as false.
    fun newInstance(cart:Boolean? = false ,slider:Boolean? = false,code:String?): CouponsFragment {
        val fragment = CouponsFragment()
        val args = Bundle()
        args.putBoolean("data", cart ?: false)
        args.putBoolean("slider", slider ?: false)
        args.putString("code", code)
        fragment.arguments = args
        return fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity = activity as MainActivity
        // Every argument defaults to false, or to an empty code, when no bundle was passed.
        cart = arguments?.getBoolean("data",false)
        slider = arguments?.getBoolean("slider",false)
        code = arguments?.getString("code","")

        // Must run before getData, which reads url on each load.
        if (cart == true) {
            url = BaseApi.url + "v2/cart/suitable_coupons?page"
        }

        initViews()
        initRecycler(cart)
        getData()

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Removes everything super wrote, so nothing is restored from this bundle when the
        // fragment is recreated.
        outState.clear()
    }

    override fun onAttach(context: Context) {
        // super receives the context returned by LocaleManager.setLocale instead of the one passed
        // in.
        super.onAttach(LocaleManager.setLocale(context))
    }

    // Loads page currentPage and appends its coupons to data. Callers move the page first: the
    // scroll callback increments it, and refresh or add clear data so the page resets to 1 here.
    // Server error codes are mapped to logout or to toasts. Both the reply path and the failure
    // path hide both loading indicators.
    fun getData() {
        if (data.isEmpty()){
            currentPage = 1
        }

        hideKeyboard(mainActivity)
        // A load still on its way is dropped, so its reply cannot cancel this one or add its page again.
        disposable?.dispose()
        disposable = ApiService.create().getCoupons(url + "=" + currentPage)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe({ it ->
                disposable?.dispose()
                if (it.message == "success") {
                    // Only the exact string "1" allows more pages; any other value or a missing
                    // data block stops paging.
                    canLoadMore = it.data?.more_available == "1"
                    val list = it.data?.coupons ?: arrayListOf()
                    // New rows are appended, never replaced, so reloading from page 1 relies on
                    // data having been cleared first.
                    data.addAll(list)
                    root.recycler.adapter?.notifyDataSetChanged()

                } else if (it.errors?.global == "user_not_defined" || it.errors?.global == "token_invalid"   || it.errors?.global == "token_expired"   || it.errors?.global == "token_not_provided"    || it.errors?.global == "this_account_does_not_exist") {
                    logout(mainActivity)
                } else if (it.errors?.global == "you_have_no_coupons"){
                    showToast(mainActivity,resources.getString(R.string.you_have_no_coupons),ToastableType.Warning)
                }

                else if (it.errors?.global == "validation_error") {
                    activity?.let {
                        showToast(it,resources.getString(R.string.validation_error))
                    }
                    } else {
                    activity?.let {
                        showToast(it,resources.getString(R.string.someError))
                    }
                }


                // Runs for every reply, success or error, so both spinners are hidden whatever
                // branch was taken.
                dismissLoadingMor()

                dismissLoading()
                // Counts only the coupons in this reply, not in the whole list; an error reply
                // with no data counts as 0 and shows the empty view.
                val size = it.data?.coupons?.size?:0
                if (size < 1) {
                    root.no_data.visibility = View.VISIBLE
                } else {
                    root.no_data.visibility = View.GONE

                }



            }, {
                // On a network or parse failure, nothing is added to data and canLoadMore keeps
                // its last value.
                disposable?.dispose()


                dismissLoadingMor()
                dismissLoading()
                showToast(mainActivity, resources.getString(R.string.noInternet))

            })

    }

    // Sets up swipe-refresh, the add-coupon button that lives on OffersFragment, and the automatic
    // add when the slider flag is set.
    private fun initViews() {
        root.swipeRefreshLayout.setOnRefreshListener {
            showLoading()
            data.clear()
            root.recycler.adapter?.notifyDataSetChanged()
            getData()
            // The swipe spinner is stopped at once; loading_section, shown above, marks the reload
            // instead.
            root.swipeRefreshLayout.isRefreshing = false

        }
        // The button and input are reached through OffersFragment's shared references, so this
        // listener is attached only if that button exists when initViews runs.
        OffersFragment.add_coupon_new?.setOnClickListener {


            hideKeyboard(mainActivity)
            // Trimmed before the emptiness check, so a code of only spaces counts as empty.
            val code = OffersFragment.code_new?.text?.trim().toString()

            if (code.isNullOrEmpty()) {
                showToast(mainActivity,resources.getString(R.string.enter_coupon_code))


            } else {

                showLoading()

                // Declared before it is assigned so that the callbacks can dispose their own
                // subscription.
                var cDisposable: Disposable? = null
                cDisposable = ApiService.create().getNewCoupons(
                    code
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .distinctUntilChanged()
                    .subscribe({ it ->

                                   dismissLoading()
                        // "success" is compared here ignoring case, unlike the exact match in
                        // getData.
                        if (it.message.equals("success", true)) {
                            showToast(mainActivity,resources.getString(R.string.coupons_added_success),ToastableType.Success)

                            currentPage = 1
                            data.clear()
                            OffersFragment.code_new?.text?.clear()
                            // Switches the offers screen to its tab at index 1 after a successful
                            // add.
                            OffersFragment.tab_layout_new?.getTabAt(1)!!.select()
                            getData()

                        } else {
                            if (it.errors.global == "user_not_defined" || it.errors.global == "token_invalid" || it.errors.global == "token_expired" || it.errors.global == "token_not_provided" || it.errors.global == "this_account_does_not_exist") {
                                logout(mainActivity)
                            }
                            else if (it.errors.global == "validation_error") {
                                activity?.let {
                                    showToast(it,resources.getString(R.string.validation_error))
                                }
                                } else {

                                when {

                                    it.errors.global?.equals("you_already_have_this_coupon", true)==true -> showToast(mainActivity,resources.getString(R.string.you_already_have_this_coupon),ToastableType.Warning)

                                    it.errors.global?.equals("this_coupon_is_either_invalid_or_no_longer_available", true)==true -> showToast(mainActivity,resources.getString(R.string.this_coupon_is_either_invalid_or_no_longer_available),ToastableType.Warning)

                                    else-> showToast(mainActivity,it.errors.global?:resources.getString(R.string.someError))
                                }

                            }
                            // Every non-success reply, including the logout cases, is logged as a
                            // denied coupon with an amount of 0.0 and an empty last argument.
                            Log_CouponDenied(mainActivity, code, 0.0, "")
                            IntercomLogCouponDenied(mainActivity, code, 0.0, "")
                        }
                        cDisposable?.dispose()


                    }, {
                        cDisposable?.dispose()
                        dismissLoading()
                        showToast(mainActivity, resources.getString(R.string.noInternet))
                    })
                // Kept in addDisposables so that onDestroy can dispose it if the reply has not yet
                // arrived.
                addDisposables.add(cDisposable)

            }
        }

        if (slider == true){
            addCoupon()
        }
    }
    // Sends the argument code instead of the text typed in the input. On success it shows the
    // confirm dialog and reloads the list from page 1. It does not switch tabs. Errors are handled
    // the same way as in the button listener.
    private fun addCoupon(){


        var cDisposable: Disposable? = null
        cDisposable = ApiService.create().getNewCoupons(
            code.toString()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe({ it ->
                dismissLoading()
                if (it.message.equals("success", true))
                {
                    // The callback is empty, so the list is reset and reloaded at once rather than
                    // after the user confirms.
                    confirmCouponDialog{


                    }

                    currentPage = 1
                        data.clear()
                        OffersFragment.code_new?.text?.clear()
                    getData()

                }
                else {


                    if (it.errors.global == "user_not_defined" || it.errors.global == "token_invalid"  || it.errors.global == "token_expired"  || it.errors.global == "token_not_provided"    || it.errors.global == "this_account_does_not_exist") {
                        logout(mainActivity)

                    }
                    else if (it.errors.global == "validation_error") {
                        activity?.let {
                            showToast(it,resources.getString(R.string.validation_error))
                        }

                    } else {
                        when {

                            it.errors.global?.equals("you_already_have_this_coupon", true) == true -> showToast(mainActivity,resources.getString(R.string.you_already_have_this_coupon),ToastableType.Warning)

                            it.errors.global?.equals("this_coupon_is_either_invalid_or_no_longer_available", true) == true -> showToast(mainActivity,resources.getString(R.string.this_coupon_is_either_invalid_or_no_longer_available),ToastableType.Warning)

                            else -> showToast(mainActivity,it.errors.global?:resources.getString(R.string.someError))
                        }

                    }
                    Log_CouponDenied(mainActivity, code.toString(), 0.0, "")
                    IntercomLogCouponDenied(mainActivity, code.toString(), 0.0, "")
                }
                cDisposable?.dispose()


            }, {
                cDisposable?.dispose()
                dismissLoading()
                showToast(mainActivity,resources.getString(R.string.noInternet))

            })
        addDisposables.add(cDisposable)
    }

    // The adapter is built over the same data list that getData fills; cart is passed on to it.
    private fun initRecycler(cart:Boolean?) {

        val adapter = CouponsAdapter(data, mainActivity,cart)
        val linearLayoutManager = LinearLayoutManager(mainActivity)
        root.recycler.layoutManager = linearLayoutManager
        // Removing the item animator means full notifyDataSetChanged refreshes draw without change
        // animations.
        root.recycler.itemAnimator = null
        root.recycler.adapter = adapter

        // Loads the next page when the list is scrolled to its end
        root.recycler.pagination(linearLayoutManager) {

            // Without this check the page would keep growing after the server reports that no more
            // pages exist.
            if (canLoadMore) {
                currentPage++
                showLoadingMor()
                getData()
           }


        }

    }

    // Reuses the dialog_logout layout with coupon texts and hides its back button, leaving a
    // single confirm action. The dialog cannot be cancelled by touch. Confirm and the back key
    // both close it through revealShow with false and the alert. Only confirm runs callBack.
    private fun confirmCouponDialog(callBack: () -> Unit) {
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(mainActivity, R.style.MyAlertDialogStyle)
        val inflater: LayoutInflater = this.layoutInflater
        val dialogView: View = inflater.inflate(R.layout.dialog_logout, null)
        builder.setView(dialogView)
        val alert = builder.create()
        alert?.setCancelable(false)
        alert?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alert?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))



        val confirm: Button = dialogView.findViewById(R.id.confirm)
        val title: TextView = dialogView.findViewById(R.id.title)
        val body: TextView = dialogView.findViewById(R.id.body)
        title.text = resources.getString(R.string.coupons)
        body.text = resources.getString(R.string.coupons_added_success)
        confirm.text = resources.getString(R.string.continueLogin)
        confirm.setOnClickListener {
            revealShow(mainActivity, root.swipeRefreshLayout, dialogView, false, alert)
            callBack()

        }
        val back: Button = dialogView.findViewById(R.id.back)
        back.visibility = View.GONE

        alert?.setOnShowListener {

            // Plays revealShow with true and no dialog once the dialog is on screen.
            revealShow(mainActivity, root.swipeRefreshLayout, dialogView, true, null)

        }
        alert?.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                revealShow(mainActivity, root.swipeRefreshLayout, dialogView, false, alert)

                // Consuming the back key stops the default dismiss, so revealShow alone closes the
                // dialog.
                true
            } else false
        }
        alert?.show()

    }

    override fun onDestroy() {
        super.onDestroy()
        // The list request and any coupon-add request still on its way are disposed here.
        disposable?.dispose()
        // After this, a Disposable added to the composite is disposed at once rather than kept.
        addDisposables.dispose()
    }

    fun showLoading() {
        root.loading_section.visibility = View.VISIBLE
    }
    fun dismissLoading() {
        // INVISIBLE keeps the overlay's layout space, whereas the load-more indicator below uses
        // GONE and gives its space back.
        root.loading_section.visibility = View.INVISIBLE
    }
    private fun showLoadingMor() {
        root.loading_image9.visibility = View.VISIBLE
    }

    private fun dismissLoadingMor() {

        root.loading_image9.visibility = View.GONE

    }


}

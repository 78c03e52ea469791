/*
 * Shows one order's details, loaded from the backend by the order id kept in the fragment
 * arguments. newInstance stores the id; onViewCreated reads it back, tints the toolbar and calls
 * getData. On success, getData passes the first returned order to initView, which fills every
 * view, wires the click handlers and hands the dishes to initRecycler. Session errors log the user
 * out and other failures show a toast, and after either outcome the loading section is hidden. The
 * single request subscription is held in disposable and disposed on its first result or in
 * onDestroyView.
 */
package com.norsaria.jo3an.main.orders

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norsaria.jo3an.App
import com.norsaria.jo3an.R
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.orders.model.OrderListResult
import com.norsaria.jo3an.main.orders.previous.PreviousDetailsBasketAdapter
import com.norsaria.jo3an.main.restaurants.restaurant.RestaurantFragment
import com.norsaria.jo3an.utils.ToastableType
import com.norsaria.jo3an.utils.addFragment
import com.norsaria.jo3an.utils.logout
import com.norsaria.jo3an.utils.hideKeyboard
import com.norsaria.jo3an.utils.removeFragment
import com.norsaria.jo3an.utils.Log_OrderCompleted
import com.norsaria.jo3an.utils.IntercomLogOrderCompleted
import com.norsaria.jo3an.utils.loadImage
import com.norsaria.jo3an.utils.openBrowser
import com.norsaria.jo3an.utils.showToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_orders_details.view.*

class OrdersDetailsFragment : Fragment() {


    // Set in onViewCreated by casting the host activity, so hosting this fragment in any other
    // activity throws ClassCastException. Every method that touches it must run after that point.
    private lateinit var mainActivity: MainActivity


    // Null when the argument is missing; getData still sends it, and the string template turns it
    // into the text "null" in the URL.
    private var orderId: String? = null
    private var disposable: Disposable? = null
    private lateinit var root: View
    // An instance method, so callers first build a throwaway fragment. The "order_id" key must
    // match the key read in onViewCreated.
    fun newInstance(order_id: String): OrdersDetailsFragment {

        val myFragment = OrdersDetailsFragment()
        val args = Bundle()
        args.putString("order_id", order_id)
        myFragment.arguments = args
        return myFragment
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Kept in a field because every other method reaches its views through root rather than
        // through the view passed to onViewCreated.
        root = inflater.inflate(R.layout.fragment_orders_details, container, false)

        // The inflated view is not attached yet, so rootView is root itself.
        return root.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mainActivity must be assigned before market() and getData(), since both use it.
        mainActivity = activity as MainActivity
        market()
        orderId = arguments?.getString("order_id")
        getData(orderId)

    }

    private fun market(){
        if (App.market){
            root.toolbar.setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.market))
        }else{
            root.toolbar.setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.colorPrimary))
        }
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Empties the bundle after the superclass has written to it, so nothing saved there is
        // handed back on recreation.
        outState.clear()
    }

    private fun initView(data: OrderListResult.Data.Order) {
        root.back.setOnClickListener { removeFragment(mainActivity, this) }
        // Restaurant id "677" switches to an alternate layout: it swaps the message, shows
        // cv_fod_con and hides the remark section and ll_fod_container. The notes check further
        // down can only hide the remark section, never re-show it, so it stays hidden for this id
        // even when notes exist.
        if (data.restaurant?.id == "677") {
            root.tv_fod_msg.text = resources.getString(R.string.God_accepts)
            root.cv_fod_con.visibility = View.VISIBLE
            root.restaurant_remark_section.visibility = View.GONE
            root.ll_fod_container.visibility = View.GONE

        } else {
            root.tv_fod_msg.text = resources.getString(R.string.message_success)
            root.cv_fod_con.visibility = View.GONE
            root.restaurant_remark_section.visibility = View.VISIBLE
            root.ll_fod_container.visibility = View.VISIBLE
        }
        // Puts fixed plain text under the label "text" on the clipboard, then confirms with a
        // success toast.
        root.ll_fod_copy.setOnClickListener {
            val clipboard = mainActivity . getSystemService (Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("text", "AlBaraka Türk Katılım Bankası \n Example Association \n TR00 0000 0000 0000 0000 0000 01")
            clipboard . setPrimaryClip(clip)
            val text = resources.getString(R.string.The_information_has_been_copied)
            showToast(mainActivity, text, ToastableType.Success)
        }

        root.ll_fod_copy2.setOnClickListener {
            val clipboard = mainActivity . getSystemService (Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("text", "Ziraat Katılım Bankası \n Example Association \n TR00 0000 0000 0000 0000 0000 02")
            clipboard . setPrimaryClip(clip)
            val text = resources.getString(R.string.The_information_has_been_copied)
            showToast(mainActivity, text, ToastableType.Success)
        }
        root.tv_fod_page.setOnClickListener {
            openBrowser(mainActivity, "http://app.example/campaign/transparency")
        }
        root.button3.setOnClickListener { removeFragment(mainActivity, this) }

        root.order_number.text = data.code
        root.order_date.text = data.created_at
        root.delivery_date.text = data.due_date
        // An empty listener makes the container clickable, so it consumes taps instead of letting
        // them reach views underneath.
        root.container.setOnClickListener { }
        // For example, time_to_prepare 30 gives "30 " followed by the R.string.dk text.
        root.tv_fods_delivery_time.text = "${data.time_to_prepare} ${mainActivity.resources.getString(R.string.dk)}"
        // Any payment method other than CASH or BANKCARD leaves the field blank.
        root.payment_method.text = when(data.payment_method){
            "CASH" -> resources.getString(R.string.Cash)
            "BANKCARD" -> resources.getString(R.string.BankCard)
            else -> {""}
        }

        // Only DELIVERY shows the fee row. For example, delivery_fee 5 gives "5 " followed by the
        // currency string.
        when(data.order_type){
            "TAKEAWAY" ->  {
                root.order_type.text = resources.getString(R.string.TAKEAWAY)
                root.ll_fods_shipping_cost.visibility = View.GONE
            }
            "DELIVERY" ->  {
                root.order_type.text = resources.getString(R.string.DELIVERY)
                root.ll_fods_shipping_cost.visibility = View.VISIBLE
                root.tv_fods_delivery_fee.text = "${data.delivery_fee} ${mainActivity.resources.getString(R.string.currency)}"
            }
            else ->{
                root.ll_fods_shipping_cost.visibility = View.GONE
                root.order_type.text = ""
            }
        }
        // Both address parts are joined with two spaces. If either part is null, it prints as
        // "null".
        if (data.address == null) {
            root.address_section.visibility = View.GONE
        } else {
            root.address.text = "${data.address?.address}  ${data.address?.address_description}"
        }

        // The notes checks only hide their sections, so when notes are present the visibility
        // comes from the layout or the earlier id branch.
        if (data.restaurant_notes.isNullOrEmpty()){
            root.restaurant_remark_section.visibility = View.GONE
        }else{
            root.restaurant_remark.text = data.restaurant_notes
        }

        if (data.customer_notes.isNullOrEmpty()){
            root.user_remark_section.visibility = View.GONE
        }else{
            root.user_remark.text = data.customer_notes
        }

        root.cost.text = "${data.cost} ${mainActivity.resources.getString(R.string.currency)}"
        root.back.setOnClickListener { removeFragment(mainActivity, this) }
        val recycler: RecyclerView = root.detailsBasketRecycler
        // A null dish list becomes an empty list, so the adapter never receives null from here.
        initRecycler(recycler, data.dishes ?: ArrayList())
        val logo = root.restLogo
        loadImage(logo, data.restaurant?.logo, R.drawable.d9)
        root.restName.text = data.restaurant?.title
        // Category titles are joined with " - ", and a null title prints as "null". A null
        // category list sets the text to null.
        root.categories.text = data.restaurant?.categories?.map { it?.title }?.joinToString(" - ")
        // The logo and the restaurant row both open RestaurantFragment for this restaurant's id,
        // which may be null, and record it as MainActivity.currentFragment.
        root.restLogo.setOnClickListener {
            val fragment = RestaurantFragment().newInstance(data.restaurant?.id)
            addFragment(mainActivity, R.id.content_frame,
                fragment,
                "RestaurantFragment")
            MainActivity.currentFragment = fragment
        }
        root.restaurant.setOnClickListener {
            val fragment = RestaurantFragment().newInstance(data.restaurant?.id)
            addFragment(mainActivity, R.id.content_frame,
                fragment,
                "RestaurantFragment")
            MainActivity.currentFragment = fragment
        }


    }

    // The recycler parameter supplies only the context. The manager, animator and adapter are set
    // on root.detailsBasketRecycler, which is the same view initView passes in. A null
    // itemAnimator turns off item change animations.
    fun initRecycler(recycler: RecyclerView, detailsData: List<OrderListResult.Data.Order.Dishe?>?) {
        val orderDetailsAdapter = PreviousDetailsBasketAdapter(detailsData, mainActivity)
        val recyclerLayoutManager = LinearLayoutManager(recycler.context)
        root.detailsBasketRecycler.layoutManager = recyclerLayoutManager
        root.detailsBasketRecycler.itemAnimator = null
        root.detailsBasketRecycler.adapter = orderDetailsAdapter
    }

    private fun getData(order_id: String?) {
        hideKeyboard(mainActivity)
        // The query is built by string concatenation with no encoding of order_id.
        disposable = ApiService.Factory.create().orders(BaseApi.url + "v2/orders?order_id=$order_id")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe({
                // Disposing on the first emission means only one response is ever handled.
                disposable?.dispose()
                // The branches are tested in order: success first, then five session errors that
                // all log out, then validation_error, and finally a generic error toast for
                // anything else.
                when {
                    it.message == "success" -> {
                      // Only the first order in the response is shown. A null or empty list or a
                      // null first item leaves the views unfilled and skips both completion logs.
                      val order = it.data?.orders?.firstOrNull()
                      if (order != null)  {
                          initView(order)
                          Log_OrderCompleted(mainActivity, order)
                          IntercomLogOrderCompleted(mainActivity, order)
                      }
                    }
                    it.errors?.global == "user_not_defined" -> logout(mainActivity)
                    it.errors?.global == "token_invalid" -> logout(mainActivity)
                    it.errors?.global == "token_expired" -> logout(mainActivity)
                    it.errors?.global == "token_not_provided" -> logout(mainActivity)
                    it.errors?.global == "this_account_does_not_exist" -> logout(mainActivity)
                    it.errors?.global == "validation_error" -> showToast(mainActivity,resources.getString(R.string.validation_error))
                    else -> showToast(mainActivity,resources.getString(R.string.someError))
                }
                // Runs after every branch, including logout, so the loading overlay never stays up
                // once a response arrives.
                dismissLoading()
            }, {
                // Any stream error, such as a network or parsing failure, ends here and shows the
                // no-internet toast.
                disposable?.dispose()
                dismissLoading()
                showToast(mainActivity,resources.getString(R.string.noInternet))
            })

    }

    private fun dismissLoading() {
        // INVISIBLE hides the section but keeps the space it takes in the layout.
        root.loading_section.visibility = View.INVISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops a late response from touching root after the view is gone. Disposing an already
        // disposed subscription has no effect.
        disposable?.dispose()
    }




}

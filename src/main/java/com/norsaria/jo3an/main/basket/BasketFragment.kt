/*
 * Shows the signed-in user's basket for one restaurant or market and lets the user change it. Each
 * onResume calls cart(), which fetches the cart, refills the dish and suggestion lists in place,
 * and passes the reply to initViews to bind every view and click listener. Actions such as picking
 * delivery or takeaway, toggling the special flag, changing a quantity, deleting a dish or adding
 * a suggested side each send a request and then reload through cart(). Two loading indicators are
 * used: the activity-wide one (mainActivity.showLoading and dissmisLoading) and this fragment's
 * own loading_section, which showLoading and dismissLoading toggle.
 */
package com.norsaria.jo3an.main.basket

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.norsaria.jo3an.App
import com.norsaria.jo3an.R
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.addresses.MyAddressesFragment
import com.norsaria.jo3an.main.basket.adapter.BasketAdapter
import com.norsaria.jo3an.main.basket.adapter.SuggestionAdapter
import com.norsaria.jo3an.main.basket.model.BasketOrderModel
import com.norsaria.jo3an.main.coupons.OffersFragment
import com.norsaria.jo3an.main.markets.market.MarketFragment
import com.norsaria.jo3an.main.orders.model.OrderCartResult
import com.norsaria.jo3an.main.restaurants.restaurant.RestaurantFragment
import com.norsaria.jo3an.utils.ToastableType
import com.norsaria.jo3an.utils.addFragment
import com.norsaria.jo3an.utils.colorStateList
import com.norsaria.jo3an.utils.dissmisLoading
import com.norsaria.jo3an.utils.loadLocalImage2
import com.norsaria.jo3an.utils.loadResourceImage
import com.norsaria.jo3an.utils.loadResourceImage2
import com.norsaria.jo3an.utils.log_CartViewed
import com.norsaria.jo3an.utils.IntercomLogCartViewed
import com.norsaria.jo3an.utils.logout
import com.norsaria.jo3an.utils.refresh
import com.norsaria.jo3an.utils.refreshDishes
import com.norsaria.jo3an.utils.removeFragment
import com.norsaria.jo3an.utils.revealShow
import com.norsaria.jo3an.utils.showLoading
import com.norsaria.jo3an.utils.showToast
import com.norsaria.jo3an.utils.user
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlin.jvm.internal.Ref
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_basket.view.*

class BasketFragment : Fragment() {

    // Set in onCreateView. Every later method reaches its views through it, so none of them may
    // run before the view is inflated.
    private lateinit var root: View
    // Assigned in onViewCreated by casting the host activity, so this fragment only works inside
    // MainActivity. market() and both recyclers read it right after that assignment.
    lateinit var mainActivity: MainActivity
    // Built once in initRecycler around dataOrder. cart() then updates the same list in place and
    // calls notifyDataSetChanged, so the adapter keeps a valid reference.
    private var mAdapter: BasketAdapter? = null
    // Built again by initSuggestionsRecycler every time initViews runs, always around the same
    // suggestionsdata list.
    private var suggestionAdapter: SuggestionAdapter? = null
    // Shared with BasketAdapter. It must be cleared and refilled, never reassigned, or the adapter
    // would keep showing the old list.
    private var dataOrder: MutableList<BasketOrderModel.Data.Cart.Dishe?> = ArrayList()
    // Shared with SuggestionAdapter in the same way: cart() refills it before initViews rebuilds
    // that adapter.
    private var suggestionsdata: MutableList<BasketOrderModel.Data.suggested_side> = ArrayList()
    // deliveryType and branchId are refreshed from each cart response and read later by addCart.
    private var deliveryType: String? = ""
    // Both start as empty strings, so addCart sends "" for branch and delivery type until the
    // first successful cart reply fills them.
    private var branchId: String? = ""
    var basketConfirmationFragment: BasketConfirmationFragment? = null
    // Assigned only when the add-coupon button is tapped while the cart has no coupon.
    private var offersFragment: OffersFragment? = null
    private var slideOutPending: Boolean = true


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.fragment_basket, container, false)
        // A freshly inflated view with attachToRoot false has no parent, so rootView here is the
        // inflated layout itself.
        return root.rootView
    }

    // onViewCreated runs before onResume. This means the basket recycler and its adapter exist
    // before the first cart() reply tries to notify them.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity = activity as MainActivity
        market()
        // Back goes through the activity's own back handling rather than popping this fragment
        // directly.
        root.back.setOnClickListener {
            mainActivity.onBackPressed()
        }
        // Retry calls onResume directly, which shows the fragment loader and runs cart() again.
        // The no-internet panel is hidden at once, and the error callback shows it again if the
        // retry also fails.
        root.reload_button.setOnClickListener {
            onResume()
            root.no_internet_linearlayout.visibility = View.GONE
        }
        initRecycler()
    }

    // Chooses the toolbar colour and the takeaway and delivery texts from the App.market flag.
    // initViews later overwrites tv_fb_deliveryMsg once a cart reply arrives.
    private fun market() = if (App.market) {
        root.toolbar.setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.market))
        root.tv_fb_restDelArea.text = resources.getString(R.string.TAKEAWAY3)
        root.tv_fb_deliveryMsg.text = resources.getString(R.string.deliveryMsg2)
    } else {
        root.toolbar.setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.colorPrimary))
        root.tv_fb_restDelArea.text = resources.getString(R.string.TAKEAWAY2)
        root.tv_fb_deliveryMsg.text = resources.getString(R.string.deliveryMsg)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The bundle is cleared after super has written to it, so nothing saved by the superclass
        // is carried into a restored instance.
        outState.clear()
    }

    override fun onResume() {
        super.onResume()
        // This loader is hidden by dismissLoading at the end of the cart reply or its error. The
        // first of those calls also starts the dish-list slide-out.
        showLoading()
        cart()
    }

    // Binds one cart reply to the views and sets all listeners. The whole body sits in one try
    // block: any exception, such as a null from the !! on data further down or a non-numeric
    // min_order, is logged with its message, and every step after it is skipped, including the
    // suggestion list and the loader dismissal.
    private fun initViews(data: BasketOrderModel.Data? = null) {
        // The user is read once at the start, so every address field below comes from the same
        // snapshot.
        val currentUser = user
        try {
            root.checked2.colorStateList(mainActivity)
            root.checked3.colorStateList(mainActivity)
            // For a CheckBox the listener runs after the tick has already toggled. In the refused
            // case, that is why the tick has to be cleared again by hand.
            root.checked2.setOnClickListener {
                // Index 1 of types (DELIVERY) decides whether DELIVERY may be chosen. If it may not, the box
                // is unticked again.
                if (data?.restaurant?.types?.get(1)?.selectable!!) {
                    mainActivity.showLoading()
                    cart("DELIVERY")
                } else {
                    mainActivity.showToast(
                        resources.getString(
                            if (App.market)
                                R.string.market_not_deliver_in_your_area
                            else
                                R.string.restaurant_not_deliver_in_your_area
                        )
                    )
                    root.checked2.isChecked = false
                }
            }
            // The free-delivery banner is hidden only when the limit is exactly "0" or an empty
            // string. A limit of "150", for example, shows "150 TL".
            if (data?.restaurant?.free_delivery_limit != "0" && data?.restaurant?.free_delivery_limit != "") {
                root.ll_fb_free_delivery_over.visibility = View.VISIBLE
                root.tv_fb_delivery_limit2.text = "${data?.restaurant?.free_delivery_limit} TL"
            } else {
                root.ll_fb_free_delivery_over.visibility = View.GONE
            }
            // Opens the address list with the "CART" argument and records it as the activity's
            // current fragment once it has been added.
            root.neighborhood.setOnClickListener {
                MainActivity.currentFragment = MyAddressesFragment().newInstance("CART")
                    .apply {
                        mainActivity.addFragment(R.id.content_frame, this, "MyAddressesFragment")
                    }
            }
            // Shown as "municipality (neighborhood)", for example "A (B)" for municipality A and
            // neighborhood B.
            root.neighborhood_text.text = "${currentUser?.address?.municipality} (${currentUser?.address?.neighborhood})"
            root.type_address_text.text = currentUser?.address?.title
            // An address type outside these four strings leaves the icon unchanged.
            when (currentUser?.address?.type) {
                "HOME" -> {
                    root.imageAddresses.loadResourceImage(R.drawable.home)
                }
                "WORK" -> {
                    root.imageAddresses.loadResourceImage( R.drawable.work)
                }
                "OTHER" -> {
                    root.imageAddresses.loadResourceImage( R.drawable.other)
                }
                "UNIVERSITY" -> {
                    root.imageAddresses.loadResourceImage(R.drawable.university)
                }
            }
            // Tapping the card behaves like tapping the delivery box, except that it has no tick
            // to undo when delivery is refused.
            root.appDelAreaCard.setOnClickListener {
                if (data?.restaurant?.types?.get(1)?.selectable!!) {
                    mainActivity.showLoading()
                    cart("DELIVERY")
                } else {
                    mainActivity.showToast(
                        resources.getString(
                            if (App.market)
                                R.string.market_not_deliver_in_your_area
                            else
                                R.string.restaurant_not_deliver_in_your_area
                        )
                    )
                }
            }
            // An explicit false switches the views to takeaway and warns the user, while a null
            // value does nothing. The delivery_type check further down sets the ticks and
            // backgrounds again, so the final state follows the cart's delivery_type.
            if (data?.restaurant?.delivers_to_location == false) {
                mainActivity.showToast(
                    mainActivity.resources.getString(
                        if (App.market)
                            R.string.market_not_deliver_in_your_area
                        else
                            R.string.restaurant_not_deliver_in_your_area
                    ), ToastableType.Warning
                )
                root.checked2.isChecked = false
                root.checked3.isChecked = true
                root.appDelArea.setBackgroundResource(R.drawable.rounded_addresses)
                root.restDelArea.setBackgroundResource(R.drawable.rounded_addresses_gold)
            }
            // Takeaway is never checked against the restaurant's types. It is always requested and
            // the server's reply decides the result.
            root.checked3.setOnClickListener {
                mainActivity.showLoading()
                cart("TAKEAWAY")
            }
            root.restDelAreaCardView.setOnClickListener {
                mainActivity.showLoading()
                cart("TAKEAWAY")
            }
            // The tick has already toggled when this runs, so its new state maps directly to
            // special_flag "1" or "0". The other two query values are sent empty.
            root.checked32.setOnClickListener {
                mainActivity.showLoading()
                if (root.checked32.isChecked) {
                    cart("", "", "1")
                } else {
                    cart("", "", "0")
                }
            }
            // The row is not the checkbox itself, so it flips the tick by hand before sending the
            // same "1" or "0" request.
            root.restDelArea2.setOnClickListener {
                mainActivity.showLoading()
                root.checked32.isChecked = !root.checked32.isChecked
                if (root.checked32.isChecked) {
                    cart("", "", "1")
                } else {
                    cart("", "", "0")
                }
            }
            // The listener gets this fragment; deleteCart("all") is the path that removes it after
            // the basket is emptied.
            root.clear_basket.setOnClickListener(ClearBasketClickListener(this))
            // Equal values mean no discount applies, and only the single total is shown. For
            // example, subtotal 50 with total 40 shows both 40 and the struck subtotal of 50
            // instead.
            if (data?.subtotal == data?.total) {
                root.discount.visibility = View.GONE
                root.unDiscount.visibility = View.VISIBLE
                root.totalUnDiscount.text = "${data?.total} ${resources.getString(R.string.currency)}"
            } else {
                root.discount.visibility = View.VISIBLE
                root.unDiscount.visibility = View.GONE
                root.totalPrice.text = "${data?.total} ${resources.getString(R.string.currency)}"
                root.subtotal.text = "${data?.subtotal} ${resources.getString(R.string.currency)}"
            }

            // These two fields hold the last reply's branch and delivery type. addCart sends them
            // with every suggested side it adds.
            branchId = data?.restaurant?.restaurant_id
            deliveryType = data?.cart?.delivery_type
            // Any delivery_type other than "TAKEAWAY", null included, is shown as delivery.
            if (data?.cart?.delivery_type == "TAKEAWAY") {
                root.checked2.isChecked = false
                root.checked3.isChecked = true
                root.appDelArea.setBackgroundResource(R.drawable.rounded_addresses)
                root.restDelArea.setBackgroundResource(
                    R.drawable.rounded_addresses_gold
                )
            } else {
                root.checked3.isChecked = false
                root.checked2.isChecked = true
                root.appDelArea.setBackgroundResource(R.drawable.rounded_addresses_gold)
                root.restDelArea.setBackgroundResource(R.drawable.rounded_addresses)
            }
            // Index 1 of types is read as the delivery entry here, as in the click checks above. A
            // fee of "0" shows the free label, and a fee of 5 shows "(5 " followed by the currency
            // string and ")".
            if (data?.restaurant?.types?.get(1)?.fee == "0") {
                root.textFee.text = resources.getString(R.string.free)
            } else {
                root.textFee.text = "(${data?.restaurant?.types?.get(1)?.fee} ${resources.getString(R.string.currency)})"
            }
            root.textRestaurantTitle.text = data?.restaurant?.title
            root.textMinimunOrder.text = "${data?.restaurant?.min_order} ${resources.getString(R.string.currency)}"
            root.textDeliveryTime.text = data?.restaurant?.delivery_time
            root.imageRestaurant.loadLocalImage2(data?.restaurant?.logo)

            // Tapping the restaurant header opens the market or restaurant screen for the same
            // restaurant_id, depending on App.market.
            root.container.setOnClickListener {
                if (App.market) {
                    MainActivity.currentFragment = MarketFragment().newInstance(data?.restaurant?.restaurant_id, "").apply {
                        mainActivity.addFragment(R.id.content_frame, this, "MarketFragment")
                    }
                } else {
                    MainActivity.currentFragment = RestaurantFragment().newInstance(data?.restaurant?.restaurant_id).apply {
                        mainActivity.addFragment(R.id.content_frame, this, "RestaurantFragment")
                    }
                }
            }


            // Without a coupon, the button opens the offers list with the arguments (true, false,
            // ""). With a coupon, the button gets a listener built from this fragment, and the
            // text reports the discount and the coupon's title.
            if (data?.coupon == null) {
                root.exclamation.setOnClickListener {
                    offersFragment = OffersFragment().newInstance(true, false, "")
                    offersFragment!!.apply {
                        mainActivity.addFragment(R.id.content_frame, this, "offersFragment")
                        MainActivity.currentFragment = this
                    }
                }
                root.textTitleDescription.text = resources.getString(R.string.Choose_the_right_coupon)
                root.textView41.text = resources.getString(R.string.Add_coupon)
                root.imageCoupon.loadResourceImage2(R.drawable.coupon3)
            } else {
                root.exclamation.setOnClickListener(CouponDeleteClickListener(this))
                // Inside this branch data is already known to be non-null, because data?.coupon
                // was not null, so data is used without safe calls here.
                root.textTitleDescription.text =
                    resources.getString(R.string.I_got_a_discount) + " " + data.discount + "TL " + resources.getString(R.string.From_Coupon) + " " + data.coupon.title
                root.textView41.text = resources.getString(R.string.Delete_the_coupon)
                root.imageCoupon.loadResourceImage2(R.drawable.check_3)
            }
            // Both strings are parsed as Double and a missing value counts as 0.0. With min_order
            // "30" and subtotal "25.5", 30.0 <= 25.5 is false, so the button turns red. A subtotal
            // of "30" makes it green.
            if (data?.restaurant?.min_order?.toDouble() ?: 0.0 <= data?.subtotal?.toDouble() ?: 0.0) {
                root.confirm_order.setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.newGreenColor))
            } else {
                root.confirm_order.setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.redColor))
            }

            // The checkout listener receives the bound reply. If data is null, the !! throws here
            // and the catch skips everything below.
            root.confirm_order.setOnClickListener(CheckoutClickListener(this, data!!))

            root.tv_fb_restDelArea2.text = data?.special_flag_text
            // The special-flag row's gold background and tick mirror the cart's special_flag: 1
            // means on, and any other value means off.
            if (data?.cart?.special_flag == 1) {
                root.restDelArea2.setBackgroundResource(R.drawable.rounded_addresses_gold)
                root.checked32.isChecked = true
            } else {
                root.restDelArea2.setBackgroundResource(R.drawable.rounded_addresses)
                root.checked32.isChecked = false
            }
            // For restaurant_id "677" the delivery choice, coupon button, special-flag row and
            // address details are hidden and fixed texts are shown. delivery_type is written on
            // the reply object only: the deliveryType field was copied from it earlier in this
            // method, so that field keeps the server's value.
            if (data?.restaurant?.restaurant_id == "677") {
                root.ll_fb_container_appDelArea.visibility = View.GONE
                root.exclamation.visibility = View.GONE
                root.restDelArea2.visibility = View.GONE
                data.cart?.delivery_type = "DELIVERY"
                root.type_address_text.text = resources.getText(R.string.Wejdan_Charity_Association_will_deliverMsg)
                root.tv_fb_deliveryMsg.text = resources.getText(R.string.Joaan_app_does_not_msg)
                root.imageAddresses.visibility = View.GONE
                root.neighborhood_text.visibility = View.GONE
                root.imageView26.visibility = View.GONE
            } else {
                root.ll_fb_container_appDelArea.visibility = View.VISIBLE
                root.exclamation.visibility = View.VISIBLE
                root.restDelArea2.visibility = View.VISIBLE
                root.imageAddresses.visibility = View.VISIBLE
                root.neighborhood_text.visibility = View.VISIBLE
                root.imageView26.visibility = View.VISIBLE
                root.type_address_text.text = currentUser?.address?.title
                root.tv_fb_deliveryMsg.text = resources.getText(R.string.deliveryMsg)
                // An empty special_flag_text hides the row, while a null one leaves it visible.
                if (data?.special_flag_text == "") {
                    root.restDelArea2.visibility = View.GONE
                } else {
                    root.restDelArea2.visibility = View.VISIBLE
                }
            }
            // Suggestions are rebuilt only after the rest of the binding has succeeded. The
            // activity loader is then dismissed, in addition to the dismissal cart() already made.
            initSuggestionsRecycler()
            dissmisLoading(mainActivity)
        } catch (e: Throwable) {
            Log.e("Error:", e.message.toString())
        }
    }

    // This only starts the slide_out_right animation on the dish list. It sets
    // no delay and changes no visibility.
    private fun slideOutDishList() {
        val slideOutRightAnimation = AnimationUtils.loadAnimation(mainActivity, R.anim.slide_out_right)
        root.recycler.startAnimation(slideOutRightAnimation)

    }

    // Builds a custom confirmation dialog that is not cancelable. Every way of closing it calls
    // mainActivity.revealShow with the confirm_order button, false and the dialog. Only the
    // confirm button also runs callBack, after that call.
    fun confirmOrderDialog(body: String, title: String, callBack: () -> Unit) {
        val builder = AlertDialog.Builder(mainActivity, R.style.MyAlertDialogStyle)
        val dialogView = layoutInflater.inflate(R.layout.dialog_delete_confirmation, null)
        builder.setView(dialogView)

        val alertDialog = builder.create()

        alertDialog.setCancelable(false)
        // The title bar is removed and the window background made transparent, so only the
        // inflated layout is visible.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialogView.findViewById<TextView>(R.id.title).text = title
        dialogView.findViewById<TextView>(R.id.body).text = body
        dialogView.findViewById<Button>(R.id.confirm).setOnClickListener {
            mainActivity.revealShow(root.confirm_order, dialogView, false, alertDialog)
            callBack()
        }
        dialogView.findViewById<Button>(R.id.back).setOnClickListener { mainActivity.revealShow(root.confirm_order, dialogView, false, alertDialog) }

        // On show, revealShow gets true and no dialog, which is the only call with that form.
        alertDialog.setOnShowListener { mainActivity.revealShow(root.confirm_order, dialogView, true, null) }
        // The back key is consumed (true is returned) and routed through the same closing call as
        // the back button. Any other key is left to the default handling.
        alertDialog.setOnKeyListener { _, i, _ ->
            if (i == KeyEvent.KEYCODE_BACK) {
                mainActivity.revealShow(root.confirm_order, dialogView, false, alertDialog)
                true
            } else false
        }

        alertDialog.show()
    }

    // Loads the cart and optionally changes it in the same request. Callers pass "DELIVERY" or
    // "TAKEAWAY" as the first argument, or "1"/"0" as the third for the special flag; empty values
    // are still sent as empty query parameters. discount_method_id is always sent empty.
    fun cart(
        delivery_type: String = "",
        discount_method_type: String = "",
        special_flag: String = ""
    ) {
        // The lambdas capture this var. It is set once subscribe returns and then disposed when
        // the reply or the error arrives.
        var disposable: Disposable? = null
        try {
            disposable = ApiService.create().cart(
                "${BaseApi.url}v2/cart/?delivery_type=$delivery_type&discount_method_type=$discount_method_type&discount_method_id=&special_flag=$special_flag"
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe({ it ->
                    disposable?.dispose()
                    // Only the message "success" counts as success. Any other reply is matched on
                    // errors.global and falls back to a generic error toast.
                    if (it.message == "success") {
                        dissmisLoading(mainActivity)
                        mainActivity.getNav()
                        // The lists are cleared and refilled in place, never replaced, because
                        // both adapters hold these exact list objects.
                        dataOrder.clear()
                        suggestionsdata.clear()
                        dataOrder.addAll(it.data?.cart?.dishes ?: arrayListOf())
                        suggestionsdata.addAll(it.data?.suggested_side_dishes ?: arrayListOf())

                        // A cart with dishes undoes the empty state a cart_is_empty reply set.
                        if (dataOrder.size != 0) {
                            root.empty.visibility = View.GONE
                            root.main_layout.visibility = View.VISIBLE
                            root.clear_basket.visibility = View.VISIBLE
                            root.coupons.visibility = View.VISIBLE
                        }

                        // initViews runs after the lists are filled, so initSuggestionsRecycler
                        // sees the new suggestions when it decides whether to show that section.
                        initViews(it.data)

                        // The loop runs both logging calls once for each dish, and each call gets
                        // the whole dish list and the restaurant title.
                        dataOrder.forEach { _ ->
                            log_CartViewed(mainActivity, dataOrder, it.data?.restaurant?.title)
                            IntercomLogCartViewed(mainActivity, dataOrder, it.data?.restaurant?.title)
                        }
                        mAdapter?.notifyDataSetChanged()
                        suggestionAdapter?.notifyDataSetChanged()
                    } else {
                        dissmisLoading(mainActivity)
                        // An empty cart swaps the main layout for the empty view. The branch that
                        // handles a cart with dishes reverses this on a later successful reply.
                        if (it.errors?.global == "cart_is_empty") {
                            root.empty.visibility = View.VISIBLE
                            root.main_layout.visibility = View.GONE
                            root.clear_basket.visibility = View.GONE
                            root.coupons.visibility = View.GONE
                            mainActivity.getNav()
                        } else if (it.errors?.global == "the_selected_restaurant_does_not_deliver_to_your_location") {
                            dissmisLoading(mainActivity)
                            mainActivity.showToast(
                                mainActivity.resources.getString(
                                    if (App.market) R.string.market_not_deliver_in_your_area
                                    else R.string.restaurant_not_deliver_in_your_area
                                ), ToastableType.Warning
                            )
                            root.checked2.isChecked = false
                            root.checked3.isChecked = true
                            root.appDelArea.setBackgroundResource(R.drawable.rounded_addresses)
                            root.restDelArea.setBackgroundResource(R.drawable.rounded_addresses_gold)
                        } else if (it.errors?.global == "the_provided_coupon_is_not_valid"){
                            mainActivity.showToast(mainActivity.resources.getString(R.string.this_coupon_is_either_invalid), ToastableType.Warning)
                        } else if (it.errors?.global == "user_not_defined") {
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
                            mainActivity.showToast(resources.getString(R.string.validation_error))
                        } else {
                            mainActivity.showToast(resources.getString(R.string.someError))
                        }
                    }
                    // Runs for every reply that reaches this callback, successful or not: a reply
                    // from the server proves the connection, so the no-internet panel is hidden
                    // and the fragment loader is dismissed.
                    root.no_internet_linearlayout.visibility = View.GONE
                    dismissLoading()
                }) {
                    // A failed request clears both loaders and shows the no-internet panel, which
                    // reload_button uses to retry.
                    dismissLoading()
                    dissmisLoading(mainActivity)
                    disposable?.dispose()
                    mainActivity.showToast(resources.getString(R.string.noInternet))
                    root.no_internet_linearlayout.visibility = View.VISIBLE
                }
        } catch (e: Throwable) {
            // Only exceptions thrown while the request is being built land here. Failures of the
            // request itself go to the error lambda above.
            Log.e("Error:", e.stackTrace.toString())
        }
    }

    // The adapter calls this with delete_type "single" and a cart dish id. Deleting with "all"
    // closes this fragment instead of reloading the cart.
    fun deleteCart(
        delete_type: String = "",
        cart_dish_id: String = ""
    ) {
        mainActivity.showLoading()
        var disposable: Disposable? = null
        try {
            disposable = ApiService.create().deleteCart(delete_type, cart_dish_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe({ it ->
                    disposable?.dispose()
                    // After a successful delete, the two refresh helpers run for either delete
                    // type, after the removal or after the cart() reload has started.
                    if (it.message == "success") {
                        if (delete_type == "all") {
                            mainActivity.removeFragment(this)
                            mainActivity.getNav()
                        } else {
                            cart()
                        }
                        refresh(mainActivity)
                        refreshDishes(mainActivity)
                    } else if (it.errors!!.global == "the_selected_restaurant_does_not_deliver_to_your_location") {
                        // no message is shown for this error
                    } else if (it.errors!!.global == "user_not_defined") {
                        logout(mainActivity)
                    } else if (it.errors!!.global == "token_invalid") {
                        logout(mainActivity)
                    } else if (it.errors!!.global == "token_expired") {
                        logout(mainActivity)
                    } else if (it.errors!!.global == "token_not_provided") {
                        logout(mainActivity)
                    } else if (it.errors!!.global == "this_account_does_not_exist") {
                        logout(mainActivity)
                    } else if (it.errors!!.global == "validation_error") {
                        mainActivity.showToast(resources.getString(R.string.validation_error))
                    } else {
                        mainActivity.showToast(resources.getString(R.string.someError))
                    }
                    // The activity loader is dismissed in every branch except a thrown exception.
                    // The fragment's own loader is not touched here.
                    dissmisLoading(mainActivity)
                }) {
                    dissmisLoading(mainActivity)
                    disposable?.dispose()
                    mainActivity.showToast(resources.getString(R.string.noInternet))
                }
        } catch (e: Throwable) {
            Log.e("Error:", e.stackTrace.toString())
        }
    }

    // Called by the adapter with the new quantity and the cart dish id. Both are sent to the
    // server unchanged.
    private fun changeQuantity(
        quantity: String = "", cartDishId: String = ""
    ) {
        mainActivity.showLoading()
        var disposable: Disposable? = null
        try {
            disposable = ApiService.create().changeQuantity(quantity, cartDishId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe({ it ->
                    disposable?.dispose()
                    // On success the activity loader is left up, and the reload through cart()
                    // dismisses it when its reply arrives.
                    if (it.message == "success") {
                        cart()
                        refresh(mainActivity)
                        refreshDishes(mainActivity)
                    } else if (it.errors!!.global == "the_selected_restaurant_does_not_deliver_to_your_location") {
                        dissmisLoading(mainActivity)
                    } else if (it.errors!!.global == "user_not_defined") {
                        logout(mainActivity)
                    } else if (it.errors!!.global == "token_invalid") {
                        logout(mainActivity)
                    } else if (it.errors!!.global == "token_expired") {
                        logout(mainActivity)
                    } else if (it.errors!!.global == "exceeded_the_dish_maximum_order") {
                        mainActivity.showToast(mainActivity.resources.getString(R.string.Maximum_order_exceeded))
                        dissmisLoading(mainActivity)
                    } else if (it.errors!!.global == "token_not_provided") {
                        logout(mainActivity)
                    } else if (it.errors!!.global == "this_account_does_not_exist") {
                        logout(mainActivity)
                    } else if (it.errors!!.global == "validation_error") {
                        mainActivity.showToast(resources.getString(R.string.validation_error))
                        dissmisLoading(mainActivity)
                    } else {
                        mainActivity.showToast(resources.getString(R.string.someError))
                        dissmisLoading(mainActivity)
                    }
                }) {
                    dissmisLoading(mainActivity)
                    disposable?.dispose()
                    mainActivity.showToast(resources.getString(R.string.noInternet))
                }
        } catch (e: Throwable) {
            Log.e("Error:", e.stackTrace.toString())
        }
    }

    // The adapter's first callback deletes one dish and the second changes a quantity. Both end by
    // reloading the cart.
    private fun initRecycler() {

        mAdapter = BasketAdapter(dataOrder, mainActivity, { cartDishId ->
            deleteCart("single", cartDishId)
        }, { quantity, cartDishId ->
            changeQuantity(quantity, cartDishId)
        })
        val linearLayoutManager = LinearLayoutManager(mainActivity.applicationContext)

        root.recycler.layoutManager = linearLayoutManager
        root.recycler.adapter = mAdapter
    }

    // Hides the horizontal suggestion strip when the latest reply had no suggested sides. A new
    // adapter is attached on each call, and a tapped suggestion goes to addCart.
    private fun initSuggestionsRecycler() {
        if (suggestionsdata.size == 0) {
            root.suggestionsLinear.visibility = View.GONE
        } else {
            root.suggestionsLinear.visibility = View.VISIBLE
        }
        suggestionAdapter = SuggestionAdapter(
            suggestionsdata, mainActivity
        ) { sideDishId ->
            addCart(
                sideDishId
            )
        }
        root.suggestionsRecycler.layoutManager =
            LinearLayoutManager(
                activity?.applicationContext,
                LinearLayoutManager.HORIZONTAL,
                false
            )
        // With the item animator removed, updates to the strip redraw without item animations.
        root.suggestionsRecycler.itemAnimator = null
        root.suggestionsRecycler.adapter = suggestionAdapter
    }

    // Adds one unit of a suggested side with empty ingredient and option lists. It uses the
    // branchId and deliveryType kept from the last cart reply.
    private fun addCart(dishId: String?) {
        mainActivity.showLoading()
        val ingredient = arrayListOf<Int>()
        val options = arrayListOf<Int>()
        // A Ref holder is used so the result consumer and the error lambda share one mutable slot
        // for the subscription and either can dispose it.
        val disposable = Ref.ObjectRef<Disposable?>()
        disposable.element = ApiService.create().addToCart(
            OrderCartResult(
                dishId,
                ingredient,
                options,
                1,
                branchId,
                deliveryType
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe(AddCartResultConsumer(this, disposable)) {
                disposable.element?.dispose()
                dissmisLoading(mainActivity)
                mainActivity.showToast(resources.getString(R.string.noInternet))
            }
    }

    // Only the fragment's loading_section is shown here. The activity-wide loader is controlled
    // separately through mainActivity.
    fun showLoading() {
        root.loading_section.visibility = View.VISIBLE
    }

    // The slideOutPending flag makes the slide-out animation play only on the first dismissal for
    // this fragment instance.
    fun dismissLoading() {
        // The overlay is hidden on every call, even when the slide-out has already played.
        root.loading_section.visibility = View.GONE
        if (slideOutPending) {
            slideOutPending = false
            slideOutDishList()
        }
    }
}

/*
 * Shows the final confirmation screen for a basket order. Subtotal, total, an id and a bank-card
 * support flag arrive through the argument bundle and fill in the price, address and payment
 * views. Click and text listeners keep the payment choice and the typed note in fields, and
 * createOrder reads both when the confirm button is pressed. The request runs on an RxJava IO
 * thread and returns to the main thread; on success it clears the back stack to the base fragment,
 * refreshes any HomeFragment and opens the order details screen. onViewCreated must set
 * mainActivity and user before market and initView run.
 */
package com.norsaria.jo3an.main.basket

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.play.core.review.ReviewManagerFactory
import com.mcxiaoke.koi.ext.KoiTextWatcher
import com.norsaria.jo3an.App
import com.norsaria.jo3an.R
import com.norsaria.jo3an.account.activation.model.ActivationResult
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.home.HomeFragment
import com.norsaria.jo3an.main.orders.OrdersDetailsFragment
import com.norsaria.jo3an.utils.logPurchseEvent
import com.norsaria.jo3an.utils.loadResourceImage
import com.norsaria.jo3an.utils.IntercomLogPaymentInfoEntered
import com.norsaria.jo3an.utils.colorStateList
import com.norsaria.jo3an.utils.openBrowser
import com.norsaria.jo3an.utils.showToast
import com.norsaria.jo3an.utils.ToastableType
import com.norsaria.jo3an.utils.addFragment
import com.norsaria.jo3an.utils.dissmisLoading
import com.norsaria.jo3an.utils.getUser
import com.norsaria.jo3an.utils.logout
import com.norsaria.jo3an.utils.removeAllFragmentExceptTheBasicFragment
import com.norsaria.jo3an.utils.removeFragment
import com.norsaria.jo3an.utils.showLoading
import com.norsaria.jo3an.utils.Log_PaymentInfoEntered

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal
import java.util.Currency

/**
 * onViewCreated casts the host activity to MainActivity, so the fragment can only be shown inside
 * that activity.
 */
class BasketConfirmationFragment : Fragment() {

    private lateinit var root: View
    private lateinit var mainActivity: MainActivity
    /**
     * Holds the details fragment opened after a successful order, so it can be passed to
     * addFragment and stored as MainActivity.currentFragment.
     */
    private var ordersDetailsFragment: OrdersDetailsFragment? = null
    var basketFragment: BasketFragment? = null

    /**
     * Builds and returns a new fragment rather than configuring this one. The bundle keys written
     * here must match the ones read in onViewCreated, and a null bank-card flag is stored as
     * false.
     */
    fun newInstance(
        subtotal: String?,
        total: String?,
        is_a_supporting_bank_card: Boolean?,
        id: String
    ) =
        BasketConfirmationFragment().apply {
            val args = Bundle()
            args.putString("subtotal", subtotal)
            args.putString("total", total)
            args.putString("id", id)
            args.putBoolean("supporting", is_a_supporting_bank_card ?: false)
            arguments = args
        }

    private var subtotal: String? = null
    private var total: String? = null
    private var id: String? = null
    private var supporting: Boolean? = null
    private var user: ActivationResult.Data.User? = null
    /**
     * This stays "CASH" unless one of the bank-card controls is tapped. It is sent as-is by
     * createOrder.
     */
    private var paymentMethod = "CASH"
    /**
     * Updated on every edit of the notes field and sent with the order by createOrder.
     */
    private var note = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_basket_confirmation, container, false)
        // Returns the inflated layout, which is also kept in root so every later findViewById goes
        // through it.
        return root.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bundle.getString with a default returns "" when the key is missing or was stored as
        // null, so a null subtotal passed to newInstance arrives here as "".
        subtotal = arguments?.getString("subtotal", "")
        total = arguments?.getString("total", "")
        id = arguments?.getString("id", "")
        supporting = arguments?.getBoolean("supporting", false)
        // Must run before market and initView, which need mainActivity for colors and listeners
        // and user for the address text.
        mainActivity = activity as MainActivity
        user = getUser()
        market()
        initView()
    }

    private fun initView() {


       // Applies the app's tint to both payment radio buttons.
       root.findViewById<AppCompatRadioButton>(R.id.checked2).colorStateList(mainActivity)

       root.findViewById<AppCompatRadioButton>(R.id.checked3).colorStateList(mainActivity)

        // The radio button and its surrounding row (appDelArea, below) both select cash. Each tap
        // sets the two buttons by hand, updates paymentMethod and logs a payment-info event to two
        // loggers with currency "TRY". The logged amount is the total as a double, or 0.0 when
        // total is null.
        root.findViewById<AppCompatRadioButton>(R.id.checked2).setOnClickListener {
            root.findViewById<AppCompatRadioButton>(R.id.checked2).isChecked = true
            root.findViewById<AppCompatRadioButton>(R.id.checked3).isChecked = false
            paymentMethod = "CASH"

            Log_PaymentInfoEntered(
                mainActivity,
                "",
                "TRY",
                paymentMethod,
                total?.toDouble() ?: 0.0
            )
            IntercomLogPaymentInfoEntered(
                mainActivity,
                "",
                "TRY",
                paymentMethod,
                total?.toDouble() ?: 0.0
            )
        }

        root.findViewById<LinearLayout>(R.id.appDelArea).setOnClickListener {
            root.findViewById<AppCompatRadioButton>(R.id.checked2).isChecked = true
            root.findViewById<AppCompatRadioButton>(R.id.checked3).isChecked = false
            paymentMethod = "CASH"

            Log_PaymentInfoEntered(
                mainActivity,
                "",
                "TRY",
                paymentMethod,
                total?.toDouble() ?: 0.0
            )
            IntercomLogPaymentInfoEntered(
                mainActivity,
                "",
                "TRY",
                paymentMethod,
                total?.toDouble() ?: 0.0
            )
        }

        // This is the bank-card counterpart of the cash listeners, and the restDelArea row below
        // does the same. These two listeners are the only paths that set paymentMethod to
        // "BANKCARD".
        root.findViewById<AppCompatRadioButton>(R.id.checked3).setOnClickListener {
            root.findViewById<AppCompatRadioButton>(R.id.checked2).isChecked = false
            root.findViewById<AppCompatRadioButton>(R.id.checked3).isChecked = true
            paymentMethod = "BANKCARD"
            Log_PaymentInfoEntered(
                mainActivity,
                "",
                "TRY",
                paymentMethod,
                total?.toDouble() ?: 0.0
            )
            IntercomLogPaymentInfoEntered(
                mainActivity,
                "",
                "TRY",
                paymentMethod,
                total?.toDouble() ?: 0.0
            )
        }

        root.findViewById<LinearLayout>(R.id.restDelArea).setOnClickListener {
            root.findViewById<AppCompatRadioButton>(R.id.checked2).isChecked = false
            root.findViewById<AppCompatRadioButton>(R.id.checked3).isChecked = true
            paymentMethod = "BANKCARD"
            Log_PaymentInfoEntered(
                mainActivity,
                "",
                "TRY",
                paymentMethod,
                total?.toDouble() ?: 0.0
            )
            IntercomLogPaymentInfoEntered(
                mainActivity,
                "",
                "TRY",
                paymentMethod,
                total?.toDouble() ?: 0.0
            )
        }

        // Sends whatever paymentMethod holds at the moment of the tap.
        root.findViewById<Button>(R.id.confirm_order).setOnClickListener {
            createOrder(paymentMethod)
        }

        root.findViewById<ImageView>(R.id.back).setOnClickListener {
            removeFragment(mainActivity, this)
        }

        // String concatenation writes a missing address part as the text "null", so an address
        // with no neighborhood shows "Municipality (null)".
        root.findViewById<TextView>(R.id.neighborhood_text).text =
            user?.address?.municipality + " (" + user?.address?.neighborhood + ")"

        root.findViewById<TextView>(R.id.type_address_text).text = user?.address?.title

        // The two values are compared as text, not as numbers. "50.00" and "50" count as different
        // and show the discount layout with both prices; only identical strings show the
        // single-total layout.
        if (subtotal == total) {
            root.findViewById<ConstraintLayout>(R.id.discount).visibility = View.GONE
            root.findViewById<ConstraintLayout>(R.id.unDiscount).visibility = View.VISIBLE
            root.findViewById<TextView>(R.id.totalUnDiscount).text =
                total + " " + resources.getString(R.string.currency)
        } else {
            root.findViewById<ConstraintLayout>(R.id.discount).visibility = View.VISIBLE
            root.findViewById<ConstraintLayout>(R.id.unDiscount).visibility = View.GONE
            root.findViewById<TextView>(R.id.totalPrice).text =
                total + " " + resources.getString(R.string.currency)
            root.findViewById<TextView>(R.id.subtotal).text =
                subtotal + " " + resources.getString(R.string.currency)
        }

        // With id "677", the payment cards, the address icon and the neighborhood are hidden, the
        // cv_fbc_con card is shown, and the address title is replaced by a fixed string resource.
        // Any other id restores the normal layout.
        if (id == "677") {
            root.findViewById<CardView>(R.id.appDelAreaCard).visibility = View.GONE
            root.findViewById<CardView>(R.id.restDelAreaCardView).visibility = View.GONE
            root.findViewById<TextView>(R.id.tv_fbc_title).visibility = View.GONE
            root.findViewById<ImageView>(R.id.imageAddresses).visibility = View.GONE
            root.findViewById<CardView>(R.id.cv_fbc_con).visibility = View.VISIBLE
            root.findViewById<TextView>(R.id.type_address_text).text =
                resources.getText(R.string.Wejdan_Charity_Association_will_deliverMsg)
            root.findViewById<TextView>(R.id.neighborhood_text).visibility = View.GONE
        } else {
            root.findViewById<CardView>(R.id.appDelAreaCard).visibility = View.VISIBLE
            root.findViewById<CardView>(R.id.restDelAreaCardView).visibility = View.VISIBLE
            root.findViewById<TextView>(R.id.tv_fbc_title).visibility = View.VISIBLE
            root.findViewById<CardView>(R.id.cv_fbc_con).visibility = View.GONE
            root.findViewById<ImageView>(R.id.imageAddresses).visibility = View.VISIBLE
            root.findViewById<TextView>(R.id.neighborhood_text).visibility = View.VISIBLE
        }

        // This runs after the id branch and overrides its choice for the bank-card card. The card
        // stays visible only when supporting is true and id is not "677"; for example, supporting
        // false with id "12" ends hidden even though the branch above showed it.
        if (supporting == true && id != "677") {
            root.findViewById<CardView>(R.id.restDelAreaCardView).visibility = View.VISIBLE
        } else {
            root.findViewById<CardView>(R.id.restDelAreaCardView).visibility = View.GONE
        }

        // Picks the address icon by type. A null type or any value outside the four listed leaves
        // the image the layout defines.
        user?.address?.type?.let {
            when (it) {
                "HOME" -> root.findViewById<ImageView>(R.id.imageAddresses)
                    .loadResourceImage(R.drawable.home)

                "WORK" -> root.findViewById<ImageView>(R.id.imageAddresses)
                    .loadResourceImage(R.drawable.work)

                "OTHER" -> root.findViewById<ImageView>(R.id.imageAddresses)
                    .loadResourceImage(R.drawable.other)

                "UNIVERSITY" -> root.findViewById<ImageView>(R.id.imageAddresses)
                    .loadResourceImage(R.drawable.university)
            }
        }

        // Consumes clicks so they don't reach the views underneath
        root.findViewById<ConstraintLayout>(R.id.noClick).setOnClickListener {

        }

        // Keeps note in sync with the field on every change. A non-blank note is stored with the
        // user's spacing, so " hi " is sent as typed, while whitespace-only input clears it.
        root.findViewById<EditText>(R.id.notes).addTextChangedListener(object : KoiTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Blank input sends no note.
                if (s.trim().isNotEmpty()) {
                    note = s.toString()
                } else note = ""
            }
        })

        root.findViewById<TextView>(R.id.tv_fbc_page).setOnClickListener {
            mainActivity.openBrowser("https://charity.example")
        }

        // Copies fixed multi-line account text to the system clipboard and confirms with a success
        // toast. ll_fbc_copy2 below does the same with different text.
        root.findViewById<LinearLayout>(R.id.ll_fbc_copy).setOnClickListener {
            val clipboard =
                mainActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip: ClipData = ClipData.newPlainText(
                "text", "AlBaraka Türk Katılım Bankası \n" +
                        " Example Charity \n" +
                        " TR00 0000 0000 0000 0000 0000 01"
            )
            clipboard.setPrimaryClip(clip)

            mainActivity.showToast(
                resources.getString(R.string.The_information_has_been_copied),
                ToastableType.Success
            )
        }

        root.findViewById<LinearLayout>(R.id.ll_fbc_copy2).setOnClickListener {
            val clipboard =
                mainActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip: ClipData = ClipData.newPlainText(
                "text", "Ziraat Katılım Bankası \n" +
                        " Example Charity \n" +
                        " TR00 0000 0000 0000 0000 0000 02"
            )
            clipboard.setPrimaryClip(clip)

            mainActivity.showToast(
                resources.getString(R.string.The_information_has_been_copied),
                ToastableType.Success
            )
        }


    }

    /**
     * Colors the toolbar from the global App.market flag: R.color.market when it is set,
     * colorPrimary otherwise.
     */
    private fun market() {
        if (App.market) {
            root.findViewById<Toolbar>(R.id.toolbar)
                .setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.market))
        } else {
            root.findViewById<Toolbar>(R.id.toolbar)
                .setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.colorPrimary))
        }
    }

    /**
     * Requests an in-app review through the Play Core review API and launches it only if the
     * request succeeds. A failed request is ignored, and the user sees nothing.
     */
    private fun review() {
        val manager = ReviewManagerFactory.create(mainActivity)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // We got the ReviewInfo object
                val reviewInfo = task.result
                val flow = manager.launchReviewFlow(mainActivity, reviewInfo)
                flow.addOnCompleteListener { _ ->
                    // Nothing to do once the review flow finishes
                }
            }
        }
    }

    /**
     * Shows the loading indicator, then calls ordersCreate with the payment method, the current
     * note and the platform label "android". Both callbacks dismiss the loading indicator and
     * dispose the subscription.
     */
    private fun createOrder(payment_method: String) {
        showLoading(mainActivity)
        // Declared before assignment because the callbacks run after subscribe returns and read
        // this variable to dispose the subscription.
        var disposable: Disposable? = null
        disposable = ApiService.create().ordersCreate(payment_method, note, "android")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).distinctUntilChanged()
            .subscribe({
                // Only the message "success" counts as success. Every other response is matched
                // against errors.global in the chain below.
                if (it.message == "success") {
                    mainActivity.showToast(
                        resources.getString(R.string.addOrderSuccessfully),
                        ToastableType.Success
                    )
                    // Logs the purchase with the total text parsed as a BigDecimal in "TRY".
                    mainActivity.logPurchseEvent(BigDecimal(total!!), Currency.getInstance("TRY"))
                    // First clears the fragment stack down to the base fragment. Then it asks any
                    // HomeFragment still held by the currently displayed activity's fragment
                    // manager to reload its data.
                    removeAllFragmentExceptTheBasicFragment(this.mainActivity)

                    for (fragment in App.currentDisplayedActivity.supportFragmentManager.fragments) {
                        if (fragment is HomeFragment) {
                            fragment.getData()
                        }
                    }

                    mainActivity.getNav()
                    // Opens the details screen for the returned order id in content_frame under
                    // the tag "offersFragment", then records it as the current fragment.
                    ordersDetailsFragment =
                        OrdersDetailsFragment().newInstance(it.data?.order_id.toString())
                    mainActivity.addFragment(
                        com.norsaria.jo3aan.R.id.content_frame,
                        ordersDetailsFragment!!,
                        "offersFragment"
                    )
                    MainActivity.currentFragment = ordersDetailsFragment
                    // Prompts for an in-app review only when the response's rating flag is true.
                    if (it.data?.rating == true) {
                        review()
                    }
                } else if (it.errors.global == "the_selected_restaurant_does_not_deliver_to_your_location") {
                    // Each known error code maps to its own toast. An unmatched code falls through
                    // to the generic someError message at the end.
                    mainActivity.showToast(resources.getString(R.string.restaurant_not_deliver_in_your_area))
                } else if (it.errors.global == "this_dish_is_not_currently_available") {
                    mainActivity.showToast(resources.getString(R.string.sorry_this_meal_is_no_longer_available))
                } else if (it.errors.global == "the_selected_restaurant_is_not_currently_available_please_try_again_later_or_choose_a_different_one") {
                    mainActivity.showToast(resources.getString(R.string.this_restaurant_is_closed_at_this_time_of_the_day))
                } else if (it.errors.global == "user_has_no_addresses") {
                    mainActivity.showToast(
                        resources.getString(R.string.pleaseSelectAddress)
                    )
                } else if (it.errors.global == "cart_already_has_dishes_from_another_restaurant") {
                    mainActivity.showToast(
                        resources.getString(R.string.cart_already_has_dishes_from_another_restaurant)
                    )
                } else if (it.errors.global == "did_not_reach_the_minimum_order") {
                    mainActivity.showToast(
                        resources.getString(R.string.you_have_not_reach_to_minimum_order_from)
                    )
                } else if (it.errors.global == "user_not_defined" || it.errors.global == "token_invalid" || it.errors.global == "token_expired" || it.errors.global == "token_not_provided" || it.errors.global == "this_account_does_not_exist") {
                    // Any of these five account or token codes logs the user out instead of
                    // showing a toast.
                    mainActivity.logout()
                } else if (it.errors.global == "validation_error") {
                    mainActivity.showToast(resources.getString(R.string.validation_error))
                } else {
                    mainActivity.showToast(resources.getString(R.string.someError))
                }
                mainActivity.dissmisLoading()
                disposable?.dispose()
            }) {
                // The error callback covers a failure of the request or its stream. It always
                // reports no internet, whatever the cause.
                disposable?.dispose()
                mainActivity.dissmisLoading()
                mainActivity.showToast(resources.getString(R.string.noInternet))
            }
    }

}

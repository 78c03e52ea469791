/*
 * Shows a list of coupons in a RecyclerView; tapping a card opens a details dialog where the code
 * can be copied and, in cart mode, applied to the cart. onCreateViewHolder inflates the rows, and
 * onBindViewHolder fills them and wires each tap to detailDialog, which builds the dialog and
 * calls cart when its add button is pressed. cart sends the request on an IO thread and handles
 * the reply on the main thread. On success it rebuilds the screen around a new basket fragment;
 * otherwise it maps the server's global error key to a toast, a logout or nothing.
 */
package com.norsaria.jo3an.main.coupons.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.norsaria.jo3an.R
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.basket.BasketFragment
import com.norsaria.jo3an.main.basket.model.BasketOrderModel
import com.norsaria.jo3an.main.coupons.model.CouponModel
import com.norsaria.jo3an.utils.LocaleManager
import com.norsaria.jo3an.utils.ToastableType
import com.norsaria.jo3an.utils.Log_CouponApplied
import com.norsaria.jo3an.utils.IntercomLogCouponApplied
import com.norsaria.jo3an.utils.addFragment
import com.norsaria.jo3an.utils.logout
import com.norsaria.jo3an.utils.removeAllFragmentExceptTheBasicFragment
import com.norsaria.jo3an.utils.revealShow
import com.norsaria.jo3an.utils.showToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * data may be null, in which case the list is empty. cart is nullable and defaults to false, and
 * only the value true turns on cart mode: marking unsuitable coupons and allowing the apply
 * button.
 */
class CouponsAdapter(
    val data: MutableList<CouponModel.Data.Coupon>?,
    val activity: MainActivity,
    val cart: Boolean? = false
) : RecyclerView.Adapter<CouponsAdapter.CouponsViewHolder>() {

    override fun onBindViewHolder(holder: CouponsViewHolder, position: Int) {
        // getItemCount returns 0 for null data, so this lookup only runs with a position inside a
        // non-null list.
        val coupon = data?.get(position)
        // In cart mode view5 is shown for any coupon whose suitable flag is false or null. Outside
        // cart mode its visibility is left as the layout sets it.
        if (cart == true) {
            if(coupon?.suitable == true){
                holder.view5.visibility = View.GONE
            }else{
                holder.view5.visibility = View.VISIBLE
            }
        }
        // The tapped view is passed on so the dialog's reveal animation can start from that card.
        holder.container.setOnClickListener { view: View ->
            detailDialog(view, coupon)
        }
        holder.title.text = coupon?.title
        // The row's description line shows coupon_code, not the coupon's description field.
        holder.description.text = coupon?.coupon_code
        // For Arabic the code text is aligned to the end. No other branch sets gravity.
        if(LocaleManager.getLanguage(activity) == "ar"){
            holder.description.gravity = Gravity.END
        }

        // toString turns a null use_stage into "null", so a missing stage gives an empty label
        // just like any stage other than "CONSUMED".
        holder.usedTV.text = if (coupon?.use_stage.toString() == "CONSUMED") activity.resources.getString(R.string.consumed) else ""
    }

    /**
     * Builds a custom dialog for one coupon. It opens with revealShow(..., true, null) when shown
     * and closes through revealShow(..., false, alertDialog), which is passed the dialog, on back
     * press or after an apply result.
     */
    internal fun detailDialog(view: View, coupon: CouponModel.Data.Coupon?) {
        val mBuilder = AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
        val mView = activity.layoutInflater.inflate(R.layout.dialog_coupon_details, null)
        mBuilder.setView(mView)
        val alertDialog = mBuilder.create()
        alertDialog.setCancelable(true)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val addToBasket = mView.findViewById<Button>(R.id.addToBasket3)
        // In cart mode the button is made visible only for suitable coupons; for others the
        // layout's default visibility stays. Outside cart mode it is always hidden.
        if (cart == true) {
            if(coupon?.suitable == true){
                addToBasket.visibility = View.VISIBLE
            }
        }else{
            addToBasket.visibility = View.GONE
        }
        addToBasket.setOnClickListener {
            // The callback runs only on success (true) or on the minimum-order error (false). Both
            // close the dialog, but only true logs the applied coupon. Other errors leave the
            // dialog open.
            cart(coupon?.id) { applied ->
                if (applied) {
                    Log_CouponApplied(activity,coupon?.code,coupon?.id,coupon?.max_allowed_discount,coupon?.description)
                    IntercomLogCouponApplied(activity,coupon?.code,coupon?.id,coupon?.max_allowed_discount,coupon?.description)
                }
                revealShow(activity, view, mView, false, alertDialog)
            }
        }
        mView.findViewById<TextView>(R.id.name).text = coupon?.title
        mView.findViewById<TextView>(R.id.code).text = coupon?.code
        // The code text and the copy icon below do the same thing: put the coupon code on the
        // clipboard under the label "text" and show a success toast.
        mView.findViewById<TextView>(R.id.code).setOnClickListener {
            val text = coupon?.code
            val clipboard =
                activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("text", text)
            clipboard.setPrimaryClip(clip)
            showToast(
                activity,
                activity.resources.getString(R.string.copy_code),
                ToastableType.Success
            )
        }
        mView.findViewById<ImageView>(R.id.copyImageView).setOnClickListener {
            val text = coupon?.code
            val clipboard =
                activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("text", text)
            clipboard.setPrimaryClip(clip)
            showToast(
                activity,
                activity.resources.getString(R.string.copy_code),
                ToastableType.Success
            )
        }
        mView.findViewById<TextView>(R.id.type).text = coupon?.type
        mView.findViewById<TextView>(R.id.discount_type).text = coupon?.discount_type
        // Worked example: discount_type "AMOUNT" with discount 5 shows "5 " followed by the
        // currency string. Any other type, or a null coupon, shows "5%" or "null%".
        mView.findViewById<TextView>(R.id.discount).text =
            if (coupon?.discount_type == "AMOUNT") "${coupon?.discount} ${activity.resources.getString(R.string.currency)}" else "${coupon?.discount}%"
        mView.findViewById<TextView>(R.id.max_allowed_discount).text = "${coupon?.max_allowed_discount} ${activity.resources.getString(R.string.currency)}"
        mView.findViewById<TextView>(R.id.valid_from).text = "${coupon?.minimum_order} ${activity.resources.getString(R.string.currency)}"
        mView.findViewById<TextView>(R.id.valid_to).text = coupon?.valid_to
        mView.findViewById<TextView>(R.id.description).text = coupon?.description
        // Both sections are hidden, so the type and discount_type texts set above are not visible.
        mView.findViewById<LinearLayout>(R.id.type_section).visibility = View.GONE
        mView.findViewById<LinearLayout>(R.id.discount_type_section).visibility = View.GONE
        alertDialog.setOnShowListener {
            revealShow(activity, view, mView, true, null)
        }
        // Returning true for the back key consumes it, so the default dismissal does not run and
        // the closing animation handles the dismissal. Other keys fall through with false.
        alertDialog.setOnKeyListener { _, keyCode, _ ->
            return@setOnKeyListener if (keyCode == KeyEvent.KEYCODE_BACK) {
                revealShow(activity, view, mView, false, alertDialog)
                true
            } else {
                false
            }
        }
        alertDialog.show()
    }

    /**
     * Asks the server to apply coupon discount_method_id to the cart and reacts to the reply;
     * onResult is run only on success (true) or on the minimum-order error (false). A null id is
     * sent as the text "null" in the query.
     */
    fun cart(discount_method_id: String?, onResult: (Boolean) -> Unit) {
        // Kept in a var outside the chain so the success and error lambdas can dispose the
        // subscription once a reply arrives.
        var disposable: Disposable? = null
        try {
            // The query always sends an empty delivery_type and COUPON as the discount method
            // type, with the id inserted as text.
            disposable = ApiService.Factory.create()
                .cart(BaseApi.url + "v2/cart/?delivery_type=&discount_method_type=COUPON&discount_method_id=$discount_method_id")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe({
                    disposable?.dispose()
                    // Only the exact message "success" counts as applied; any other message,
                    // including null, goes to the error handling below.
                    when (it.message) {
                        "success" -> {
                            onResult.invoke(true)
                            // Clears every fragment but the base one, marks tab icon "2" active,
                            // and adds a fresh BasketFragment tagged "basketFragment", which is
                            // then recorded as MainActivity.currentFragment.
                            removeAllFragmentExceptTheBasicFragment(activity)
                            val openCartFragment = BasketFragment()
                            activity.changeActiveIcon("2")
                            addFragment(
                                activity,
                                R.id.content_frame,
                                openCartFragment,
                                "basketFragment"
                            )
                            MainActivity.currentFragment = openCartFragment
                        }
                        else -> {
                            // Branches are matched on errors.global. A null errors object or null
                            // key matches none of them and falls to the generic toast.
                            when {
                                it.errors?.global == "the_selected_restaurant_does_not_deliver_to_your_location" -> {
                                    // no message is shown for this error
                                }
                                it.errors?.global == "the_provided_coupon_is_not_valid" -> {
                                    showToast(
                                        activity,
                                        activity.resources.getString(R.string.this_coupon_is_either_invalid),
                                        ToastableType.Warning
                                    )
                                }
                                // Among the error branches, only this one calls onResult, so it is
                                // the only error that closes the dialog.
                                it.errors?.global == "did_not_reach_the_minimum_order" -> {
                                    showToast(
                                        activity,
                                        activity.resources.getString(R.string.you_have_not_reach_to_minimum_order_from)
                                    )
                                    onResult.invoke(false)
                                }
                                // This key and the next four all end the session through logout.
                                it.errors?.global == "user_not_defined" -> {
                                    logout(activity)
                                }
                                it.errors?.global == "token_invalid" -> {
                                    logout(activity)
                                }
                                it.errors?.global == "token_expired" -> {
                                    logout(activity)
                                }
                                it.errors?.global == "token_not_provided" -> {
                                    logout(activity)
                                }
                                it.errors?.global == "this_account_does_not_exist" -> {
                                    logout(activity)
                                }
                                it.errors?.global == "validation_error" -> {
                                    showToast(
                                        activity,
                                        activity.resources.getString(R.string.validation_error)
                                    )
                                }
                                else -> {
                                    showToast(activity, activity.resources.getString(R.string.someError))
                                }
                            }
                        }
                    }
                }, {
                    // Any stream error, whatever its cause, is reported as a missing connection,
                    // and onResult is not called.
                    disposable?.dispose()
                    showToast(activity, activity.resources.getString(R.string.noInternet))
                })
        } catch (t: Throwable) {
            // Only exceptions thrown while building or subscribing to the request reach here.
            // Failures in the request itself go to the error lambda above.
            Log.e("Error:", t.stackTrace.toString())
        }
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponsViewHolder {
        return CouponsViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_coupon, parent, false)
        )
    }

    /**
     * Looks up each row's views once so that rebinding a recycled row does not search the layout
     * again.
     */
    class CouponsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container = view.findViewById<CardView>(R.id.container)
        val title = view.findViewById<TextView>(R.id.title)
        val description = view.findViewById<TextView>(R.id.description)
        val usedTV = view.findViewById<TextView>(R.id.usedTV)
        /**
         * A row overlay that onBindViewHolder shows in cart mode for coupons that are not
         * suitable.
         */
        val view5 = view.findViewById<View>(R.id.view5)

    }
}

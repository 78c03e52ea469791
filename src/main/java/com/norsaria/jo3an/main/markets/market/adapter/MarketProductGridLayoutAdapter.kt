/*
 * Shows market dishes as a grid of RecyclerView rows and runs each row's cart controls against
 * ApiService, doing the request on an IO thread and handling the answer on the main thread. The
 * dish list is shared state: its cart_dish quantity decides how a row is bound, where an empty
 * quantity means the dish is not in the cart. After a successful quantity change or single delete,
 * the new cart id and quantity are written back into that list, so a later bind shows them.
 * deliveryType is set from area_delivery each time addCart runs, and dialogOrderType reads it when
 * it offers to continue after a branch does not deliver. confirmOrderDialog is a separate yes/no
 * warning that runs its callback only on confirm.
 */
package com.norsaria.jo3an.main.markets.market.adapter

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.norsaria.jo3an.App
import com.norsaria.jo3an.R
import com.norsaria.jo3an.account.activation.model.ResendCodeResult
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.orders.model.OrderCartResult
import com.norsaria.jo3an.main.orders.order.OrderActivity
import com.norsaria.jo3an.main.restaurants.restaurant.deals.model.DishesListResult
import com.norsaria.jo3an.utils.loadLocalImage2
import com.norsaria.jo3an.utils.logout
import com.norsaria.jo3an.utils.revealShow
import com.norsaria.jo3an.utils.showToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import kotlin.jvm.internal.Ref

import net.cachapa.expandablelayout.ExpandableLayout

/**
 * A null data list gives an empty grid through getItemCount. area_delivery is a var so the
 * order-type dialog can switch later adds to TAKEAWAY. clicked is invoked after each successful
 * quantity change and after a delete that is not "all".
 */
class MarketProductGridLayoutAdapter(
    val data: List<DishesListResult.Data.Dishe>?,
    val activity: MainActivity,
    var area_delivery: Boolean = true,
    val clicked: () -> Unit
) : RecyclerView.Adapter<MarketProductGridLayoutAdapter.ProductViewHolder>() {

    /**
     * Sent with each addToCart request as the chosen options; it starts empty.
     */
    private var options: List<Int> = ArrayList()
    /**
     * Sent with each addToCart request as the chosen side dishes; it starts empty.
     */
    private var sideDishes: List<Int> = ArrayList()
    /**
     * Holds the last type addCart sent; dialogOrderType uses it to pick which hidden radio button
     * is checked.
     */
    private var deliveryType = "DELIVERY"

    /**
     * Rebuilds the whole row from the dish each time, because a recycled holder still shows the
     * last dish bound to it. Each branch sets count, expansion, progress, background and the minus
     * icon.
     */
    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {

        // Any Throwable raised while binding is caught below and ignored, so the row keeps
        // whatever was set before the line that failed.
        try {
            // A position past the end of a non-null list throws inside the try; a null list skips
            // the body.
            data?.get(position)?.let { dish ->

                if (dish.cart_dish?.quantity != "") {
                    // In-cart look: the row is expanded, the count shows the quantity string and
                    // the background turns gold.
                    holder.expandable.setExpanded(true)
                    holder.progressBar.visibility = View.GONE
                    holder.count.visibility = View.VISIBLE
                    holder.count.text = dish.cart_dish?.quantity
                    holder.background.setBackgroundResource(R.drawable.rounded_addresses_gold)
                    // The quantity string must parse as an Int. For example "3" gives 3 >= 2, so
                    // the minus button shows ic_minus; for "1" the icon is left as it was.
                    if (dish.cart_dish?.quantity!!.toInt() >= 2) {
                        holder.minus.setImageResource(R.drawable.ic_minus)
                    }
                } else if (dish.cart_dish?.quantity == "") {
                    // Not-in-cart look. The same collapsed state is restored by the error paths of
                    // addCart and changeQuantity whenever count reads "0".
                    holder.expandable.setExpanded(false)
                    holder.progressBar.visibility = View.VISIBLE
                    holder.count.visibility = View.GONE
                    // The cart handlers compare count.text with "0" to tell that the row holds no
                    // cart item.
                    holder.count.text = "0"
                    holder.background.setBackgroundResource(R.drawable.rounded_item_market)
                    holder.minus.setImageResource(R.drawable.ic_delete)
                }

                holder.name.text = dish.dish_title
                // An empty description hides the view. A non-empty one makes it visible again,
                // since it may have been hidden on an earlier bind.
                if (dish.dish_description == "") holder.description.visibility =
                    View.GONE else holder.description.apply { visibility = View.VISIBLE; text = dish.dish_description }

                // The image and the container each get their own ProductClickListener built from
                // the same dish, adapter, holder and position.
                holder.image.setOnClickListener(ProductClickListener(dish, this, holder, position))

                holder.image.loadLocalImage2(dish.dish_image)

                holder.container.setOnClickListener(ProductClickListener(dish, this, holder, position))

                // Only the exact string "1" counts as available. Any other value, including null,
                // dims the row to 20% opacity.
                if (dish.available != "1")
                    holder.container.alpha = 0.2f
                else holder.container.alpha = 1f


                // A null or empty discount, or a zero written as "0", "0.0" or "0.00", means no
                // discount: price is shown alone. Otherwise cost becomes the shown price and price
                // becomes the original. For example price "10" and cost "8" give "8.00" next to
                // "10.00", each followed by the currency. Locale.ENGLISH keeps the dot separator
                // whatever the device locale is.
                if (dish.discount.isNullOrEmpty() || dish.discount == "0.0" || dish.discount == "0.00" || dish.discount == "0") {
                    holder.price.text =
                        "${String.format(Locale.ENGLISH, "%.2f", dish.price?.toDouble())} ${dish.currency}"
                    holder.originalPrice.text = ""
                } else {
                    holder.price.text =
                        "${String.format(Locale.ENGLISH, "%.2f", dish.cost?.toDouble())} ${dish.currency}"
                    holder.originalPrice.text =
                        "${String.format(Locale.ENGLISH, "%.2f", dish.price?.toDouble())} ${dish.currency}"
                }


                // Add and minus listeners are attached only while the dish is available.
                if (dish.available == "1") {
                    holder.add.setOnClickListener(AddToCartClickListener(holder, dish, this, holder, position))
                    holder.minus.setOnClickListener(RemoveFromCartClickListener(holder, dish, this, holder, position))
                } else {
                    // A recycled row must not keep the listeners of the dish it showed before.
                    holder.add.setOnClickListener(null)
                    holder.minus.setOnClickListener(null)
                    activity.showToast(activity.resources.getString(R.string.meals_not_available))
                }
                holder.noClick.setOnClickListener(EmptyClickListener)

            }


        } catch (ignored: Throwable) {
        }
    }

    /**
     * Adds one unit of the dish, with the current options and side dishes, to the cart for the
     * given branch. The returned Disposable is stored in a Ref.ObjectRef so that the success
     * consumer and the error lambda can both dispose it. Callbacks are delivered through the main
     * looper, so when addCart runs on the main thread the ref is filled before either callback
     * reads it.
     */
    fun addCart(
        view: View?,
        branch_id: String?,
        dish_id: String?,
        dish: DishesListResult.Data.Dishe?,
        position: Int,
        progressBar: ProgressBar,
        count: TextView,
        expandable: ExpandableLayout,
        image: ImageView,
        minus: ImageView,
        background: LinearLayout
    ) {
        val ref = Ref.ObjectRef<Disposable?>()
        // Progress replaces the count until an answer arrives.
        progressBar.visibility = View.VISIBLE
        count.visibility = View.GONE

        // Derived from area_delivery on every call; dialogOrderType clears it before retrying.
        deliveryType = if (area_delivery)"DELIVERY" else "TAKEAWAY"



            // The dish!! and view!! arguments throw on null before subscribe is called. Because
            // addCart has no try, that exception reaches the caller.
            ref.element = ApiService.create().addToCart(
                OrderCartResult(
                    dish_id,
                    options,
                    sideDishes,
                    1,
                    branch_id,deliveryType
                )
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged().subscribe(
                    // The answers it checks and the dialogs that follow are AddCartConsumer's.
                    AddCartConsumer<ResendCodeResult>(
                        this, dish!!, expandable, position, count, view!!, branch_id.toString(),
                        dish_id.toString(), progressBar, image, minus, background, ref
                    ),
                    {
                        // On a transport error, the stream is disposed and a no-connection toast
                        // is shown. A row still reading "0" is put back to its not-in-cart look.
                        ref.element?.dispose()
                        activity.showToast(
                            activity.resources.getString(R.string.noInternet)

                        )

                        if (count.text == "0") {
                            expandable.setExpanded(false)
                            progressBar.visibility = View.VISIBLE
                            count.visibility = View.GONE
                            background.setBackgroundResource(R.drawable.rounded_item_market)
                            minus.setImageResource(R.drawable.ic_delete)

                        }
                    })

    }

    /**
     * Sends quantity and cart_dish_id to the changeQuantity endpoint. On success, the server's
     * cart id and quantity replace the values held in data at position and in the count view.
     * Progress is shown before the request and hidden again after any server answer.
     */
    fun changeQuantity(
        quantity: String = "",
        cart_dish_id: String = "",
        position: Int,
        progressBar: ProgressBar,
        count: TextView,
        expandable: ExpandableLayout,
        minus: ImageView,
        background: LinearLayout
    ) {
        // The lambdas capture this var. It is assigned after subscribe returns, and main-thread
        // delivery runs the callbacks later, so dispose sees the subscription.
        var disposable: Disposable? = null
        progressBar.visibility = View.VISIBLE
        count.visibility = View.GONE
        try {

            disposable =
                ApiService.create().changeQuantity(
                    quantity,
                    cart_dish_id
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .distinctUntilChanged()
                    .subscribe(
                        {
                            disposable?.dispose()
                            if (it.message.equals("success")) {
                                // Writing back into the shared list keeps a later onBindViewHolder
                                // in step with the server.
                                data?.get(position)?.cart_dish?.id = it.data?.cart_dish?.id
                                data?.get(position)?.cart_dish?.quantity =
                                    it.data?.cart_dish?.quantity


                                count.text =
                                    it.data?.cart_dish?.quantity

                                // activity.getNav() and then the clicked callback run after every
                                // successful change.
                                activity.getNav()
                                clicked()

                                // At most 1 shows the delete icon, and more than 1 shows minus.
                                // For example "1" gives ic_delete and "4" gives ic_minus.
                                if (it.data?.cart_dish?.quantity.toString()
                                        .toInt() <= 1
                                )
                                    minus.setImageResource(R.drawable.ic_delete)
                                else
                                    minus.setImageResource(R.drawable.ic_minus)
                            } else {

                                // Failure codes are read from errors.global. A branch that does
                                // not deliver is ignored here. Maximum exceeded shows a toast. A
                                // dish that is no longer available shows a toast and collapses the
                                // row. The five account and token codes log the user out.
                                // Validation errors have their own toast, and any other code falls
                                // to a generic error.
                                when {
                                    it.errors.global.equals(
                                        "the_selected_restaurant_does_not_deliver_to_your_location"
                                    ) -> {
                                    }

                                    it.errors.global.equals(
                                        "exceeded_the_dish_maximum_order"
                                    ) -> activity.showToast(activity.resources.getString(R.string.Maximum_order_exceeded))

                                    it.errors.global.equals(
                                        "this_dish_is_not_currently_available"
                                    ) -> {
                                        activity.showToast(activity.resources.getString(R.string.sorry_this_meal_is_no_longer_available))
                                        expandable.setExpanded(false)
                                    }

                                    it.errors.global.equals("user_not_defined") ||
                                            it.errors.global.equals(
                                                "token_invalid"
                                            ) ||
                                            it.errors.global.equals(
                                                "token_expired"
                                            ) ||
                                            it.errors.global.equals(
                                                "token_not_provided"
                                            ) ||
                                            it.errors.global.equals(
                                                "this_account_does_not_exist"
                                            ) -> logout(activity)


                                    it.errors.global.equals(
                                        "validation_error"
                                    ) -> activity.showToast(activity.resources.getString(R.string.validation_error))


                                    else -> activity.showToast(
                                        activity.resources.getString(R.string.someError)

                                    )
                                }

                                // When the row holds no cart item, it is reset to the collapsed
                                // not-in-cart look.
                                if (count.text == "0") {
                                    expandable.setExpanded(false)
                                    progressBar.visibility = View.VISIBLE
                                    count.visibility = View.GONE
                                    background.setBackgroundResource(R.drawable.rounded_item_market)
                                    minus.setImageResource(R.drawable.ic_delete)

                                }
                            }

                            // Runs for both success and server failure: the progress bar hides and
                            // the count comes back.
                            progressBar.visibility = View.GONE
                            count.visibility = View.VISIBLE


                        },
                        {
                            // A transport error disposes the stream, shows a no-connection toast
                            // and resets a "0" row. The progress bar is not hidden on this path.
                            disposable?.dispose()
                            activity.showToast(
                                activity.resources.getString(R.string.noInternet)

                            )

                            if (count.text == "0") {
                                expandable.setExpanded(false)
                                progressBar.visibility = View.VISIBLE
                                count.visibility = View.GONE
                                background.setBackgroundResource(R.drawable.rounded_item_market)
                                minus.setImageResource(R.drawable.ic_delete)

                            }
                        }
                    )


        } catch (e: Throwable) {
            // Only exceptions thrown while building and subscribing the request land here; answers
            // are handled by the two callbacks.
            Log.e("Error:", e.stackTrace.toString())
        }
    }

    /**
     * Deletes through the deleteCart endpoint, using deleteType and cart_dish_id. Unlike addCart
     * and changeQuantity, it shows no progress before the request.
     */
    fun deleteCart(
        view: View?,
        deleteType: String,
        cart_dish_id: String = "",
        branch_id: String?,
        dish_id: String?,
        dish: DishesListResult.Data.Dishe?,
        position: Int,
        progressBar: ProgressBar,
        count: TextView,
        expandable: ExpandableLayout,
        image: ImageView,
        minus: ImageView,
        background: LinearLayout
    ) {
        var disposable: Disposable? = null
        try {
            disposable = ApiService.create().deleteCart(deleteType, cart_dish_id).subscribeOn(
                Schedulers.io()
            ).observeOn(AndroidSchedulers.mainThread()).distinctUntilChanged().subscribe({
                disposable?.dispose()
                if (it.message.equals("success")) {

                    // For "all", a successful delete is followed by addCart with the same
                    // arguments, so this dish is added again after the clear.
                    if (deleteType == "all") {
                        addCart(
                            view,
                            branch_id,
                            dish_id,
                            dish,
                            position,
                            progressBar,
                            count,
                            expandable,
                            image,
                            minus,
                            background
                        )

                    } else {
                        // Any other delete type returns the row to its not-in-cart look.
                        expandable.setExpanded(false)
                        progressBar.visibility = View.VISIBLE
                        count.visibility = View.GONE
                        background.setBackgroundResource(R.drawable.rounded_item_market)
                        minus.setImageResource(R.drawable.ic_delete)
                        count.text = "0"
                        // Empty strings match the empty-quantity test in onBindViewHolder, so a
                        // re-bind shows the dish as not in the cart.
                        data?.get(position)?.cart_dish?.id = ""
                        data?.get(position)?.cart_dish?.quantity = ""
                        activity.getNav()
                        clicked()
                    }
                } else {

                    // Unlike changeQuantity, there is no branch for maximum exceeded or for an
                    // unavailable dish here; those codes show the generic error.
                    when {
                        it.errors.global.equals(
                            "the_selected_restaurant_does_not_deliver_to_your_location"
                        ) -> {}

                        it.errors.global.equals("user_not_defined") ||
                                it.errors.global.equals("token_invalid") ||
                                it.errors.global.equals("token_expired") ||
                                it.errors.global.equals("token_not_provided") ||
                                it.errors.global.equals("this_account_does_not_exist") -> logout(activity)


                        it.errors.global.equals("validation_error") -> activity.showToast(activity.resources.getString(R.string.validation_error))


                        else -> activity.showToast(
                            activity.resources.getString(R.string.someError)

                        )
                    }
                }
            }, {
                // On a transport error, only the toast is shown and the row is left as it was.
                disposable?.dispose()
                activity.showToast(
                    activity.resources.getString(R.string.noInternet)

                )
            })
        } catch (e: Throwable) {
            Log.e("Error:", e.stackTrace.toString())
        }
    }

    /**
     * Shows a not-cancelable warning whose body depends on App.market. Confirm, back and the back
     * key each call revealShow with false and the dialog, and only confirm then runs callBack. On
     * show, revealShow is called with true and no dialog.
     */
    fun confirmOrderDialog(view: View, callBack: () -> Unit) {
        val dialog = AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
        val inflater = activity.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_delete_confirmation, null)
        dialog.setView(dialogView)
        val alertDialog = dialog.create()
        alertDialog.setCancelable(false)
        // Window features must be requested before the dialog's content is installed, which
        // happens on show.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the inflated layout supply its own shape.
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val title = dialogView.findViewById<TextView>(R.id.title)
        title.text = activity.getString(R.string.Warning)

        val body = dialogView.findViewById<TextView>(R.id.body)
        body.text =
            if (App.market) activity.resources.getString(R.string.WarningMsg3)
            else activity.resources.getString(R.string.WarningMsg)

        val confirm = dialogView.findViewById<Button>(R.id.confirm)
        confirm.setOnClickListener {
            revealShow(activity, view, dialogView, false, alertDialog)
            callBack()
        }

        val back = dialogView.findViewById<Button>(com.norsaria.jo3aan.R.id.back)
        back.setOnClickListener {
            revealShow(activity, view, dialogView, false, alertDialog)
        }
        alertDialog.setOnShowListener {
            revealShow(activity, view, dialogView, true, null)
        }

        // Returning true consumes the back key so it goes through revealShow. Every other key
        // returns false and keeps its default handling.
        alertDialog.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                revealShow(activity, view, dialogView, false, alertDialog)
                return@setOnKeyListener true
            } else {
                return@setOnKeyListener false // pass on to be processed as normal
            }
        }
        alertDialog.show()
    }

    /**
     * Asks whether to continue when the branch does not deliver to the user. Both radio buttons
     * are hidden. Confirm clears area_delivery and calls addCart again, which then sends TAKEAWAY.
     */
    fun dialogOrderType(
        view: View,
        branch_id: String?,
        dish_id: String?,
        dish: DishesListResult.Data.Dishe?,
        position: Int,
        progressBar: ProgressBar,
        count: TextView,
        expandable: ExpandableLayout,
        image: ImageView,
        minus: ImageView,
        background: LinearLayout
    ) {
        val dialog = AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
        val inflater = activity.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_order_type, null)
        dialog.setView(dialogView)
        val alertDialog = dialog.create()
        alertDialog.setCancelable(false)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val title = dialogView.findViewById<TextView>(R.id.title)

        val body = dialogView.findViewById<TextView>(R.id.body)

        val TAKEAWAY = dialogView.findViewById<RadioButton>(R.id.TAKEAWAY)
        val DELIVERY = dialogView.findViewById<RadioButton>(R.id.DELIVERY)


        // The when has no else, so a deliveryType other than the two names would leave both
        // buttons unchecked.
        when (deliveryType) {
            "DELIVERY" -> DELIVERY.isChecked = true
            "TAKEAWAY" -> TAKEAWAY.isChecked = true
        }
        DELIVERY.visibility = View.GONE
        TAKEAWAY.visibility = View.GONE
        // App.market picks the market or the restaurant wording for the body, the title and the
        // TAKEAWAY label.
        if (App.market) {
            body.text = activity.resources.getString(R.string.Do_you_want_to_continue_ordering_and_receiving_the_order_from_the_market)
            title.text =
                activity.resources.getString(R.string.market_not_deliver_in_your_area)

            TAKEAWAY.text = activity.resources.getString(R.string.TAKEAWAY3)
        } else {
            body.text = activity.resources.getString(R.string.Do_you_want_to_continue_ordering_and_receiving_the_order_from_the_restaurant)
            title.text =
                activity.resources.getString(R.string.restaurant_not_deliver_in_your_area)

            TAKEAWAY.text = activity.resources.getString(R.string.TAKEAWAY2)
        }

        val confirm = dialogView.findViewById<Button>(R.id.confirm)
        // Confirm clears area_delivery and adds again; confirm, back and the back key close the
        // dialog through the reveal animation.
        confirm.setOnClickListener(DialogOrderTypeConfirmClick(dialogView, alertDialog, this, view, branch_id.toString(),
            dish_id.toString(), dish!!, position, progressBar, count, expandable, image, minus, background))

        // The dish!! passed to the confirm listener above smart-casts dish for the later
        // listeners, so a null dish throws before the dialog appears. A null branch_id or dish_id
        // reaches every listener as the text "null".
        val back = dialogView.findViewById<Button>(com.norsaria.jo3aan.R.id.back)
        back.setOnClickListener(DialogOrderTypeDismissClick(dialogView, alertDialog, this, view, branch_id.toString(),
            dish_id.toString(), dish, position, progressBar, count, expandable, image, minus, background))
        alertDialog.setOnShowListener(DialogOrderTypeShowListener(dialogView, this, view, branch_id.toString(),
            dish_id.toString(), dish, position, progressBar, count, expandable, image, minus, background))
        alertDialog.setOnKeyListener(DialogOrderTypeKeyListener(dialogView, alertDialog, this, view, branch_id.toString(),
            dish_id.toString(), dish, position, progressBar, count, expandable, image, minus, background))
        alertDialog.show()
    }

    /**
     * Opens OrderActivity for an available dish, otherwise it shows the not-available toast. A
     * dish already in the cart opens in edit mode with its cart id. Any other dish opens as a new
     * order with its dish id, its branch id and the current area_delivery.
     */
    fun openDetails(dish: DishesListResult.Data.Dishe) {


        if (dish.available == "1") {
            // A String never equals the Int 0, so this check is false only when the quantity is
            // null. For example "2" opens edit mode, while "" or null open a new order.
            if ((dish.cart_dish?.quantity ?: "0".toInt()) != 0 && dish.cart_dish?.quantity != "") {


                val intent = Intent(activity, OrderActivity::class.java)
                intent.putExtras(
                    Bundle().apply {
                        putString("id", dish.cart_dish?.id)
                        putBoolean("IsEdit", true)
                    }
                )
                activity.startActivity(intent)
            } else {


                val intent = Intent(activity, OrderActivity::class.java)
                intent.putExtras(
                    Bundle().apply {
                        putString("id", dish.dish_id?.toString())
                        putString("BranchId", dish.branch_id?.toString())
                        putBoolean("area_delivery", area_delivery)
                    }
                )
                activity.startActivity(intent)
            }
        } else {
            activity.showToast(activity.resources.getString(R.string.meals_not_available))
        }
    }

    /**
     * Each row inflates item_market_product_grid. It is not attached to the parent, because
     * RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        return ProductViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_market_product_grid,
                parent,
                false
            )
        )
    }

    /**
     * A null list counts as zero rows.
     */
    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    /**
     * Looks up each child view once when the row is created, so every later bind and every cart
     * handler reuses the same references.
     */
    class ProductViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val add = view.findViewById<ImageView>(R.id.iv_imp_add)
        val expandable = view.findViewById<ExpandableLayout>(R.id.el_imp_expandable)
        val noClick = view.findViewById<LinearLayout>(R.id.ll_imp_no_click)
        val image = view.findViewById<ImageView>(R.id.iv_imp_image)
        val progressBar = view.findViewById<ProgressBar>(R.id.pb_imp_progress_bar)
        val count = view.findViewById<TextView>(R.id.tv_imp_count)
        val minus = view.findViewById<ImageView>(R.id.iv_imp_minus)
        val price = view.findViewById<TextView>(R.id.tv_imp_price)
        val originalPrice = view.findViewById<TextView>(R.id.tv_imp_original_price)
        val name = view.findViewById<TextView>(R.id.tv_imp_title)
        val description = view.findViewById<TextView>(R.id.tv_imp_description)
        val container = view.findViewById<ConstraintLayout>(R.id.cl_imp_container)
        val background = view.findViewById<LinearLayout>(R.id.ll_imp_background)
    }
}

/*
 * Shows basket dishes as swipeable RecyclerView rows with title, description, total price,
 * quantity and an unavailability notice. Tapping a row opens OrderActivity with the dish's cart
 * id. The delete, plus and minus controls first change the local list or the item's quantity, then
 * report the change through the deleteCart and changeQuantity callbacks. The list is kept by
 * reference and changed in place, so removals here also change the caller's list.
 */
package com.norsaria.jo3an.main.basket.adapter

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.basket.model.BasketOrderModel
import com.norsaria.jo3an.main.orders.order.OrderActivity
import com.norsaria.jo3an.utils.IntercomLogProductRemoved
import com.norsaria.jo3an.utils.Log_ProductRemoved
import com.norsaria.jo3an.utils.LocaleManager
import com.norsaria.jo3an.utils.ToastableType
import com.norsaria.jo3an.utils.showToast

class BasketAdapter(
    private val data: MutableList<BasketOrderModel.Data.Cart.Dishe?>,
    val activity: MainActivity,val deleteCart: (cartDishId: String) -> Unit, val changeQuantity: (quantity: String, dish_id: String) -> Unit
) : RecyclerView.Adapter<BasketAdapter.BasketViewHolder>() {

    /**
     * Looks up every child view once per inflated row so that binding only fills in values.
     */
    class BasketViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val swipeLayout = view.findViewById<SwipeRevealLayout>(R.id.swipe_layout)
        val textTitle = view.findViewById<TextView>(R.id.textTitle)
        val textDescription = view.findViewById<TextView>(R.id.textDescription)
        val textPrice = view.findViewById<TextView>(R.id.textPrice)
        val textQuantity = view.findViewById<TextView>(R.id.textQuantity)
        val textAvailable = view.findViewById<TextView>(R.id.textAvailable)
        val view = view.findViewById<View>(R.id.view)
        val delete = view.findViewById<ImageView>(R.id.delete)
        val minus = view.findViewById<ImageView>(R.id.minus)
        val increase = view.findViewById<ImageView>(R.id.increase)
        val linearLayout = view.findViewById<ConstraintLayout>(R.id.linearLayout)

    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BasketViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.itme_basket_new, parent, false)
        return BasketViewHolder(view)
    }

    override fun onBindViewHolder(holder: BasketViewHolder, position: Int) {
        // Rows swipe from the left edge when the locale language is "ar" and from the right
        // otherwise; this is set on every bind because recycled holders may come from either case.
        if (LocaleManager.getLanguage(activity) == "ar") {
            holder.swipeLayout.setDragEdge(SwipeRevealLayout.DRAG_EDGE_LEFT)
        } else {
            holder.swipeLayout.setDragEdge(SwipeRevealLayout.DRAG_EDGE_RIGHT)
        }

        try {
            // The item may be null, so every field read below uses a safe call.
            val item = data[position]
            holder.textTitle.text = item?.title
            holder.textDescription.text = item?.narrative

            // With item_total 25 the text is "25", then a space, then the currency string.
            holder.textPrice.text =
                item?.item_total.toString() + " " + activity.resources.getString(R.string.currency)

            holder.textQuantity.text = item?.quantity.toString()
            // The listener keeps the item read at bind time and sends its cart_dish_id under "id"
            // with IsEdit set to true.
            holder.linearLayout.setOnClickListener {
                val extras = Bundle()
                extras.putString("id", item?.cart_dish_id)
                extras.putBoolean("IsEdit", true)
                val intent = Intent(activity, OrderActivity::class.java)
                intent.flags = 0
                intent.putExtras(extras)
                activity.startActivity(intent)
            }

            // Only an available value of exactly true hides the notice; both false and null show
            // it.
            if (item?.available == true) {
                holder.textAvailable.visibility = View.GONE
            } else {
                holder.textAvailable.visibility = View.VISIBLE
            }

            holder.delete.setOnClickListener {
                // Closes the revealed swipe area with animation before the row is removed.
                holder.swipeLayout.close(true)

                // Both log calls pass an empty string and "TRY", and use 0.0 as the amount when
                // item_total is missing.
                Log_ProductRemoved(
                    this.activity,item?.cart_dish_id,item?.title,"","TRY",item?.item_total?.toDouble() ?: 0.0
                ) // لما يضغط على سلة الشراء ثم يحذف منتج
                IntercomLogProductRemoved(
                    this.activity,item?.cart_dish_id.toString(),item?.title.toString(),"","TRY",item?.item_total?.toDouble() ?: 0.0
                )

                // Earlier removals shift items, so use the holder's current position
                val currentPosition = holder.adapterPosition
                if (currentPosition != RecyclerView.NO_POSITION) {
                    // The local list is changed and the removal is announced before the callback
                    // runs, so the row disappears at once.
                    data.removeAt(currentPosition)
                    notifyItemRemoved(currentPosition)
                }
                // A missing cart_dish_id is sent as an empty string.
                deleteCart(item?.cart_dish_id?:"")
            }
            holder.increase.setOnClickListener {

                // The quantity is raised and sent only while it is below dish_maximum_order; with
                // a maximum of 5, going from 5 to 6 shows the warning instead.
                if (item?.quantity!! < item.dish_maximum_order!!.toInt()) {
                    // The model's quantity is changed in place, then sent as text; for example, 2
                    // becomes 3 and "3" goes out with the cart_dish_id.
                    item.quantity = item.quantity?.plus(1)
                    changeQuantity(item.quantity.toString(), item.cart_dish_id?:"")
                }
                else{
                    val message = activity.resources.getString(R.string.Maximum_order_exceeded)
                    showToast(
                        activity,
                        message,
                        ToastableType.Warning
                    )
                }
            }

            holder.minus.setOnClickListener {
                // The quantity never drops below 1 here; at 1, or when it is null, the tap does
                // nothing, and a dish leaves the basket only through delete.
                if ((item?.quantity ?: 0) > 1) {
                    item?.quantity = item?.quantity?.minus(1)
                    changeQuantity(item?.quantity.toString(), item?.cart_dish_id?:"")
                }

            }

        } catch (e: Throwable) {
            // Binding errors are ignored
        }
    }
}

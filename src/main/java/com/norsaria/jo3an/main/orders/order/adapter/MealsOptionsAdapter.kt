/*
 * Shows a dish's options as rows and, in edit mode, lets a tap switch an option between included
 * and excluded. Binding draws each row from the option's is_included flag. A tap writes the new
 * flag back into the option object the adapter was given, reports the option id and new state
 * through funChangeState, then asks for that row to be bound again.
 */
package com.norsaria.jo3an.main.orders.order.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.restaurants.restaurant.deals.model.DealsList

/**
 * A null data list gives an empty list, and isEdit defaults to true, so rows can be tapped unless
 * the caller turns that off.
 */
class MealsOptionsAdapter(
    private val data: List<DealsList.Data.Dishe.Option>?,
    val activity: Activity,
    private val isEdit: Boolean = true,
    val funChangeState: (id: Int, status: Boolean) -> Unit
) :
    RecyclerView.Adapter<MealsOptionsAdapter.MealsOptionsViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MealsOptionsViewHolder {
        return MealsOptionsViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_option, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: MealsOptionsViewHolder, position: Int) {
        try {
            val item = data?.get(position)
            holder.text.text = item?.text

            // A null item falls through to the else branch and is drawn with no strike line.
            if (item != null && !item.is_included) {
                // excluded options are shown crossed out
                holder.text.setTextColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.colorBlack
                    )
                )
                holder.text.measure(0, 0)
                holder.text.foreground = activity.getDrawable(R.drawable.line_red)
            } else {
                holder.text.setTextColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.colorBlack
                    )
                )
                holder.text.foreground = null
            }
            // The listener is attached only in edit mode, and the lambda keeps this bind's item
            // and position.
            if (isEdit)
                holder.container.setOnClickListener {

                    // Tapping an included option excludes it with grey text, a red line, a cleared
                    // flag and a callback with false; every other case, a null item included,
                    // takes the else branch.
                    if (item != null && item.is_included) {
                        holder.text.setTextColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.colorGrey
                            )
                        )
                        holder.text.foreground = activity.getDrawable(R.drawable.line_red)
                        item.is_included = false
                        // An option with a null id is reported as 0.
                        funChangeState(item.id?.toInt() ?: 0, false)
                    } else {
                        holder.text.setTextColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.colorBlack
                            )
                        )
                        holder.text.foreground = null
                        // With a null item the flag write is skipped, but the callback still fires
                        // with id 0 and true.
                        item?.is_included = true
                        funChangeState(item?.id?.toInt() ?: 0, true)
                    }
                    // Binding again draws the row from the flag just stored.
                    notifyItemChanged(position)
                }

        } catch (e: Throwable) {
        }
    }

    override fun getItemCount(): Int {
        // With null data there are no rows, so onBindViewHolder is never called.
        return data?.size ?: 0
    }

    class MealsOptionsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: LinearLayout
        val text: TextView

        /**
         * Both views are found once per holder, so binding does not search the layout each time.
         */
        init {
            container = view.findViewById(R.id.continer)
            text = view.findViewById(R.id.text_option)
        }
    }
}

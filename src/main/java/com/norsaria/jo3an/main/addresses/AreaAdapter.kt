/*
 * Shows area entries in a RecyclerView, one item_area row per entry with its text. A tap on a row
 * sends that entry's neighborhood and municipality names to the area callback; a null list gives
 * an empty view.
 */
package com.norsaria.jo3an.main.addresses

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.addresses.model.Area

class AreaAdapter(
    private val data: List<Area.Data.AreaInformation?>?,
    val activity: Activity,
    val area : (String,String) -> Unit
    ) : RecyclerView.Adapter<AreaAdapter.AreaAdapterViewHolder>() {

    class AreaAdapterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textTitle: TextView = view.findViewById(R.id.textTitle)
        val click: ConstraintLayout = view.findViewById(R.id.click)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AreaAdapterViewHolder {
        val layoutView: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_area, parent, false)
        return AreaAdapterViewHolder(layoutView)
    }

    override fun onBindViewHolder(holder: AreaAdapterViewHolder, position: Int) {
        val information = data?.get(position)
        holder.textTitle.text = information?.text
        // Each name goes through toString after a safe call, so a null entry or null name reaches
        // the callback as the text "null", not as a Kotlin null.
        holder.click.setOnClickListener {
            area(
                information?.neighborhood_name.toString(),
                information?.municipality_name.toString()
            )
        }
    }


    /**
     * A null list gives zero rows, so onBindViewHolder's lookup into data only runs when data is
     * non-null.
     */
    override fun getItemCount() = data?.size ?: 0
}

package com.norsaria.jo3an.main.markets.marketRankings.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.restaurants.model.Categories
import com.norsaria.jo3an.utils.loadLocalImage2

/**
 * Grid of a market's categories over the caller's list, so appending to it and calling
 * notifyDataSetChanged shows the new cells. Tapping a cell passes the category id as a string.
 */
class MarketRankingsAdapter(
    private val activity: MainActivity,
    private val data: MutableList<Categories>?,
    private val callback: (String) -> Unit
) : BaseAdapter() {

    override fun getCount() = data?.size ?: 0

    override fun getItem(position: Int): Categories? = data?.get(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(activity).inflate(R.layout.item_best_seller, parent, false)
        val category = data?.get(position)
        loadLocalImage2(view.findViewById<ImageView>(R.id.riv_ibs_image), category?.image)
        view.findViewById<TextView>(R.id.tv_ibs_title).text = category?.title
        view.findViewById<LinearLayout>(R.id.ll_ibs_callback).setOnClickListener {
            callback(category?.id.toString())
        }
        return view
    }
}

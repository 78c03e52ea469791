/*
 * Shows a menu as vertical sections, each with a title taken from the section's type and a nested
 * grid of that section's dishes. On every bind, the dishes go to a new
 * MarketProductGridLayoutAdapter along with the area_delivery flag. The grid's column count is
 * computed from a 115f item size, and spacing decoration is added at most once to each nested
 * RecyclerView. A null list gives zero sections.
 */
package com.norsaria.jo3an.main.markets.market.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.FacebookSdk
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.restaurants.restaurant.deals.model.DishesListResultV2
import com.norsaria.jo3an.utils.GridSpacingItemDecoration
import com.norsaria.jo3an.utils.calculateNoOfColumns
import com.norsaria.jo3an.utils.calculateOfMargin

/**
 * area_delivery is read when a section is bound, so changing it affects only sections bound after
 * the change.
 */
class MarketMenuAdapter(val data: List<DishesListResultV2.Data.DishAll>?, val activity: MainActivity, var area_delivery: Boolean = true) :
    RecyclerView.Adapter<MarketMenuAdapter.MenuSectionViewHolder>() {

    class MenuSectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val rvProduct: RecyclerView = view.findViewById(R.id.rv_imm_product)
        val title: TextView = view.findViewById(R.id.title)


    }

    override fun onBindViewHolder(holder: MenuSectionViewHolder, position: Int) {
        try {
            // A null list or a null section skips binding. An exception is caught, leaving the row
            // partly filled.
            data?.get(position)?.let { it ->

                //setup market meals

                it.type.let {
                    holder.title.text = it
                }
                initMarketRecycler(holder.rvProduct, it)

            }
        } catch (e: Throwable) {
        }
    }

    private fun initMarketRecycler(
        recyclerView: RecyclerView,
        data: DishesListResultV2.Data.DishAll?
    ) {
        // The empty lambda means taps on grid items are not reported back through this adapter.
        val mAdapter =
            MarketProductGridLayoutAdapter(data?.dishes, activity, area_delivery) {
            }
        val applicationContext = FacebookSdk.getApplicationContext()
        // The same column count is used below for both the GridLayoutManager and the spacing
        // decoration, so they stay in step.
        val noOfColumn = applicationContext.calculateNoOfColumns(
            115.0f,
            0.0f
        )
        val layoutManager = GridLayoutManager(
            activity,
            noOfColumn
        )

        // A recycled holder keeps its decorations. Without this check, every rebind would stack
        // another spacing decoration and the gaps would grow.
        if (recyclerView.itemDecorationCount == 0) {
            val marginBetweenItems = FacebookSdk.getApplicationContext().calculateOfMargin(
                115.0f,
                noOfColumn
            )

            // Space items only for margins in 6..49; larger margins are reduced by 10
            if (!(6 > marginBetweenItems || 49 < marginBetweenItems)) {
                recyclerView.addItemDecoration(
                    GridSpacingItemDecoration(
                        noOfColumn,
                        marginBetweenItems, true
                    )
                )
            } else {
                // A margin of exactly 50, or below 6, adds no decoration. For example, a margin of
                // 60 is spaced at 50.
                if (marginBetweenItems > 50) {
                    recyclerView.addItemDecoration(
                        GridSpacingItemDecoration(
                            noOfColumn,
                            marginBetweenItems - 10, true
                        )
                    )
                }
            }
        }
        // The grid layout manager and adapter are replaced on every bind, even when the decoration
        // step is skipped.
        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = null
        recyclerView.adapter = mAdapter
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MenuSectionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_market_menu_section, parent, false)
        return MenuSectionViewHolder(
            view
        )
    }

    /**
     * Returns 0 when the list is null.
     */
    override fun getItemCount() = data?.size ?: 0
}

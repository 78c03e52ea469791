/*
 * Supplies grid cells for a list of strings, each with an add/remove quantity control whose count
 * lives only in the tv_imp_count text. Each getView call inflates a new cell and attaches click
 * listeners that read and rewrite that text. Adding from zero expands the expandable section and
 * recolours the image border, and removing at one collapses it and restores the border. Most steps
 * show the progress bar, hide the count, and change the number after a 1000 ms delay posted to the
 * main looper.
 */
package com.norsaria.jo3an.main.markets.market.adapter

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.makeramen.roundedimageview.RoundedImageView
import com.norsaria.jo3an.R

class MarketProductAdapter(
    private val context: Activity,
    private val data: MutableList<String>?,
    private var callback: (String) -> Unit,

) : BaseAdapter() {

    override fun getItem(position: Int): String? {
        return data?.get(position)
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount() = data?.size ?: 0

    /**
     * A new view is inflated on every call, so no count or expanded state carries over from an
     * earlier cell.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_market_product_grid, parent, false)


        val ivAdd = view.findViewById<ImageView>(R.id.iv_imp_add)
        val elExpandable = view.findViewById<net.cachapa.expandablelayout.ExpandableLayout>(R.id.el_imp_expandable)
        val llNoClick = view.findViewById<LinearLayout>(R.id.ll_imp_no_click)


        val ivImage = view.findViewById<RoundedImageView>(R.id.iv_imp_image)
        val pbProgressBar = view.findViewById<ProgressBar>(R.id.pb_imp_progress_bar)
        val tvCount = view.findViewById<TextView>(R.id.tv_imp_count)
        val ivMinus = view.findViewById<ImageView>(R.id.iv_imp_minus)


        val item = data?.get(position)


        ivAdd.setOnClickListener{

            // Count 0: the section opens at once, but the number becomes 1 only when the delayed
            // task runs, e.g. 0 shows 1 one second later.
            if (tvCount.text.toString().toInt() == 0) {
                elExpandable.isExpanded = true
                Handler(Looper.getMainLooper()).postDelayed({
                    pbProgressBar.visibility = View.GONE
                    tvCount.text = (tvCount.text.toString().toInt() + 1).toString()
                    tvCount.visibility = View.VISIBLE
                }, 1000)

                // The border takes the backgroundButtons colour while the product has at least one
                // unit, and it goes back to the line colour when the count drops from 1 to 0.
                ivImage.borderColor = ContextCompat.getColor(context,R.color.backgroundButtons)

            } else if (tvCount.text.toString().toInt() == 1) {
                // Count 1: after the delay the count reads 2 and the minus button switches to
                // ic_minus, because the next removal no longer deletes the item.
                pbProgressBar.visibility = View.VISIBLE
                tvCount.visibility = View.GONE

                android.os.Handler(Looper.getMainLooper()).postDelayed({
                    pbProgressBar.visibility = View.GONE
                    tvCount.text = (tvCount.text.toString().toInt() + 1).toString()
                    tvCount.visibility = View.VISIBLE
                    ivMinus.setImageResource(R.drawable.ic_minus)


                }, 1000)

            } else {
                // A count of 2 or more just goes up by one after the delay, e.g. 5 becomes 6.
                pbProgressBar.visibility = View.VISIBLE
                tvCount.visibility = View.GONE

                android.os.Handler(Looper.getMainLooper()).postDelayed({
                    pbProgressBar.visibility = View.GONE
                    tvCount.text = (tvCount.text.toString().toInt() + 1).toString()
                    tvCount.visibility = View.VISIBLE
                }, 1000)
            }

        }
        ivMinus.setOnClickListener{

            // Count 1: the section collapses and the text resets to 0 at once, with no delayed
            // step.
            if (tvCount.text.toString().toInt() == 1) {
                elExpandable.isExpanded = false
                ivImage.borderColor = ContextCompat.getColor(context,R.color.line)

                tvCount.visibility = View.GONE
                pbProgressBar.visibility = View.VISIBLE
                tvCount.text = "0"

            } else if (tvCount.text.toString().toInt() == 2) {
                // Count 2: after the delay the count reads 1 and the minus icon turns into
                // ic_delete, marking that the next tap removes the item.
                pbProgressBar.visibility = View.VISIBLE
                tvCount.visibility = View.GONE

                android.os.Handler(Looper.getMainLooper()).postDelayed({
                    pbProgressBar.visibility = View.GONE
                    // coerceAtLeast(1) keeps the delayed result from falling below 1, so starting
                    // from 2 it yields 1.
                    tvCount.text = (tvCount.text.toString().toInt() - 1).coerceAtLeast(1).toString()
                    tvCount.visibility = View.VISIBLE
                    ivMinus.setImageResource(R.drawable.ic_delete)


                }, 1000)

            } else {
                // Any other count goes down by one after the delay, with the same floor of 1, e.g.
                // 4 becomes 3.
                pbProgressBar.visibility = View.VISIBLE
                tvCount.visibility = View.GONE

                android.os.Handler(Looper.getMainLooper()).postDelayed({
                    pbProgressBar.visibility = View.GONE
                    tvCount.text = (tvCount.text.toString().toInt() - 1).coerceAtLeast(1).toString()
                    tvCount.visibility = View.VISIBLE
                }, 1000)
            }

        }

        // swallows clicks on this area
        llNoClick.setOnClickListener {

        }
        return view
    }


}

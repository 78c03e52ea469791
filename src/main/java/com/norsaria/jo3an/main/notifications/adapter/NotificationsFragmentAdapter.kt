/*
 * Shows each notification's title, body and created_at in a row inflated from item_notifications.
 * The adapter keeps the fragment's list by reference, so rows appended there appear once
 * notifyDataSetChanged is called. A null list gives zero rows.
 */
package com.norsaria.jo3an.main.notifications.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.notifications.model.Notifications

class NotificationsFragmentAdapter(
    var data: MutableList<Notifications.Data.Notification>?,
    var activity: MainActivity
) : RecyclerView.Adapter<NotificationsFragmentAdapter.NotificationsFragmentAdapterViewHolder>() {
    override fun onBindViewHolder(holder: NotificationsFragmentAdapterViewHolder, position: Int) {
        // Each field is read by position. A null field sets null text, which the TextView shows as
        // empty.
        holder.textTitle.text = data?.get(position)?.title
        holder.textDescription.text = data?.get(position)?.body
        holder.textCreatedAt.text = data?.get(position)?.created_at
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): NotificationsFragmentAdapterViewHolder {
        return NotificationsFragmentAdapterViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_notifications,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        // With a null list the count is 0, so onBindViewHolder is never called.
        return data?.size ?: 0
    }

    /**
     * The holder looks up its views once per inflated row, so binding does not search the view
     * tree again.
     */
    class NotificationsFragmentAdapterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image)
        val textTitle: TextView = view.findViewById(R.id.textTitle)
        val textDescription: TextView = view.findViewById(R.id.textDescription)
        val textCreatedAt: TextView = view.findViewById(R.id.textCreatedAt)
        val container: ConstraintLayout = view.findViewById(R.id.container)
    }

}

/*
 * Places a restaurant on a clustered map. The clusterer uses only the stored position, while the
 * name, photo, id, delivery time, online status, categories, rating and minimum order are carried
 * along for the screens that show the marker.
 */
package com.norsaria.jo3an.main.restaurants.model

import android.graphics.drawable.Drawable

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

class RestaurantMap(
    private val mPosition: LatLng, val name: String, val profilePhoto: Drawable, val id: String?,
    val delivery_time:String?,
    val online:String?,
    val type:List<RestaurantList.Data.Restaurant.Category>?,
    val rating:String?,
    val minimun_order:String
)
    : ClusterItem {
    override fun getPosition(): LatLng {
        return mPosition
    }

    /**
     * Title and snippet are both null, so the default marker info window has no text to show.
     */
    override fun getTitle(): String? {
        return null
    }

    override fun getSnippet(): String? {
        return null
    }

}

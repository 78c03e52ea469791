/*
 * Turns the map centre into the address being edited each time the camera settles. The listener
 * writes the coordinates and the geocoded country and city into the fragment's model, and swaps
 * the location label for a progress bar. It then hands the geocoder results, a disposable holder
 * and itself to the area reply and error consumers, which finish the screen once the server
 * answers.
 */
package com.norsaria.jo3an.main.addresses

import android.location.Geocoder
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.norsaria.jo3an.R
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.api.base.BaseApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * When the map stops moving, its centre becomes the address position: the geocoder names the place
 * and the server is asked whether it serves that area.
 */
class AddressesLocationCameraIdleListener(val owner: AddressesLocationMapReadyCallback, val map: GoogleMap) : GoogleMap.OnCameraIdleListener {
    override fun onCameraIdle() {
        val target = map.cameraPosition.target
        owner.owner.centerLocation = target
        // Both coordinates are stored as Double.toString text, so a centre at 24.7136 becomes
        // "24.7136" in the model.
        owner.owner.model.latitude = target.latitude.toString()
        owner.owner.model.longitude = target.longitude.toString()
        owner.owner.root.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        owner.owner.root.findViewById<TextView>(R.id.myLocation).visibility = View.GONE
        // The reply consumer reads the street from the first result and the area from the third.
        val addresses = try {
            // Asks for at most three results and waits for them on the calling thread; any
            // exception, such as no geocoder service or no network, leaves addresses null.
            Geocoder(owner.owner.mainActivity, Locale("en")).getFromLocation(target.latitude, target.longitude, 3)
        } catch (e: Exception) {
            null
        }
        // With no results both country and city become null rather than keeping the previous
        // place.
        owner.owner.model.country = addresses?.firstOrNull()?.countryName
        owner.owner.model.city = addresses?.firstOrNull()?.adminArea
        // The holder is filled after subscribe returns; this callback runs on the main thread and
        // replies are delivered there, so the consumers see element already set.
        val getAreaInformationDisposable = Ref.ObjectRef<Disposable?>()
        getAreaInformationDisposable.element = ApiService.create()
            .getAreaInformation(BaseApi.url + "restaurants/get_area_information?latitude=${target.latitude}&longitude=${target.longitude}")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                AddressesLocationFragmentAreaResponseConsumer(addresses, getAreaInformationDisposable, this),
                AddressesLocationFragmentAreaErrorConsumer(getAreaInformationDisposable, this)
            )
    }
}

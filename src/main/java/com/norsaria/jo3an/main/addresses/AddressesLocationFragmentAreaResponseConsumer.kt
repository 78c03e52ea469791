/*
 * Applies the server's reply about a geocoded location to the address form. On success it fills
 * the street, building, area and location text from the geocoder results and the shared model. On
 * no_such_record it makes the area row open a manual picker, then either restores the saved
 * address or clears the fields. Five token or account error codes log the user out. Whatever the
 * reply, the progress bar is then hidden, the location text is shown and the subscription is
 * disposed. Entry 0 of the address list supplies the street data and entry 2 supplies the
 * neighbourhood and municipality.
 */
package com.norsaria.jo3an.main.addresses

import android.location.Address
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.norsaria.jo3an.R
import com.norsaria.jo3an.api.base.MainReplay
import com.norsaria.jo3an.utils.logout
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

class AddressesLocationFragmentAreaResponseConsumer(val addresses: MutableList<Address?>?, val getAreaInformationDisposable: Ref.ObjectRef<Disposable?>,val owner :AddressesLocationCameraIdleListener): Consumer<MainReplay> {
    override fun accept(response: MainReplay) {
        // The match ignores case, so "Success" or "SUCCESS" also take this branch.
        if (response.message.equals("success", true)) {
            owner.owner.owner.root.findViewById<RelativeLayout>(R.id.areaClick).setOnClickListener(
                AddressesLocationFragmentAreaClickListener
            )
            // On the first reply while editing, the model's saved building number is kept in place
            // of the geocoder's subThoroughfare; every other reply takes the geocoder value.
            if (owner.owner.owner.edit && owner.owner.owner.firstArea) {
                if (addresses?.get(0)?.thoroughfare != null) {
                    if (addresses?.get(0)?.subThoroughfare != null) {
                        // For example, thoroughfare "Main St" with a saved building "12" gives
                        // more_details "Main St (12)" and leaves the building unchanged.
                        owner.owner.owner.model.more_details =
                            "${addresses?.get(0)?.thoroughfare} (${owner.owner.owner.model.building})"

                    } else {
                        owner.owner.owner.model.more_details =
                            "${addresses?.get(0)?.thoroughfare}"
                        owner.owner.owner.model.building = ""
                    }
                } else {
                    owner.owner.owner.model.more_details = ""
                    owner.owner.owner.model.building = ""
                }
            } else {
                // For example, thoroughfare "Main St" with subThoroughfare "5" gives more_details
                // "Main St (5)" and building "5". With no thoroughfare, both fields become empty.
                if (addresses?.get(0)?.thoroughfare != null) {
                    if (addresses?.get(0)?.subThoroughfare != null) {
                        owner.owner.owner.model.more_details =
                            "${addresses?.get(0)?.thoroughfare} (${addresses?.get(0)?.subThoroughfare})"
                        owner.owner.owner.model.building =
                            addresses?.get(0)?.subThoroughfare
                    } else {
                        owner.owner.owner.model.more_details =
                            "${addresses?.get(0)?.thoroughfare}"
                        owner.owner.owner.model.building = ""
                    }
                } else {
                    owner.owner.owner.model.more_details = ""
                    owner.owner.owner.model.building = ""
                }
            }
            // This is cleared here, so any later success reply takes the geocoder's building
            // instead of the saved one.
            owner.owner.owner.firstArea = false
            owner.owner.owner.root.findViewById<EditText>(R.id.street).setText(owner.owner.owner.model.more_details)
            owner.owner.owner.root.findViewById<EditText>(R.id.address_Building1).setText(owner.owner.owner.model.building)
            // The area text is "subLocality(subAdminArea)" from entry 2, with no space, e.g.
            // "Downtown(Central)". A null part prints as the text "null" in the template.
            owner.owner.owner.root.findViewById<AutoCompleteTextView>(R.id.area).setText("${addresses?.get(2)?.subLocality}(${addresses?.get(2)?.subAdminArea})")

            owner.owner.owner.root.findViewById<TextView>(R.id.myLocation).setText("${addresses?.get(2)?.subLocality}(${addresses?.get(2)?.subAdminArea})")

            // These model fields come from the same entry 2 as the area text shown, so the two
            // stay in step.
            owner.owner.owner.model.municipality =
                addresses?.get(2)?.subAdminArea
            owner.owner.owner.model.neighborhood = addresses?.get(2)?.subLocality

        } else if (response.errors.global.equals("user_not_defined")) {
            // An undefined user ends the session, as the token and account codes below do.
            logout(owner.owner.owner.mainActivity)
        } else if (response.errors.global.equals("no_such_record")) {
            // Area is not known to the server: let the user pick it manually
            owner.owner.owner.root.findViewById<RelativeLayout>(R.id.areaClick).setOnClickListener {
                owner.owner.owner.bottomSheet()
                owner.owner.owner.getArea()
                owner.owner.owner.root.findViewById<RelativeLayout>(R.id.L10).setBackgroundResource(R.drawable.rounded_addresses)

            }
            // Only the first reply while editing a completed address restores the saved values
            // into the views. Clearing firstArea sends later replies to the else branch.
            if (owner.owner.owner.edit && owner.owner.owner.firstArea && owner.owner.owner.model.completed == true) {
                owner.owner.owner.firstArea=false
                owner.owner.owner.root.findViewById<AutoCompleteTextView>(R.id.area).setText("${owner.owner.owner.model.neighborhood}(${owner.owner.owner.model.municipality})")

                owner.owner.owner.root.findViewById<TextView>(R.id.myLocation).setText("${owner.owner.owner.model.neighborhood}(${owner.owner.owner.model.municipality})")

                owner.owner.owner.root.findViewById<EditText>(R.id.street).setText(owner.owner.owner.model.more_details)
                owner.owner.owner.root.findViewById<EditText>(R.id.address_Building1).setText(owner.owner.owner.model.building)

            } else {
                // Otherwise the municipality still comes from geocoder entry 2. The neighborhood,
                // street and building are nulled in the model and emptied on screen.
                owner.owner.owner.model.municipality =
                    addresses?.get(2)?.subAdminArea
                owner.owner.owner.model.neighborhood = null

                owner.owner.owner.root.findViewById<AutoCompleteTextView>(R.id.area).setText("")

                owner.owner.owner.root.findViewById<TextView>(R.id.myLocation).setText("")

                owner.owner.owner.model.more_details = null
                owner.owner.owner.model.building = null

                owner.owner.owner.root.findViewById<EditText>(R.id.street).setText("")
                owner.owner.owner.root.findViewById<EditText>(R.id.address_Building1).setText("")
            }
        } else if (response.errors.global.equals("token_invalid")) {
            logout(owner.owner.owner.mainActivity)
        } else if (response.errors.global.equals("token_expired")) {
            logout(owner.owner.owner.mainActivity)
        } else if (response.errors.global.equals("token_not_provided")) {
            logout(owner.owner.owner.mainActivity)
        } else if (response.errors.global.equals("this_account_does_not_exist")) {
            logout(owner.owner.owner.mainActivity)
        }
        // This runs after every branch, including logout and any unmatched error code.
        owner.owner.owner.root.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        owner.owner.owner.root.findViewById<TextView>(R.id.myLocation).visibility = View.VISIBLE
        // The subscription is disposed last, after the views are updated; a null element is
        // skipped.
        getAreaInformationDisposable.element?.dispose()
    }
}

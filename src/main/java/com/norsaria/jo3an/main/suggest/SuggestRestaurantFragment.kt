/*
 * Collects a suggestion for a new restaurant or market (name, phone, notes, address and an
 * optional map point) and posts it to the backend. After onViewCreated sets labels for the current
 * mode, init wires the listeners: text watchers copy each field into the string fields and cut it
 * at a length limit, and the map icon opens a location picker dialog once location permission is
 * held. The dialog keeps the map's center in centerLocation, and its confirm button writes lat/lon
 * and fills the address field by reverse geocoding. sendData reads the string fields, not the
 * views, sends them on an IO thread and handles the reply on the main thread.
 */
package com.norsaria.jo3an.main.suggest

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Geocoder
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.LatLng
import com.mcxiaoke.koi.ext.KoiTextWatcher
import com.norsaria.jo3an.App
import com.norsaria.jo3an.R
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.api.base.MainReplay
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.utils.LocaleManager
import com.norsaria.jo3an.utils.ToastableType
import com.norsaria.jo3an.utils.dissmisLoading
import com.norsaria.jo3an.utils.removeFragment
import com.norsaria.jo3an.utils.revealShow
import com.norsaria.jo3an.utils.showLoading
import com.norsaria.jo3an.utils.showToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale

class SuggestRestaurantFragment : Fragment() {

    // === region:Varables
    private lateinit var mainActivity: MainActivity
    private lateinit var root: View
    var lat: String? = null
    var lon: String? = null
    /**
     * title, phone, notes and address mirror their inputs through the text watchers in init;
     * sendData reads these fields, not the views.
     */
    private var title = ""
    private var phone = ""
    private var notes = ""
    private var address = ""
    /**
     * The in-flight submit request; both result callbacks and onDestroyView dispose it.
     */
    private var subscription: Disposable? = null
    /**
     * The map's current center while the picker dialog is open; the camera idle listener updates
     * it and the confirm button copies it into lat/lon.
     */
    var centerLocation: LatLng? = null
    // === endregion:Varables

    // === region:LifeCycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        root = inflater.inflate(R.layout.fragment_suggest_restaurant, container, false)
        // The view is inflated with attachToRoot false, so it has no parent and rootView returns
        // root itself.
        return root.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws ClassCastException if the fragment is hosted by any other activity; every later
        // step uses mainActivity.
        mainActivity = activity as MainActivity
        // market runs before init and after root is inflated, because both look up views in root.
        market()
        init()
    }

    private fun market() {
        // App.market chooses the toolbar color and the market or restaurant wording for the title,
        // hint, address label and description.
        if (App.market) {
            root.findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.market))
            root.findViewById<TextView>(R.id.tv_fsr_title).text = resources.getString(R.string.market_name)
            root.findViewById<EditText>(R.id.rest_title).hint = resources.getString(R.string.market_name)
            root.findViewById<TextView>(R.id.tv_fsr_address).text = resources.getString(R.string.addressMarket)
            root.findViewById<TextView>(R.id.tv_fsr_description).text = resources.getString(R.string.you_can_suggest_market_to_add_to_app)
        } else {
            root.findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.colorPrimary))
            root.findViewById<TextView>(R.id.tv_fsr_title).text = resources.getString(R.string.restaurant_name)
            root.findViewById<EditText>(R.id.rest_title).hint = resources.getString(R.string.restaurant_name)
            root.findViewById<TextView>(R.id.tv_fsr_address).text = resources.getString(R.string.address)
            root.findViewById<TextView>(R.id.tv_fsr_description).text = resources.getString(R.string.you_can_suggest_restaurant_to_add_to_app)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Clear the saved state
        outState.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing here stops a pending reply from touching views or showing toasts after the
        // view is gone.
        subscription?.dispose()
    }

    override fun onAttach(context: Context) {
        // super receives the context returned by LocaleManager.setLocale instead of the original
        // one.
        val newContext = LocaleManager.setLocale(context)
        super.onAttach(newContext)
    }

    // === endregion:LifeCycle
    // === region:Helper Methods
    private fun init() {
        root.findViewById<ImageView>(R.id.back).setOnClickListener {
            removeFragment(mainActivity, this)
        }
        root.findViewById<ImageView>(R.id.openMap).setOnClickListener {
            // The dialog opens only if permission is already held when the icon is tapped.
            checkPermission(::applayIfLocationEnabeld)
        }
        // Each watcher stores the full text, then checks the trimmed length against a limit. If
        // the limit is passed, it shows a toast and puts back the first N raw characters. For
        // example, pasting 300 characters leaves 255; that setText runs the watcher again, which
        // stores the shortened text and passes the check.
        root.findViewById<EditText>(R.id.rest_title).addTextChangedListener(object : KoiTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                title = s.toString()
                if (s.trim().isNotEmpty()) {
                    if (s.toString().trim().length > 255) {
                        mainActivity.showToast(resources.getString(R.string.name_should_be_less_than_255))
                        root.findViewById<EditText>(R.id.rest_title).setText(s.subSequence(0, 255).toString())
                    }
                }
            }
        })
        // Same pattern as the name field, with a limit of 45 characters.
        root.findViewById<EditText>(R.id.phone_text).addTextChangedListener(object : KoiTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                phone = s.toString()
                if (s.trim().isNotEmpty()) {
                    if (s.toString().trim().length > 45) {
                        mainActivity.showToast(resources.getString(R.string.phone_must_be_less_than_45))
                        root.findViewById<EditText>(R.id.phone_text).setText(s.subSequence(0, 45).toString())
                    }
                }
            }
        })
        // Same pattern, with a limit of 2500 characters.
        root.findViewById<EditText>(R.id.notes_text).addTextChangedListener(object : KoiTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                notes = s.toString()
                if (s.trim().isNotEmpty()) {
                    if (s.toString().trim().length > 2500) {
                        mainActivity.showToast(resources.getString(R.string.notes_should_be_less_than_2500))
                        root.findViewById<EditText>(R.id.notes_text).setText(s.subSequence(0, 2500).toString())
                    }
                }
            }
        })
        // Same pattern, with a limit of 191 characters; setText from the map dialog also passes
        // through here.
        root.findViewById<AutoCompleteTextView>(R.id.address_text).addTextChangedListener(object : KoiTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                address = s.toString()
                if (s.trim().isNotEmpty()) {
                    if (s.toString().trim().length > 191) {
                        mainActivity.showToast(resources.getString(R.string.address_should_be_less_than_191))
                        root.findViewById<AutoCompleteTextView>(R.id.address_text).setText(s.subSequence(0, 191).toString())
                    }
                }
            }
        })
        root.findViewById<Button>(R.id.submit).setOnClickListener {
            sendData()
        }
    }

    fun checkPermission(funResult: () -> Unit) {
        var fineLocationPermissionCheck = ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION)
        val coarseLocationPermissionCheck = ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_COARSE_LOCATION)

        // funResult runs only when both fine and coarse location are granted. Otherwise a request
        // with code 1001 goes to mainActivity and funResult is not called by this method.
        if (fineLocationPermissionCheck == PackageManager.PERMISSION_GRANTED && coarseLocationPermissionCheck == PackageManager.PERMISSION_GRANTED){
            funResult()
        } else {
            ActivityCompat.requestPermissions(mainActivity,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                    1001)
        }
    }

    fun applayIfLocationEnabeld() {
        showSelectLocationDialog()
    }

    private fun showSelectLocationDialog() {
        // Lets only the first location fix move the camera, so later fixes don't pull the map away
        // from where the user has panned.
        var firstCurrentLocation = true
        val builder = AlertDialog.Builder(mainActivity, R.style.MyAlertDialogStyle)
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_select_location, null)
        builder.setView(dialogView)
        val alertDialog = builder.create()
        // Starts at the previously confirmed point, or at (0.0, 0.0) when nothing has been picked
        // yet.
        centerLocation = LatLng(lat?.toDouble() ?: 0.0, lon?.toDouble() ?: 0.0)

        dialogView.findViewById<Button>(R.id.back).setOnClickListener {
            // Closes the dialog with the reverse reveal animation instead of dismissing it
            // directly.
            mainActivity.revealShow(root.findViewById<ImageView>(R.id.openMap), dialogView, false, alertDialog)
        }
        dialogView.findViewById<Button>(R.id.addAddress2).setOnClickListener {
            try {
                // lat/lon are set before geocoding, so they stay set even if the lookup below
                // fails.
                centerLocation?.let {
                    lat = it.latitude.toString()
                    lon = it.longitude.toString()
                }
                val geocoder: Geocoder = Geocoder(mainActivity, Locale.getDefault())
                // Asks for at most one result. An empty list makes addresses[0] throw, and the
                // empty catch swallows that along with any geocoder failure, leaving the address
                // text unchanged.
                val addresses = geocoder.getFromLocation(centerLocation?.latitude ?: 0.0, centerLocation?.longitude ?: 0.0, 1)
                address = addresses[0].getAddressLine(0)
                // This setText runs the address watcher, which stores the address again and
                // applies the 191-character limit.
                root.findViewById<AutoCompleteTextView>(R.id.address_text).setText(address)
            } catch (e: Throwable) {

            }

            mainActivity.revealShow(root.findViewById<ImageView>(R.id.openMap), dialogView, false, alertDialog)
        }

        val mapView = dialogView.findViewById<MapView>(R.id.map)
        if (mapView != null) {
            // A MapView inside a dialog doesn't follow the fragment lifecycle, so onCreate and
            // onResume are called by hand for it to render.
            mapView.onCreate(null)
            mapView.onResume()
            try {
                MapsInitializer.initialize(mainActivity)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            mapView.getMapAsync { mMap: GoogleMap ->
                mMap.uiSettings?.isMapToolbarEnabled = false
                mMap.uiSettings?.isCompassEnabled = false
                mMap.uiSettings?.isMyLocationButtonEnabled = false
                // Requires location permission, which checkPermission confirmed before this dialog
                // was opened.
                mMap.isMyLocationEnabled = true
                mMap.mapType = GoogleMap.MAP_TYPE_NORMAL
                mMap.setOnMyLocationChangeListener {
                    if (firstCurrentLocation) {
                        firstCurrentLocation = false
                        // === to move Map To Current Location
                        centerLocation = LatLng(lat?.toDouble() ?: 0.0, lon?.toDouble() ?: 0.0)
                        // A coordinate of exactly 0.0 counts as "no previous pick", so the first
                        // device fix is used instead. The camera then zooms to level 12 on the
                        // chosen point.
                        if (centerLocation?.latitude == 0.0 || centerLocation?.longitude == 0.0)
                            centerLocation = LatLng(it.latitude, it.longitude)
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(centerLocation, 12f))
                    }
                }
                mMap.setOnCameraIdleListener {
                    // The point under the middle of the map becomes the pick, so the user selects
                    // a location by panning the map under the center.
                    val centerPoint = mMap.getCameraPosition()
                    centerLocation = centerPoint?.target
                }
            }
        }
        alertDialog.setOnShowListener {
            // Plays the opening reveal from the map icon once the dialog is shown.
            mainActivity.revealShow(root.findViewById<ImageView>(R.id.openMap), dialogView, true, null)
        }
        alertDialog.setOnKeyListener { dialog, keyCode, event ->
            var result = false
            // Back is intercepted so it plays the closing reveal; returning true stops the default
            // dismiss.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                mainActivity.revealShow(root.findViewById<ImageView>(R.id.openMap), dialogView, false, alertDialog)
                result = true
            }
            result
        }
        // Both calls happen before show, and the transparent background leaves only the dialog
        // view's own shape visible during the reveal.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.show()
    }

    private fun sendData() {
        // Only the name is required. Phone, notes and address may be empty, and lat/lon may be
        // null.
        if (title.trim().isEmpty()) {
            mainActivity.showToast(resources.getString(R.string.restaurant_name_is_required))
            return
        }
        // Every path that reaches the request dismisses this loading indicator in one of the two
        // callbacks.
        mainActivity.showLoading()
        // Held in a field so both callbacks, and onDestroyView, can dispose it. The callbacks run
        // later on the main thread, after the assignment has finished.
        subscription = ApiService.create().suggestionRestaurant(title, phone, notes, address, lat, lon)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).distinctUntilChanged()
                .subscribe({ res: MainReplay ->
                    if (res.message.equals("success", true)) {
                        // The message is compared to "success" ignoring case; any other message
                        // shows the generic error toast.
                        mainActivity.showToast(resources.getString(R.string.message_send_successful), ToastableType.Success)
                        // Each setText("") also runs that field's watcher, which sets the matching
                        // string field to "".
                        root.findViewById<EditText>(R.id.rest_title).setText("")
                        root.findViewById<EditText>(R.id.phone_text).setText("")
                        root.findViewById<EditText>(R.id.notes_text).setText("")
                        root.findViewById<AutoCompleteTextView>(R.id.address_text).setText("")
                        // The sent values, and the point picked on the map, are cleared here.
                        title = ""; phone = ""; notes = ""; address = ""; lat = null; lon = null
                    } else {
                        mainActivity.showToast(resources.getString(R.string.someError))
                    }
                    mainActivity.dissmisLoading()
                    subscription?.dispose()
                }, {
                    // Any error from the request, whether network or parsing, shows the
                    // no-internet message and keeps the form contents for another try.
                    mainActivity.showToast(resources.getString(R.string.noInternet))
                    mainActivity.dissmisLoading()
                    subscription?.dispose()
                })
    }

    // === endregion:Helper Methods
}

/*
 * Splash screen that gates entry to MainActivity on location settings and permission. Each time it
 * becomes visible, onStart checks the GPS provider: if it is off, enableGPS asks Play Services to
 * resolve the location settings, and the result returns through onActivityResult. Otherwise
 * startApp branches on the stored user. With no user, getLastLocation saves one location fix and
 * its neighborhood in Hawk before opening MainActivity. With a user, it needs the fine-location
 * permission and then opens MainActivity after a short delay. The permission launcher re-enters
 * startApp on grant, so every route goes through startApp.
 */
package com.norsaria.jo3an.splash

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.Window
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.norsaria.jo3an.App
import com.norsaria.jo3an.R
import com.norsaria.jo3an.firstTime
import com.norsaria.jo3an.showDialogReview
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.utils.LocaleManager
import com.norsaria.jo3an.utils.SingleShotLocationProvider
import com.norsaria.jo3an.utils.dialogPermissions
import com.norsaria.jo3an.utils.setStatusBarColor
import com.norsaria.jo3an.utils.user
import com.orhanobut.hawk.Hawk
import com.zoho.livechat.android.MbedableComponent
import com.zoho.livechat.android.ZohoLiveChat
import java.util.Locale

class SplashActivity : AppCompatActivity() {

    /**
     * Registered as a field so it exists before the activity starts, as the result API requires.
     * When the system will no longer show a rationale, the dialog sends the user to this app's
     * settings page instead of restarting the splash.
     */
    private val locationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            if (it) {
                startApp()
            } else if (shouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION)) {
                dialogPermissions(
                    this@SplashActivity, findViewById<LottieAnimationView>(R.id.animationView),
                    resources.getString(R.string.location_request_message)
                ) { restartApp(this@SplashActivity, false) }
            } else {
                dialogPermissions(
                    this@SplashActivity, findViewById<LottieAnimationView>(R.id.animationView),
                    resources.getString(R.string.allowing_us_access_to_the_address)
                ) { startInstalledAppDetailsActivity() }
            }
        }

    /**
     * NEW_TASK lets the settings screen open outside this activity's task.
     */
    fun startInstalledAppDetailsActivity() {
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", packageName, null)
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * Only resets shared values; routing waits for onStart so it also runs when the user comes
     * back from a settings screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_splash)
        setStatusBarColor(this, R.color.colorPrimary)
        ZohoLiveChat.Chat.setVisibility(MbedableComponent.CHAT, false)

        Hawk.put("Grocery", "restaurant")
        App.market = false
        firstTime = true
        showDialogReview = true
    }

    /**
     * With isLogin false the splash relaunches itself, and with true MainActivity opens.
     * CLEAR_TASK with NEW_TASK leaves the new activity alone in a fresh task, and this activity
     * finishes first.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    fun restartApp(context: Context?, isLogin: Boolean) {
        val intent: Intent = if (!isLogin) Intent(context, SplashActivity::class.java)
        else Intent(context, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        finish()
        context?.startActivity(intent)
    }

    fun startApp(){
        // Clears the fragment list and MainActivity's static currentFragment so MainActivity does
        // not start from a leftover screen.
        supportFragmentManager.fragments.clear()
        MainActivity.currentFragment = null
        val checkPermission =
            ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION)
        if (com.norsaria.jo3an.utils.user == null) {
            getLastLocation()
        } else {
            if (checkPermission != PackageManager.PERMISSION_GRANTED)
                locationPermission.launch(ACCESS_FINE_LOCATION)
            else {
                // Waits 1500 ms on the main thread. On SDK 23 or lower, MainActivity is opened
                // through a context built with the saved language, which falls back to "en" when
                // empty.
                Handler(Looper.getMainLooper()).postDelayed({
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    var lang = LocaleManager.getLanguage(this@SplashActivity)
                    if (lang == "")lang = "en"
                    restartApp(LocaleManager.setNewLocale(this@SplashActivity,lang), true)
                } else {
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
            }, 1500)

            }
        }
    }

    /**
     * The request is built only for the settings check, so its intervals never drive updates here.
     * setAlwaysShow asks for the enable-location dialog to be shown. If the settings are already
     * met, the listener does nothing more.
     */
    private fun enableGPS() {
        val locationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setInterval(2000)
            .setFastestInterval(1000)
        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        builder.setAlwaysShow(true)
        val result = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build())
        result.addOnCompleteListener {
            try {
                it.getResult(ApiException::class.java)
            } catch (ex: ApiException) {
                when (ex.statusCode) {
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                        try {
                            (ex as ResolvableApiException).startResolutionForResult(
                                this@SplashActivity,
                                1002
                            )
                        } catch (ignored: IntentSender.SendIntentException) {
                            buildAlertMessageNoGps()
                        }
                    }
                    // Cases that cannot be resolved in place fall back to the manual-settings
                    // dialog.
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> buildAlertMessageNoGps()
                }
            }
        }
    }

    /**
     * Any result other than OK for code 1002 runs the settings check again, so declining shows the
     * prompt again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1002) when (resultCode) {
            RESULT_OK -> startApp()
            else -> enableGPS()
        }
    }

    /**
     * Wraps the base context with the stored locale so this screen's resources load in the saved
     * language.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleManager.setLocale(newBase))
    }

    /**
     * Used only when there is no stored user. It requests the permission if it is missing, and the
     * launcher's grant path calls startApp and then this method again.
     */
    private fun getLastLocation() {
        val check = ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION)

        if (check != PackageManager.PERMISSION_GRANTED)
            locationPermission.launch(ACCESS_FINE_LOCATION)
        else {
            if (check != PackageManager.PERMISSION_GRANTED)
                enableGPS()

            SingleShotLocationProvider.requestSingleUpdate(
                this,
                object : SingleShotLocationProvider.MyLocationCallback {

                    override fun onNewLocationAvailable(location: SingleShotLocationProvider.GPSCoordinates) {

                        Log.d("Location", "my location is $location")
                        // Coordinates are stored as strings, for example 31.95 becomes "31.95".
                        Hawk.put("Longitude", location.longitude.toString())
                        Hawk.put("Latitude", location.latitude.toString())

                        //to get the location name from the location latitude and longitude
                        val geocoder = Geocoder(this@SplashActivity, Locale("en"))
                        try {
                            val addresses = geocoder.getFromLocation(
                                location.latitude,
                                location.longitude,
                                1
                            )

                            // Takes the first address's subLocality and falls back to adminArea.
                            // For example, with no district but a province present, the province
                            // name is stored. An empty result makes get(0) throw and go to the
                            // catch.
                            val neighborhood = addresses?.get(0)?.subLocality?: addresses?.get(0)?.adminArea
                            Hawk.put("NEIGHBORHOOD", neighborhood)
                            supportFragmentManager.fragments.clear()
                            MainActivity.currentFragment = null
                            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                            finish()

                        } catch (e: Exception) {
                            // Any geocoding failure still opens MainActivity, only without storing
                            // a neighborhood.
                            supportFragmentManager.fragments.clear()
                            MainActivity.currentFragment = null
                            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                            finish()
                        }
                    }
                })
        }
    }

    /**
     * Not cancelable, so a button must be chosen. "Yes" opens the device location settings and
     * closes the splash. "No" only dismisses the dialog.
     */
    private fun buildAlertMessageNoGps() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(resources.getString(R.string.location_message))
            .setCancelable(false)
            .setPositiveButton(
                resources.getString(R.string.yes)
            ) { dialog, id ->
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                finish()
            }
            .setNegativeButton(
                resources.getString(R.string.no)
            ) { dialog, id -> dialog.cancel() }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Runs again when returning from the settings screen, so turning GPS on there leads straight
     * into startApp.
     */
    override fun onStart() {
        super.onStart()
        val manager = getSystemService(LOCATION_SERVICE) as LocationManager
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            enableGPS()
        else startApp()
    }

    /**
     * finishAffinity also closes every activity below this one in the task, so going back exits
     * the app.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishAffinity()
    }
}

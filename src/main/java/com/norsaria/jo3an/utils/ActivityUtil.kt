/*
 * Shared Activity helpers for dialogs, locale switching, saved session data, fragment navigation,
 * reorder calls and map marker bitmaps. Every dialog here inflates a layout holding a view with id
 * dialog, plays revealShow(true) from its show listener and later revealShow(false), which
 * dismisses the dialog only when the shrink animation ends. The loading dialog and the login
 * dialog share the top-level alertDialog slot, so dissmisLoading closes whichever of them was
 * stored last; imageDialog is a separate slot. Session data lives in Hawk under "User", "Token",
 * "Lang" and "FCMTOKEN". reorder and deleteCart call each other when the server reports items
 * already in the cart.
 */
package com.norsaria.jo3an.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.makeramen.roundedimageview.RoundedImageView
import com.norsaria.jo3an.App
import com.norsaria.jo3an.R
import com.norsaria.jo3an.account.AccountActivity
import com.norsaria.jo3an.account.activation.model.ActivationResult
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.basket.BasketFragment
import com.norsaria.jo3an.main.coupons.OffersFragment
import com.norsaria.jo3an.main.home.HomeFragment
import com.norsaria.jo3an.main.markets.market.MarketFragment
import com.norsaria.jo3an.main.markets.searchMarket.SearchProductMarketFragment
import com.norsaria.jo3an.main.profile.MyAccountFragment
import com.norsaria.jo3an.notification.model.SendNotificationModel
import com.norsaria.jo3an.splash.SplashActivity
import com.norsaria.jo3an.utils.component.spinner.NorsariaSpinnerAdapter
import com.orhanobut.hawk.Hawk

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Shows a three-choice language dialog with the current language preselected. Picking a different
 * language animates the dialog closed, stores the code under "Lang", restarts the app through the
 * context returned by LocaleManager.setNewLocale, and then sends the push token again with the new
 * language. isLogin only decides which activity the restart opens.
 */
fun changeLanguage(activity: Activity, startView: View, isLogin: Boolean = false) {
    val dialogBuilderAdd = AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
    val inflaterAdd = activity.layoutInflater
    val dialogViewAdd = inflaterAdd.inflate(R.layout.dialog_change_language, null)
    dialogBuilderAdd.setView(dialogViewAdd)
    val alertDialog = dialogBuilderAdd.create()
    // The title feature is removed and the window background made transparent, so only the
    // inflated layout's own shape shows around the reveal.
    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    val arabicLanguage = dialogViewAdd.findViewById<RadioButton>(R.id.arabic)
    val englishLanguage = dialogViewAdd.findViewById<RadioButton>(R.id.english)
    val turkLanguage = dialogViewAdd.findViewById<RadioButton>(R.id.turk)
    var language = LocaleManager.getLanguage(activity)
    // When getLanguage returns an empty value, "en" is used, so the English button starts checked.
    if (language == "")
        language = "en"
    // A code other than ar, en or tr leaves every button unchecked and uncoloured.
    when (language) {
        "ar" -> {
            arabicLanguage.isChecked = true
            arabicLanguage.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark))
        }
        "en" -> {
            englishLanguage.isChecked = true
            englishLanguage.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark))
        }
        "tr" -> {
            turkLanguage.isChecked = true
            turkLanguage.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark))
        }
    }
    arabicLanguage.setOnClickListener {
        // Tapping the language that is already active does nothing, and the dialog stays open.
        if (LocaleManager.getLanguage(activity) != "ar") {
            activity.revealShow(startView, dialogViewAdd, false, alertDialog)
            // "Lang" is written before setToken runs, because setToken reads it for the language
            // it sends to the server.
            Hawk.put("Lang", "ar")
            restartApp(LocaleManager.setNewLocale(activity, "ar"), isLogin)
            // setToken gets the old activity as its context; it only needs it to read the device
            // id.
            setToken(activity)
        }
    }
    englishLanguage.setOnClickListener {
        if (LocaleManager.getLanguage(activity) != "en") {
            activity.revealShow(startView, dialogViewAdd, false, alertDialog)
            Hawk.put("Lang", "en")
            restartApp(LocaleManager.setNewLocale(activity, "en"), isLogin)
            setToken(activity)
        }
    }
    turkLanguage.setOnClickListener {
        if (LocaleManager.getLanguage(activity) != "tr") {
            activity.revealShow(startView, dialogViewAdd, false, alertDialog)
            Hawk.put("Lang", "tr")
            restartApp(LocaleManager.setNewLocale(activity, "tr"), isLogin)
            setToken(activity)
        }
    }
    alertDialog.setOnShowListener {
        activity.revealShow(startView, dialogViewAdd, true, null)
    }
    // The back key is consumed so the dialog shrinks away through revealShow instead of closing at
    // once.
    alertDialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                activity.revealShow(startView, dialogViewAdd, false, alertDialog)
                return true
            }
            return false
        }
    })
    alertDialog.show()
}

/**
 * Opens AccountActivity when isLogin is true and SplashActivity otherwise. CLEAR_TASK with
 * NEW_TASK removes every activity in the existing task, so no screen built with the old locale
 * survives.
 */
fun restartApp(context: Context?, isLogin: Boolean) {
    val intent: Intent = if (!isLogin) {
        Intent(context, SplashActivity::class.java)
    } else {
        Intent(context, AccountActivity::class.java)
    }
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context?.startActivity(intent)
}

/**
 * Scales by the screen's physical horizontal dpi over the 160 baseline, not by the logical
 * density. For example, with xdpi 320 the factor is 2, so 10 dp gives 20 px after rounding.
 */
fun Activity.convertDpToPx(dp: Int): Int {
    return Math.round(dp * (resources.displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT))
}

/**
 * Builds the default spinner adapter from data and changes the caller's list in place. The hint is
 * put at index 0 only when the list has fewer than 5 items: 3 items become 4 with the hint first,
 * while 5 or more items get no hint.
 */
fun Activity.getDefaultSpinnerAdapter(hint: String, data: MutableList<String>) =
        NorsariaSpinnerAdapter(
                context = this,
                resource = R.layout.item_spinner_default,
                items = data.apply {
                    if (data.size < 5) add(0, hint)
                },
                itemResID = R.id.spinnerItemDefault
        )

/**
 * Single shared slot for the loading dialog and the login dialog. Storing a new dialog drops the
 * old reference, and dismissing does not clear the slot.
 */
var alertDialog: AlertDialog? = null

fun Activity.showLoading(cancellable: Boolean = true) {
    try {
        // Any dialog already held in alertDialog is dismissed first, so at most one of them is
        // tracked.
        dissmisLoading()
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_loading, null)
        dialogBuilder.setView(dialogView)
        alertDialog = dialogBuilder.create()
        alertDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog?.setCancelable(!cancellable)
        loadResourceImage(dialogView.findViewById(R.id.logo), R.drawable.loading)
        alertDialog?.show()
    } catch (e: Throwable) {
        Log.e("Jo3aan : ", Gson().toJson(e))
    }
}

/**
 * Dismisses whatever alertDialog holds at the moment, including a login dialog; any exception from
 * dismiss is ignored.
 */
fun Activity.dissmisLoading() {
    try {
        alertDialog?.dismiss()
    } catch (e: Throwable) {
    }
}

/**
 * Plays a circular reveal on the view with id dialog inside dialogView: show true grows it open,
 * show false shrinks it and dismisses dialog only once the animation ends. viewStartAnim must not
 * be null, since its size is read with !!.
 */
fun Activity.revealShow(viewStartAnim: View?, dialogView: View?, show: Boolean, dialog: Dialog?) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        val v = dialogView?.findViewById<View>(R.id.dialog)
        val width = v?.width
        val height = v?.height
        // The end radius is the dialog view's diagonal, so the circle covers it fully. For
        // example, a 300 x 400 view gives 500. A null view gives 0.
        val hypotenuse = Math.hypot(width?.toDouble() ?: 0.0, height?.toDouble() ?: 0.0)
        val finalRadius = hypotenuse.toInt()
        val position = IntArray(2)
        viewStartAnim?.getLocationInWindow(position)
        // The circle's centre is the start view's horizontal middle in window coordinates, and 56
        // px below its bottom edge vertically.
        val cx = position[0] + viewStartAnim?.width!! / 2
        val cy = position[1] + viewStartAnim!!.height + 56

        if (show) {
            // With no dialog view found, no animation runs.
            if (v != null) {
                try {
                    val reveal = ViewAnimationUtils
                            .createCircularReveal(v, cx, cy, 0f, finalRadius.toFloat())
                    // The view is made visible before the animation starts so that the growing
                    // circle can be seen.
                    v.visibility = View.VISIBLE
                    reveal.duration = 500
                    reveal.start()
                } catch (s: Throwable) {
                }
            }
        } else {
            try {
                if (v != null) {
                    val reveal = ViewAnimationUtils
                            .createCircularReveal(v, cx, cy, finalRadius.toFloat(), 0f)
                    reveal.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            // Dismissal waits for the end of the 500 ms shrink, and the view is
                            // then hidden.
                            dialog?.dismiss()
                            v.visibility = View.INVISIBLE
                        }
                    })
                    reveal.duration = 500
                    reveal.start()
                }
            } catch (e: Throwable) {
            }
        }
    } else {
        // Before Lollipop there is no animation: show does nothing, and hiding dismisses the
        // dialog at once.
        if (!show)
            dialog?.dismiss()
    }
}

/**
 * Non-cancelable confirmation dialog with its title hidden and body as its text. Confirm closes it
 * and runs callBack; the back button closes it and also finishes this activity; the hardware back
 * key only closes it.
 */
fun Activity.dialogPermissions(view: View, body: String, callBack: () -> Unit) {
    val dialogBuilderAdd = AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
    val inflaterAdd = layoutInflater
    val dialogViewAdd = inflaterAdd.inflate(R.layout.dialog_delete_confirmation, null)
    dialogBuilderAdd.setView(dialogViewAdd)
    val alertDialog = dialogBuilderAdd.create()
    alertDialog.setCancelable(false)
    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialogViewAdd.findViewById<TextView>(R.id.title).visibility = View.GONE
    dialogViewAdd.findViewById<TextView>(R.id.body).text = body
    dialogViewAdd.findViewById<Button>(R.id.confirm).setOnClickListener {
        revealShow(view, dialogViewAdd, false, alertDialog)
        // callBack runs at once, while the dialog is still shrinking, because revealShow dismisses
        // it only after 500 ms.
        callBack.invoke()
    }
    dialogViewAdd.findViewById<Button>(R.id.back).setOnClickListener {
        revealShow(view, dialogViewAdd, false, alertDialog)
        finish()
    }
    alertDialog.setOnShowListener {
        revealShow(view, dialogViewAdd, true, null)
    }
    alertDialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                revealShow(view, dialogViewAdd, false, alertDialog)
                return true
            }
            return false
        }
    })
    alertDialog.show()
}

fun Activity.setStatusBarColor(color: Int) {

    // An android version check, the status bar color can only be set in android 5+
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // Change color status of the activity
        window.statusBarColor = ContextCompat.getColor(this, color)
    }
}

/**
 * Looks in the fragment manager of App.currentDisplayedActivity, not of the receiver, and asks
 * every top-level SearchProductMarketFragment to reload its dishes. Child fragments are not
 * searched.
 */
fun Activity.refreshDishes() {
    val fragmentManager = App.currentDisplayedActivity.supportFragmentManager
    for (fragment in fragmentManager.fragments) {
        if (fragment is SearchProductMarketFragment) {
            fragment.refreshGetDishes()
        }
    }
}

/**
 * Same lookup as refreshDishes, but it calls refresh on every top-level MarketFragment.
 */
fun Activity.refresh() {
    val fragmentManager = App.currentDisplayedActivity.supportFragmentManager
    for (fragment in fragmentManager.fragments) {
        if (fragment is MarketFragment) {
            fragment.refresh()
        }
    }
}

/**
 * Stores the user as JSON under "User"; a null user is stored as the JSON text null.
 */
fun SaveUser(user: ActivationResult.Data.User?) {
    Hawk.put("User", Gson().toJson(user))
}

fun getUser(): ActivationResult.Data.User? {
    // Gson returns null for a null string, so this returns null when nothing has been saved under
    // "User".
    return Gson().fromJson(Hawk.get<String>("User"), ActivationResult.Data.User::class.java)
}

/**
 * Clears the stored token and user, finishes this activity and the ones below it with the same
 * affinity, and then opens AccountActivity. The start call still works after finishAffinity,
 * because the activity object is still alive.
 */
fun Activity.logout() {
    Hawk.put("Token", null)
    Hawk.put("User", null)
    finishAffinity()
    startActivity(Intent(this, AccountActivity::class.java))
}

/**
 * Tries the market: scheme first; if starting it throws, for example because no app handles that
 * scheme, it opens the store's https page instead.
 */
fun Activity.openInPlay() {
    val appPackageName = packageName // getPackageName() from Context or Activity object
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
    } catch (e: Throwable) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
    }
}

/**
 * Non-cancelable login prompt stored in the shared alertDialog slot, so a later dissmisLoading or
 * showLoading closes it too. Log in opens AccountActivity and then animates the prompt away; back
 * only closes it.
 */
fun Activity.showLogIn(view: View) {
    try {
        dissmisLoading()
        val dialogBuilderAdd = AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
        val inflaterAdd = layoutInflater
        val dialogViewAdd = inflaterAdd.inflate(R.layout.dialog_log_in, null)
        dialogBuilderAdd.setView(dialogViewAdd)
        alertDialog = dialogBuilderAdd.create()
        alertDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog?.setCancelable(false)
        dialogViewAdd.findViewById<Button>(R.id.log_in).setOnClickListener {
            startActivity(Intent(this, AccountActivity::class.java))
            // The click and key handlers read the shared alertDialog when they fire, not when they
            // were set up.
            revealShow(view, dialogViewAdd, false, alertDialog)
        }
        dialogViewAdd.findViewById<Button>(R.id.back).setOnClickListener {
            revealShow(view, dialogViewAdd, false, alertDialog)
        }
        alertDialog?.setOnShowListener {
            revealShow(view, dialogViewAdd, true, null)
        }
        alertDialog?.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    revealShow(view, dialogViewAdd, false, alertDialog)
                    return true
                }
                return false
            }
        })
        alertDialog?.show()
    } catch (e: Throwable) {
        Log.e("Jo3aan : ", Gson().toJson(e))
    }
}

/**
 * Uses the window token of the content view; if no content view is found, nothing happens.
 */
fun Activity.hideKeyboard() {
    val view = findViewById<View>(android.R.id.content)
    if (view != null) {
        val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

fun Activity.showKeyboard() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // toggleSoftInput hides the keyboard if it is already showing, so this does not always show
    // it.
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
}

/**
 * Slides the view right by its own width while fading it out over 400 ms, then runs callBack. The
 * listener stays on the view's shared ViewPropertyAnimator, so later animate() calls on the same
 * view also run it unless they replace it.
 */
fun View.animateGone(callBack: () -> Unit) {
    animate().translationX(width.toFloat()).alpha(0.0f)
            .setDuration(400)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    callBack()
                }
            })
}

/**
 * Asks the server to copy an order into the basket. On success it shows a toast and calls getNav.
 * If the basket already has items, it asks for confirmation, clears the whole basket through
 * deleteCart, and deleteCart calls reorder again. Token and account errors log out, and other
 * errors show a toast.
 */
fun MainActivity.reorder(order_id: String, view: View) {
    var disposable: Disposable? = null
    // The callbacks are delivered on the main thread after subscribe has returned, so disposable
    // is already assigned when they dispose it.
    disposable = ApiService.Factory.create()
            .getReorder(BaseApi.url + "v2/orders/reorder?order_id=" + order_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe(
                    {
                        // errors is read only when message is not "success".
                        if (it.message == "success") {

                            val message = resources.getString(R.string.Add_to_basket_success)
                            showToast(this, message, ToastableType.Success)
                            getNav()
                        } else if (it.errors.global == "user_not_defined") {
                            logout()
                        } else if (it.errors.global == "you_have_existing_items_in_cart") {
                            // Confirming passes "all" with no dish id, so the whole basket is
                            // deleted before this order is retried.
                            confirmOrderDialog(view) {
                                deleteCart("all", null, order_id, view)
                            }
                        } else if (it.errors.global == "token_invalid") {
                            logout()
                        } else if (it.errors.global == "token_expired") {
                            logout()
                        } else if (it.errors.global == "token_not_provided") {
                            logout()
                        } else if (it.errors.global == "this_account_does_not_exist") {
                            logout()
                        } else if (it.errors.global == "validation_error") {
                            val message = resources.getString(R.string.validation_error)
                            showToast(this, message)
                        } else {
                            val message = resources.getString(R.string.someError)
                            showToast(this, message)
                        }
                        dissmisLoading()
                        disposable?.dispose()
                    },
                    {
                        disposable?.dispose()
                        dissmisLoading()
                    }
            )
}

/**
 * Shows the loading dialog, then deletes basket items by delete_type and cart_dish_id. On success
 * it refreshes through getNav and retries reorder for order_id. On a network failure it shows the
 * no-internet toast.
 */
fun MainActivity.deleteCart(delete_type: String = "", cart_dish_id: String? = "", order_id: String, view: View) {
    showLoading()
    var disposable: Disposable? = null
    try {
        disposable = ApiService.Factory.create().deleteCart(delete_type, cart_dish_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe(
                        {
                            disposable?.dispose()
                            // After a successful delete, reorder is started before the
                            // dissmisLoading below; reorder's own result closes the loading dialog
                            // again.
                            if (it.message == "success") {
                                getNav()
                                reorder(order_id, view)
                            } else if (it.errors.global == "the_selected_restaurant_does_not_deliver_to_your_location") {
                            } else if (it.errors.global == "user_not_defined") {
                                logout()
                            } else if (it.errors.global == "token_invalid") {
                                logout()
                            } else if (it.errors.global == "token_expired") {
                                logout()
                            } else if (it.errors.global == "token_not_provided") {
                                logout()
                            } else if (it.errors.global == "this_account_does_not_exist") {
                                logout()
                            } else if (it.errors.global == "validation_error") {
                                val message = resources.getString(R.string.validation_error)
                                showToast(this, message)
                            } else {
                                val message = resources.getString(R.string.someError)
                                showToast(this, message)
                            }
                            dissmisLoading()
                        },
                        {
                            dissmisLoading()
                            disposable?.dispose()
                            val message = resources.getString(R.string.noInternet)
                            showToast(this, message)
                        }
                )
    } catch (e: Throwable) {
        Log.e("Error:", e.stackTrace.toString())
    }
}

/**
 * Non-cancelable warning dialog that uses the warning strings. Confirm closes it and runs callBack
 * at once; back and the hardware back key only close it.
 */
fun MainActivity.confirmOrderDialog(view: View, callBack: () -> Unit) {
    val dialogBuilderAdd = AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
    val inflaterAdd = layoutInflater
    val dialogViewAdd = inflaterAdd.inflate(R.layout.dialog_delete_confirmation, null)
    dialogBuilderAdd.setView(dialogViewAdd)
    val alertDialog = dialogBuilderAdd.create()
    alertDialog.setCancelable(false)
    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialogViewAdd.findViewById<TextView>(R.id.title).text = resources.getString(R.string.Warning)
    dialogViewAdd.findViewById<TextView>(R.id.body).text = resources.getString(R.string.WarningMsg2)
    dialogViewAdd.findViewById<Button>(R.id.confirm).setOnClickListener {
        revealShow(view, dialogViewAdd, false, alertDialog)
        callBack.invoke()
    }
    dialogViewAdd.findViewById<Button>(R.id.back).setOnClickListener {
        revealShow(view, dialogViewAdd, false, alertDialog)
    }
    alertDialog.setOnShowListener {
        revealShow(view, dialogViewAdd, true, null)
    }
    alertDialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                revealShow(view, dialogViewAdd, false, alertDialog)
                return true
            }
            return false
        }
    })
    alertDialog.show()
}

/**
 * Inflates custom_marker and sizes it once to its natural measured size at 0,0. Glide then loads
 * url, or the avatar drawable when url is empty. When the image is ready, it draws the view into
 * an ARGB_8888 bitmap of that size and passes the bitmap to funResult.
 */
fun Activity.createCustomMarker(url: String, funResult: ((Bitmap) -> Unit)) {
    val customMarkerView =
            (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.custom_marker, null)
    // The view is measured before the image is set and never again, so the bitmap size comes from
    // the layout alone.
    customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    customMarkerView.layout(0, 0, customMarkerView.measuredWidth, customMarkerView.measuredHeight)
    Glide.with(this).
            asBitmap()
            .load(if (url.isEmpty()) R.drawable.avatar else url)
            .into(object : SimpleTarget<Bitmap>() {
                // funResult runs only from onResourceReady, asynchronously and after the call has
                // returned, so a failed load never calls it.
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    customMarkerView.findViewById<RoundedImageView>(R.id.image).setImageBitmap(resource)
                    customMarkerView.buildDrawingCache()
                    val result = Bitmap.createBitmap(customMarkerView.measuredWidth, customMarkerView.measuredHeight,
                            Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(result)
                    canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN)
                    val drawable = customMarkerView.background
                    drawable?.draw(canvas)
                    customMarkerView.draw(canvas)
                    funResult.invoke(result)
                }
            })
}

/**
 * Same marker rendering as createCustomMarker; the only difference is the drawable used when url
 * is empty.
 */
fun Activity.createCustomMarker2(url: String, funResult: ((Bitmap) -> Unit)) {
    val customMarkerView =
            (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.custom_marker, null)
    customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    customMarkerView.layout(0, 0, customMarkerView.measuredWidth, customMarkerView.measuredHeight)
    Glide.with(this).asBitmap()
            .load(if (url.isEmpty()) R.drawable.c9 else url)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    customMarkerView.findViewById<RoundedImageView>(R.id.image).setImageBitmap(resource)
                    customMarkerView.buildDrawingCache()
                    val result = Bitmap.createBitmap(customMarkerView.measuredWidth, customMarkerView.measuredHeight,
                            Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(result)
                    canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN)
                    val drawable = customMarkerView.background
                    drawable?.draw(canvas)
                    customMarkerView.draw(canvas)
                    funResult.invoke(result)
                }
            })
}

/**
 * Separate slot for the image viewer, so dissmisLoading never closes it.
 */
var imageDialog: AlertDialog? = null

/**
 * Closes any loading or login dialog, then shows url in a non-cancelable dialog. A tap on the
 * image, a tap on the dialog container or the back key animates it closed.
 */
fun Activity.showImage(view: View, url: String?) {
    try {
        dissmisLoading()
        val dialogBuilderAdd = AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
        val inflaterAdd = layoutInflater
        @SuppressLint("InflateParams")
        val dialogViewAdd = inflaterAdd.inflate(R.layout.dialog_image_view, null)
        dialogBuilderAdd.setView(dialogViewAdd)
        imageDialog = dialogBuilderAdd.create()
        imageDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        imageDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        imageDialog?.setCancelable(false)
        loadImageDialog(dialogViewAdd.findViewById(R.id.image_viewer), url)
        dialogViewAdd.findViewById<ImageView>(R.id.image_viewer).setOnClickListener {
            revealShow(view, dialogViewAdd, false, imageDialog)
        }
        dialogViewAdd.findViewById<RelativeLayout>(R.id.dialog).setOnClickListener {
            revealShow(view, dialogViewAdd, false, imageDialog)
        }
        imageDialog?.setOnShowListener {
            revealShow(view, dialogViewAdd, true, null)
        }
        imageDialog?.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    revealShow(view, dialogViewAdd, false, imageDialog)
                    return true
                }
                return false
            }
        })

        imageDialog?.show()
    } catch (e: Throwable) {
        Log.e("Jo3aan : ", Gson().toJson(e))
    }
}

/**
 * Puts fragment on top of idContainer with a back-stack entry. If it is already added, it is
 * removed first through removeFragment, which runs at once and updates the bottom-bar icon, and is
 * then added again. executePendingTransactions makes the add take effect before the method
 * returns, and tag is not used.
 */
fun MainActivity.addFragment(idContainer: Int, fragment: Fragment, tag: String) {
    if (fragment.isAdded) {
        removeFragment(fragment)
        supportFragmentManager.beginTransaction()
                .addToBackStack(null)
                .add(idContainer, fragment).commitAllowingStateLoss()
        supportFragmentManager.executePendingTransactions()
    } else {
        supportFragmentManager.beginTransaction()
                .addToBackStack(null)
                .add(idContainer, fragment).commitAllowingStateLoss()
        supportFragmentManager.executePendingTransactions()
    }
}

/**
 * Removes the last fragment in the manager's list, with the slide directions mirrored when the
 * language is Arabic. It returns the commit id. The removal runs later, and last() throws when
 * there are no fragments.
 */
fun AppCompatActivity.removeLastFragment(): Int {
    val lang = LocaleManager.getLanguage(this)
    val enterAnim = if (lang.equals("ar", ignoreCase = true)) {
        R.anim.slide_in_right
    } else {
        R.anim.slide_in_left
    }
    val exitAnim = if (lang.equals("ar", ignoreCase = true)) {
        R.anim.slide_out_left
    } else {
        R.anim.slide_out_right
    }
    val fragmentManager = supportFragmentManager
    return fragmentManager.beginTransaction()
            .setCustomAnimations(enterAnim, exitAnim)
            .remove(fragmentManager.fragments.last()).commitAllowingStateLoss()
}

/**
 * Removes fragment with mirrored slides for Arabic and runs the removal at once, so the fragments
 * list is current. The new last fragment then becomes MainActivity.currentFragment, and the
 * bottom-bar icon is chosen from it: Home "0", MyAccount "1", Basket "2", Offers "3", and any
 * other fragment "0". last() throws if no fragment remains.
 */
fun MainActivity.removeFragment(fragment: Fragment) {
    val lang = LocaleManager.getLanguage(this)
    val enterAnim = if (lang.equals("ar", ignoreCase = true)) {
        R.anim.slide_in_right
    } else {
        R.anim.slide_in_left
    }
    val exitAnim = if (lang.equals("ar", ignoreCase = true)) {
        R.anim.slide_out_left
    } else {
        // The non-Arabic exit animation here is slide_out_right2, while removeLastFragment uses
        // slide_out_right.
        R.anim.slide_out_right2
    }
    supportFragmentManager.beginTransaction()
            .setCustomAnimations(enterAnim, exitAnim)
            .remove(fragment).commitAllowingStateLoss()
    supportFragmentManager.executePendingTransactions()
    MainActivity.currentFragment = supportFragmentManager.fragments.last()
    when {
        MainActivity.currentFragment is HomeFragment -> changeActiveIcon("0")
        MainActivity.currentFragment is MyAccountFragment -> changeActiveIcon("1")
        MainActivity.currentFragment is BasketFragment -> changeActiveIcon("2")
        MainActivity.currentFragment is OffersFragment -> changeActiveIcon("3")
        else -> changeActiveIcon("0")
    }

}

fun MainActivity.removeAllFragmentExceptTheBasicFragment(number: Int = 1) {
    val fm = supportFragmentManager
    // The pop count is worked out once: with 4 entries and number 1, three pops are queued, and
    // they run later. With number equal to or above the count, nothing is popped.
    for (i in 0 until fm.backStackEntryCount - number) {
        fm.popBackStack()
    }
    changeActiveIcon("0")
}

/**
 * Commits one removal transaction per fragment in the list; none of them runs before the method
 * returns.
 */
fun AppCompatActivity.removeAllFragment() {
    for (fragment in supportFragmentManager.fragments) {
        supportFragmentManager.beginTransaction()
                .remove(fragment).commitAllowingStateLoss()
    }
}

/**
 * Reads the device's ANDROID_ID and the current push token, saves a non-null token under
 * "FCMTOKEN", and then, if a non-empty token is stored, sends the token, platform "ANDROID", the
 * device id and "Lang" to the server. "Lang" defaults to "ar". The response is ignored; it is only
 * used to dispose the subscription.
 */
fun setToken(context: Context) {
    var regId: String?
    var disposable: Disposable? = null
    val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    // This listener completes asynchronously, so the value sent below comes from the direct
    // getToken call, or is the token stored earlier when that call has none yet.
    FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    return@OnCompleteListener
                }

                // Get new Instance ID token
                regId = task.result?.token
            })
    regId = FirebaseInstanceId.getInstance().getToken()

    // A null token leaves the previously stored one in place, so the request below can still send
    // an older token.
    if (regId != null)
        Hawk.put("FCMTOKEN", regId);
    val storedToken: String? = Hawk.get("FCMTOKEN", "");
    if (storedToken != null)
        if (!storedToken.isNullOrEmpty()) {
            // The body reads "FCMTOKEN" and "Lang" from Hawk again instead of using storedToken.
            disposable = ApiService.Factory.create()
                    .setToken(SendNotificationModel(Hawk.get("FCMTOKEN", ""), "ANDROID", deviceId, Hawk.get("Lang", "ar")))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .distinctUntilChanged()
                    .subscribe(
                            {
                                disposable?.dispose()
                            },
                            {
                                disposable?.dispose()
                            }
                    )
        }
}

/*
 * Builds the account menu screen. When the view is created, it reads the stored user once and uses
 * it to fill the header and the login/logout label. It then wires each card either to push another
 * fragment into the host's content frame or to start an activity. Most fragment-opening cards
 * check the user first; for a guest they call showLogIn with the tapped view instead. Logging out
 * goes through confirmationDialog and then logout, which asks the server and, on success, clears
 * the saved token and user and restarts the task at the account screen.
 */
package com.norsaria.jo3an.main.profile

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

import com.norsaria.jo3an.App
import com.norsaria.jo3an.R
import com.norsaria.jo3an.account.AccountActivity
import com.norsaria.jo3an.account.activation.model.ActivationResult
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.Pager.PageActivity
import com.norsaria.jo3an.main.addresses.MyAddressesFragment
import com.norsaria.jo3an.main.blog.BlogFragment
import com.norsaria.jo3an.main.favourite.FavouriteFragment
import com.norsaria.jo3an.main.notifications.NotificationsFragment
import com.norsaria.jo3an.main.orders.previous.PreviousOrdersFragment
import com.norsaria.jo3an.main.settings.SettingsFragment
import com.norsaria.jo3an.main.suggest.SuggestRestaurantFragment
import com.norsaria.jo3an.splash.SplashActivity
import com.norsaria.jo3an.utils.addFragment
import com.norsaria.jo3an.utils.dissmisLoading
import com.norsaria.jo3an.utils.getUser
import com.norsaria.jo3an.utils.hideKeyboard
import com.norsaria.jo3an.utils.removeFragment
import com.norsaria.jo3an.utils.revealShow
import com.norsaria.jo3an.utils.showLoading
import com.norsaria.jo3an.utils.showLogIn
import com.norsaria.jo3an.utils.showToast
import com.orhanobut.hawk.Hawk

import io.intercom.android.sdk.Intercom
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The host must be a MainActivity, because onViewCreated casts activity to it and every click
 * handler goes through that reference.
 */
class MyAccountFragment : Fragment() {
    /**
     * Assigned in onViewCreated before market and initView run; reading it earlier throws because
     * it is lateinit.
     */
    lateinit var mainActivity: MainActivity
    /**
     * These child-fragment fields are replaced with a new instance on every tap of their card, so
     * each holds only the most recently opened screen.
     */
    private var myAddressesFragment: MyAddressesFragment? = null
    private var suggestRestaurantFragment: SuggestRestaurantFragment? = null
    private var settingsFragment: SettingsFragment? = null
    private var favouriteFragment: FavouriteFragment? = null
    private var profileFragment: ProfileFragment? = null
    private var previousOrdersFragment: PreviousOrdersFragment? = null
    private var notificationsFragment: NotificationsFragment? = null
    lateinit var root: View
    /**
     * Holds the subscription to the logout request so that the request's own callbacks can dispose
     * it once a result or an error arrives.
     */
    private var disposable: Disposable? = null
    /**
     * A snapshot taken in onViewCreated; the click handlers read this field at tap time, so a
     * login made elsewhere is seen only after the view is recreated.
     */
    var user: ActivationResult.Data.User? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        root = inflater.inflate(R.layout.fragment_my_account, container, false)
        // The inflated layout is not attached, so it has no parent and rootView is the inflated
        // view itself.
        return root.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: mainActivity must be set before market reads colors through it, and
        // user must be set before initView branches on it.
        mainActivity = (activity as MainActivity)
        user = getUser()
        market()
        initView()
    }

    private fun initView() {
        // With no stored user, the profile card is hidden and the logout row is relabelled as a
        // login entry.
        if (user != null) {
            root.findViewById<TextView>(R.id.tv_fma_profile_name).text = user?.name
            root.findViewById<TextView>(R.id.tv_fma_email).text = user?.email
            root.findViewById<TextView>(R.id.tv_fma_logout_text).text = resources.getString(R.string.logout)
            root.findViewById<CardView>(R.id.cv_fma_card).visibility = View.VISIBLE
        } else {
            root.findViewById<CardView>(R.id.cv_fma_card).visibility = View.GONE
            root.findViewById<TextView>(R.id.tv_fma_logout_text).text = resources.getString(R.string.log_in)
        }

        // The label is the localized prefix followed by a fixed version string written in this
        // code.
        root.findViewById<TextView>(R.id.VERSION_NAME).text = resources.getString(R.string.Version_no) + " 3.0.5"

        root.findViewById<ImageView>(R.id.iv_fma_back).setOnClickListener {
            mainActivity.removeFragment(this@MyAccountFragment)
            activity?.hideKeyboard()
        }

        // The gated cards below all follow this pattern: a logged-in user gets a new fragment
        // added under a tag and registered as MainActivity's current fragment; a guest gets
        // showLogIn with the tapped view.
        root.findViewById<CardView>(R.id.cv_fma_orders).setOnClickListener {
            if (user != null) {
                previousOrdersFragment = PreviousOrdersFragment()
                previousOrdersFragment?.let { it1 -> mainActivity.addFragment(com.norsaria.jo3aan.R.id.content_frame, it1, "ProfileFragment") }
                MainActivity.setCurrentFragment(previousOrdersFragment)
            } else {
                mainActivity.showLogIn(root.findViewById(R.id.cv_fma_orders))
            }
        }

        root.findViewById<CardView>(R.id.cv_fma_card).setOnClickListener {
            if (user != null) {
                profileFragment = ProfileFragment()
                profileFragment?.let { it1 -> mainActivity.addFragment(com.norsaria.jo3aan.R.id.content_frame, it1, "ProfileFragment") }
                MainActivity.setCurrentFragment(profileFragment)
            } else {
                mainActivity.showLogIn(root.findViewById(R.id.cv_fma_card))
            }
        }

        // This image opens the same profile screen as cv_fma_card, so both entry points behave
        // identically.
        root.findViewById<ImageView>(R.id.cv_fma_card2).setOnClickListener {
            if (user != null) {
                profileFragment = ProfileFragment()
                profileFragment?.let { it1 -> mainActivity.addFragment(com.norsaria.jo3aan.R.id.content_frame, it1, "ProfileFragment") }
                MainActivity.setCurrentFragment(profileFragment)
            } else {
                mainActivity.showLogIn(root.findViewById(R.id.cv_fma_card2))
            }
        }

        root.findViewById<CardView>(R.id.cv_fma_favourites).setOnClickListener {
            if (user != null) {
                favouriteFragment = FavouriteFragment()
                favouriteFragment?.let { it1 -> mainActivity.addFragment(com.norsaria.jo3aan.R.id.content_frame, it1, "FavouriteFragment") }
                MainActivity.setCurrentFragment(favouriteFragment)
            } else {
                mainActivity.showLogIn(root.findViewById(R.id.cv_fma_favourites))
            }
        }

        root.findViewById<CardView>(R.id.cv_fma_my_addresses).setOnClickListener {
            if (user != null) {
                myAddressesFragment = MyAddressesFragment().newInstance("")
                myAddressesFragment?.let { it1 -> mainActivity.addFragment(com.norsaria.jo3aan.R.id.content_frame, it1, "MyAddressesFragment") }
                MainActivity.setCurrentFragment(myAddressesFragment)
            } else {
                mainActivity.showLogIn(root.findViewById(R.id.cv_fma_my_addresses))
            }
        }

        // Settings is not gated on user, so guests can open it too.
        root.findViewById<CardView>(R.id.cv_fma_notifications_and_language).setOnClickListener {
            settingsFragment = SettingsFragment()
            settingsFragment?.let { it1 -> mainActivity.addFragment(com.norsaria.jo3aan.R.id.content_frame, it1, "SettingsFragment") }
            MainActivity.setCurrentFragment(settingsFragment)
        }

        root.findViewById<CardView>(R.id.cv_fma_suggest_restaurant).setOnClickListener {
            if (user != null) {
                suggestRestaurantFragment = SuggestRestaurantFragment()
                suggestRestaurantFragment?.let { it1 -> mainActivity.addFragment(com.norsaria.jo3aan.R.id.content_frame, it1, "SuggestRestaurantFragment") }
                MainActivity.setCurrentFragment(suggestRestaurantFragment)
            } else {
                mainActivity.showLogIn(root.findViewById(R.id.cv_fma_suggest_restaurant))
            }
        }

        root.findViewById<CardView>(R.id.cv_fma_notifications).setOnClickListener {
            if (user != null) {
                notificationsFragment = NotificationsFragment()
                notificationsFragment?.let { it1 -> mainActivity.addFragment(com.norsaria.jo3aan.R.id.content_frame, it1, "NotificationsFragment") }
                MainActivity.setCurrentFragment(notificationsFragment)
            } else {
                mainActivity.showLogIn(root.findViewById(R.id.cv_fma_notifications))
            }
        }

        root.findViewById<CardView>(R.id.cv_fma_about_app).setOnClickListener {
            // The about, terms and privacy cards all open PageActivity and differ only in the
            // PageId extra, which is passed as a string.
            val intent = Intent(mainActivity, PageActivity::class.java)
            intent.flags = 0
            intent.putExtras(bundleOf("PageId" to "2"))
            mainActivity.startActivity(intent)
        }
        root.findViewById<CardView>(R.id.cv_fma_terms_of_use).setOnClickListener {
            val intent = Intent(mainActivity, PageActivity::class.java)
            intent.flags = 0
            intent.putExtras(bundleOf("PageId" to "10"))
            mainActivity.startActivity(intent)
        }
        root.findViewById<CardView>(R.id.cv_fma_privacy_policy).setOnClickListener {
            val intent = Intent(mainActivity, PageActivity::class.java)
            intent.flags = 0
            intent.putExtras(bundleOf("PageId" to "3"))
            mainActivity.startActivity(intent)
        }
        root.findViewById<CardView>(R.id.cv_fma_rate_the_app).setOnClickListener {
            // When no installed app handles the market scheme, startActivity throws, and the catch
            // opens the web store page for the same package instead.
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mainActivity.packageName)))
            } catch (e: Throwable) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mainActivity.packageName)))
            }
        }
        root.findViewById<CardView>(R.id.cv_fma_logout).setOnClickListener {
            // A logged-in user must confirm, and then the server logout must succeed before local
            // data is cleared. A guest is sent straight to AccountActivity without finishing this
            // task.
            if (user != null) {
                root.findViewById<CardView>(R.id.cv_fma_logout).confirmationDialog {
                    logout {
                        Hawk.put("Token", null)
                        Hawk.put("User", null)
                        Intercom.client().logout()
                        // finishAffinity clears the existing task first, so the user cannot
                        // navigate back into the logged-in screens after AccountActivity starts.
                        mainActivity.finishAffinity()
                        mainActivity.startActivity(Intent(mainActivity, AccountActivity::class.java))
                    }
                }
            } else {
                mainActivity.startActivity(Intent(mainActivity, AccountActivity::class.java))
            }
        }

        // The blog is open to guests and is not kept in a field.
        root.findViewById<CardView>(R.id.cv_fma_blog).setOnClickListener {
            val blogFragment = BlogFragment()
            mainActivity.addFragment(com.norsaria.jo3aan.R.id.content_frame, blogFragment, "BlogFragment")
            MainActivity.setCurrentFragment(blogFragment)
        }

    }

    private fun market() {
        // The App.market flag picks both the toolbar color and which wording the suggestion card
        // uses.
        if (App.market) {
            root.findViewById<Toolbar>(R.id.tb_fma_toolbar).setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.market))
            root.findViewById<TextView>(R.id.tv_fma_my_suggest_restaurant_text).text = resources.getString(R.string.suggestMarket)
        } else {
            root.findViewById<Toolbar>(R.id.tb_fma_toolbar).setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.colorPrimary))
            root.findViewById<TextView>(R.id.tv_fma_my_suggest_restaurant_text).text = resources.getString(R.string.suggestRestaurant)
        }
    }

    /**
     * The receiver view serves as the anchor passed to revealShow for the open and close
     * animations. Because the dialog is not cancelable, only confirm, back or the hardware Back
     * key close it, and each of those runs the closing reveal.
     */
    fun View.confirmationDialog(result: () -> Unit) {
        val builder = AlertDialog.Builder(mainActivity, R.style.MyAlertDialogStyle)
        val inflater = layoutInflater
        val dialogView: View = inflater.inflate(R.layout.dialog_logout, null)
        builder.setView(dialogView)
        val alertDialog: AlertDialog = builder.create()
        alertDialog.setCancelable(false)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogView.findViewById<Button>(R.id.confirm).setOnClickListener {
            // The closing animation starts before result runs, so in logout the request begins
            // while the dialog is animating away.
            mainActivity.revealShow(this@confirmationDialog, dialogView, false, alertDialog)
            result.invoke()
        }
        dialogView.findViewById<Button>(com.norsaria.jo3aan.R.id.back).setOnClickListener { mainActivity.revealShow(this@confirmationDialog, dialogView, false, alertDialog) }
        // revealShow is called with true and no dialog when opening, and with false and the dialog
        // when closing.
        alertDialog.setOnShowListener { mainActivity.revealShow(this@confirmationDialog, dialogView, true, null) }
        alertDialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                mainActivity.revealShow(this@confirmationDialog, dialogView, false, alertDialog)
                // Returning true consumes Back so the reveal animation handles closing. Other keys
                // return false and keep their default handling.
                return@setOnKeyListener true
            }
            false
        }
        alertDialog.show()
    }

    fun logout(resultFun: () -> Unit) {
        mainActivity.hideKeyboard()
        mainActivity.showLoading()
        // The request runs on the IO scheduler and results are delivered on the main thread, so
        // the callbacks can touch views and the activity safely.
        disposable = ApiService.create().logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe({
                    // Only a message exactly equal to "success" counts as a completed logout. Any
                    // other message, including null, falls through to the error branches.
                    if (it.message.equals("success")) {
                        resultFun.invoke()
                    } else {
                        if (it.errors?.global == "token_not_provided") {
                            // The server no longer accepts the session: clear local credentials and restart from the splash screen
                            Hawk.put("Token", null)
                            Hawk.put("User", null)
                            // The user is signed out of Intercom here too, as on the
                            // confirmed-logout path in initView.
                            Intercom.client().logout()
                            mainActivity.showToast(resources.getString(R.string.token_not_provided))
                            mainActivity.finishAffinity()
                            mainActivity.startActivity(Intent(mainActivity, SplashActivity::class.java))
                        } else {
                            // Any other failure shows a generic toast and leaves the stored token
                            // and user in place.
                            mainActivity.showToast(resources.getString(R.string.someError))
                        }
                    }
                    // This runs after resultFun, so on success the loading indicator is dismissed
                    // after finishAffinity and the new activity start have been requested.
                    mainActivity.dissmisLoading()
                    disposable?.dispose()
                }, {
                    // A network or parsing error only hides the loading indicator. Nothing is
                    // shown to the user and the stored credentials are kept.
                    mainActivity.dissmisLoading()
                    disposable?.dispose()
                })
    }

}

/*
 * Shows and edits the signed-in user's notification settings and app language, and lets the user
 * hear a sample sound. When the view is created, the user cached as JSON under the Hawk key "User"
 * binds the controls at once while a getUser request runs. Its reply replaces the cache and binds
 * the views again. Toggling the switch or picking a radio button sets the matching field and sends
 * both notification values through updateOptions, whose reply is cached the same way. The single
 * disposable field holds whichever request is current and is disposed on completion, on each new
 * update and in onDestroy.
 */
package com.norsaria.jo3an.main.settings

import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.norsaria.jo3an.App
import com.norsaria.jo3an.R
import com.norsaria.jo3an.account.activation.model.RegisterResult
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.utils.ToastableType
import com.norsaria.jo3an.utils.changeLanguage
import com.norsaria.jo3an.utils.dissmisLoading
import com.norsaria.jo3an.utils.hideKeyboard
import com.norsaria.jo3an.utils.removeFragment
import com.norsaria.jo3an.utils.logout
import com.norsaria.jo3an.utils.showLoading
import com.norsaria.jo3an.utils.showToast
import com.norsaria.jo3an.utils.user as activityUser
import com.norsaria.jo3an.utils.LocaleManager
import com.orhanobut.hawk.Hawk
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlin.random.Random

class SettingsFragment : Fragment() {
    /**
     * Holds the one request in flight, either the user fetch or an options update; each new update
     * disposes it before replacing it.
     */
    private var disposable: Disposable? = null
    private lateinit var mainActivity: MainActivity
    private lateinit var root: View
    /**
     * Cached user; null until read from Hawk in onViewCreated, and replaced by each successful
     * server reply.
     */
    private var user: RegisterResult.Data.User? = null
    /**
     * Sent as receive_notifications: "1" means on and "0" off, matching the switch; defaults to on
     * when the user has no value.
     */
    private var receiveNotifications = "1"
    /**
     * One of "SILENT", "DEFAULT" or "JO3AAN" as chosen by the radio group; any other stored value
     * is shown as the normal pattern.
     */
    private var notificationMode = "DEFAULT"
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: android.os.Bundle?): android.view.View {
        root = inflater.inflate(R.layout.fragment_settings, container, false)

        // The view is inflated with attachToRoot false, so it has no parent yet and rootView
        // returns root itself.
        return root.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before market() and initViews(), which both read mainActivity.
        mainActivity = activity as MainActivity
        market()
        // Read before initViews so the first pass binds the cached settings while the fetch is
        // still running; if nothing is stored, user stays null and the defaults apply.
        user = Gson().fromJson(Hawk.get<String>("User"), RegisterResult.Data.User::class.java)
        initViews()
    }

    private fun market() {
        // The toolbar takes the market colour when App.market is set, else the primary colour.
        if (App.market) {
            root.findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.market))

        } else {
            root.findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.colorPrimary))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Clearing after super drops everything the base class wrote, so none of this fragment's
        // state is kept for recreation.
        outState.clear()
    }

    /** fetch: load the user first; the reply binds the views again with fetch false. */
    private fun initViews(fetch: Boolean = true) {
        activity?.hideKeyboard()
        if (fetch) activity?.showLoading()
        // Only the first pass fetches; the lines after this chain run at once with the cached
        // user, not with the reply.
        if (fetch) disposable = ApiService
                .Factory
                .create()
                .getUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe(
                        {
                            if (it.message == "success") {
                                user = it.data?.user
                                // keep the address of the locally stored user
                                if (activityUser?.address != null) {
                                    activityUser?.address?.let { user?.address = it }
                                }
                                Hawk.put("User", Gson().toJson(user))
                                // Rebinds with the fresh user without a second fetch; the
                                // listeners set in the first pass are still attached, so a server
                                // value that differs from the cached one fires them and calls
                                // updateOptions.
                                initViews(false)
                            } else {
                                // token_not_provided is ignored, the four token or account errors
                                // log the user out, and validation_error or any other code shows a
                                // toast.
                                when (it?.errors?.global) {
                                    "token_not_provided" ->{

                                    }
                                    "user_not_defined",
                                    "token_invalid",
                                    "token_expired",
                                    "this_account_does_not_exist" -> logout()
                                    "validation_error" -> {
                                        activity?.let { activity ->
                                            showToast(
                                                    activity,
                                                    resources.getString(R.string.validation_error)
                                            )
                                        }
                                    }
                                    else -> {
                                        activity?.let { activity ->
                                            showToast(
                                                    activity,
                                                    resources.getString(R.string.someError)
                                            )
                                        }
                                    }
                                }
                            }
                            // Runs for success and failure replies alike, hiding the loader shown
                            // at the start and releasing the request.
                            activity?.dissmisLoading()
                            disposable?.dispose()
                        },
                        {
                            // On a network or parsing error the loader is hidden and no message is
                            // shown.
                            activity?.dissmisLoading()
                            disposable?.dispose()

                        }
                )
        // A null user or missing fields fall back to notifications on and the DEFAULT mode.
        this.notificationMode = user?.notification_mode?:"DEFAULT"
        receiveNotifications = user?.receive_notifications?:"1"
        root.findViewById<Switch>(R.id.chk_allowNotification).isChecked = receiveNotifications == "1"
        when(this.notificationMode){
            "SILENT" ->{
                root.findViewById<RadioButton>(R.id.rb_silentPattern).isChecked = true
            }
            "DEFAULT" ->{
                root.findViewById<RadioButton>(R.id.rb_normalPattern).isChecked = true
            }
            "JO3AAN" ->{
                root.findViewById<RadioButton>(R.id.rb_jo3anPattern).isChecked = true
            }
            else ->{
                root.findViewById<RadioButton>(R.id.rb_normalPattern).isChecked = true
            }
        }
        // Only ar, en and tr set the label; any other language leaves the text from the layout.
        when(LocaleManager.getLanguage(mainActivity)){
            "ar" ->{
                root.findViewById<TextView>(R.id.tv_selectedLanguage).text = resources.getString(R.string.arabic)

            }
            "en" ->{
                root.findViewById<TextView>(R.id.tv_selectedLanguage).text = resources.getString(R.string.english)

            }
            "tr" ->{
                root.findViewById<TextView>(R.id.tv_selectedLanguage).text = resources.getString(R.string.turk)
            }
        }
        root.findViewById<Button>(R.id.btn_testPattern).setOnClickListener {
            // nextInt(13) gives 0 to 12, so the value is 1 to 13; for example, 4 plus 1 is 5 and
            // plays s005.
            val notificationSound = when (Random.nextInt(13)+1) {
                1 ->  R.raw.s001
                2 -> R.raw.s002
                3 -> R.raw.s003
                4 -> R.raw.s004
                5 -> R.raw.s005
                6 -> R.raw.s006
                7 -> R.raw.s007
                8 -> R.raw.s008
                9 -> R.raw.s009
                10 -> R.raw.s010
                11 -> R.raw.s011
                12 -> R.raw.s012
                13 -> R.raw.s013
                else -> R.raw.s014
            }
            // Each click creates a new player; the selected notification mode does not affect
            // which sound is chosen.
            val mp = MediaPlayer.create(mainActivity, notificationSound)
            mp.start()
        }
        root.findViewById<RadioGroup>(R.id.rg_notifyPattern).setOnCheckedChangeListener { group, checkedId ->
           when(group.checkedRadioButtonId){
                R.id.rb_jo3anPattern -> {
                    this.notificationMode = "JO3AAN"
                }
               R.id.rb_normalPattern -> {
                   this.notificationMode = "DEFAULT"
               }
               R.id.rb_silentPattern -> {
                   this.notificationMode = "SILENT"
               }
               else ->{}
           }
            updateOptions()
        }
        root.findViewById<Switch>(R.id.chk_allowNotification).setOnCheckedChangeListener { buttonView, isChecked ->
            receiveNotifications = if (isChecked) "1" else "0"
            updateOptions()
        }

        root.findViewById<ImageView>(R.id.back).setOnClickListener {
            // Removes this fragment through the activity, then hides the keyboard.
            mainActivity.removeFragment(this)
            activity?.hideKeyboard()
        }

        root.findViewById<CardView>(R.id.changeLanguage).setOnClickListener {
            // Passes the language card itself to the activity's changeLanguage.
            mainActivity.changeLanguage(root.findViewById(R.id.changeLanguage))
        }

    }

    /**
     * The request before it (the user fetch or an earlier update) is disposed first, as this one
     * sends the full pair and stores the user it answers with; onDestroy disposes this one.
     */
    private fun updateOptions(){
        disposable?.dispose()
        disposable = ApiService
                .Factory
                .create()
                .updateOptions(receiveNotifications,notificationMode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe(
                        {
                            if (it.message == "success") {
                                user = it.data?.user
                                // keep the address of the locally stored user
                                if (activityUser?.address != null) {
                                    activityUser?.address?.let { user?.address = it }
                                }
                                Hawk.put("User", Gson().toJson(user))
                                // Unlike the fetch reply, this one does not rebind the views,
                                // because the controls that started the update already show the
                                // sent values.
                                showToast(mainActivity,resources.getString(R.string.update_success),ToastableType.Success)

                            } else {
                                when (it?.errors?.global) {
                                    "token_not_provided" ->{

                                    }
                                    "user_not_defined",
                                    "token_invalid",
                                    "token_expired",
                                    "this_account_does_not_exist" -> logout()
                                    "validation_error" -> {
                                        activity?.let { activity ->
                                            showToast(
                                                    activity,
                                                    resources.getString(R.string.validation_error)
                                            )
                                        }
                                    }
                                    else -> {
                                        activity?.let { activity ->
                                            showToast(
                                                    activity,
                                                    resources.getString(R.string.someError)
                                            )
                                        }
                                    }
                                }
                            }
                            activity?.dissmisLoading()
                            disposable?.dispose()
                        },
                        {
                            activity?.dissmisLoading()
                            disposable?.dispose()

                        }
                )
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops whichever request is still running so its callbacks no longer run after the
        // fragment is gone.
        disposable?.dispose()
    }

    /**
     * Private wrapper so the reply handlers can call the activity's logout.
     */
    private fun logout() {
        mainActivity.logout()
    }
}

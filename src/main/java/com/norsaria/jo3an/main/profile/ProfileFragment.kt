/*
 * Shows and edits the signed-in user's profile. On view creation it loads the user from the API,
 * caches it as JSON in Hawk under "User" and fills the name, phone and email fields. Text watchers
 * copy edits into user and emailString, and the edit button sends them with updateAccount, after
 * which the new token is stored and MainActivity is recreated. Phone changes go through a custom
 * dialog that requests a code and opens ActivationActivity, and the ChangePhoneNumberCode result
 * triggers a reload. Every request stores its subscription in the shared disposable field.
 */
package com.norsaria.jo3an.main.profile

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.mcxiaoke.koi.ext.KoiTextWatcher
import com.norsaria.jo3an.App
import com.norsaria.jo3an.R
import com.norsaria.jo3an.account.activation.ActivationActivity
import com.norsaria.jo3an.account.activation.model.RegisterResult
import com.norsaria.jo3an.account.activation.model.ResendCodeModel
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.profile.model.ProfileModel
import com.norsaria.jo3an.splash.SplashActivity
import com.norsaria.jo3an.utils.ToastableType
import com.norsaria.jo3an.utils.dissmisLoading
import com.norsaria.jo3an.utils.hideKeyboard
import com.norsaria.jo3an.utils.logout
import com.norsaria.jo3an.utils.onFocus
import com.norsaria.jo3an.utils.removeFragment
import com.norsaria.jo3an.utils.revealShow
import com.norsaria.jo3an.utils.showLoading
import com.norsaria.jo3an.utils.showToast
import com.orhanobut.hawk.Hawk

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Must be hosted by MainActivity, because onViewCreated casts the activity to it.
 */
class ProfileFragment : Fragment() {

    /**
     * Email as the user sees it, without a provider prefix. It is set by initViews and then
     * follows the email watcher, and updateProfile puts the prefix back before sending.
     */
    private var emailString= ""
    private lateinit var root:View
    private lateinit var mainActivity: MainActivity
    /**
     * Cleared on each swipe refresh and refilled by initViews, so after a load it holds 15 empty
     * strings.
     */
    private val data: MutableList<String> = ArrayList()
    /**
     * Latest user from getUser. The watchers write name and phone edits into this object, and
     * updateProfile reads the name from it.
     */
    var user:RegisterResult.Data.User? = null
    /**
     * Layout of the change-phone dialog, inflated again on each changePhone call. The reveal
     * callbacks read it with !!, so they rely on it being set first.
     */
    var dialogView: View? = null
    private var alertDialog: AlertDialog? = null
    /**
     * One slot shared by getData, updateProfile and sendCodeWithConfirmation. Each new request
     * overwrites it, so onDestroy disposes only the most recent subscription.
     */
    private var disposable: Disposable? = null
    private var chooseImage:Boolean = false
    companion object {
        /**
         * Request code for ActivationActivity, matched in onActivityResult.
         */
        const val ChangePhoneNumberCode = 102
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_profile, container, false)
        // The view is inflated with attachToRoot false and has no parent yet, so rootView returns
        // the inflated view itself.
        return root.rootView
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws ClassCastException under any other activity. Later callbacks use mainActivity for
        // loading, toasts and logout.
        mainActivity = activity as MainActivity
        market()
        root.findViewById<ImageView>(R.id.back).setOnClickListener {
            removeFragment(mainActivity,this)
            activity?.let { hideKeyboard(it) }
        }
        // The spinner is stopped at once because getData shows its own loading indicator.
        root.findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener {
            data.clear()
            root.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
            getData()
        }
        getData()
    }
    /**
     * Toolbar colour comes from the global App.market flag. It is read once per view creation.
     */
    private fun market() {
        if (App.market){
            root.findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.market))
        } else{
            root.findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.colorPrimary))
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads whatever the resultCode is, so a confirmed phone number shows up after
        // activation.
        if (requestCode == ChangePhoneNumberCode) getData()
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.clear()
    }
    /**
     * Hides the keyboard and shows loading, then fetches the user on the IO scheduler and handles
     * the response on the main thread. Both callbacks dismiss the loading indicator and dispose
     * the subscription.
     */
    private fun getData() {
        activity?.let { hideKeyboard(it) }
        activity?.let { showLoading(it) }
        disposable = ApiService
            .Factory
            .create()
            .getUser()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe({

                // The server user replaces the field, but the address from the locally cached
                // utils.user is copied onto it first.
                if (it.message == "success") {
                    user = it.data?.user
                    // Keep the locally saved address, the server response does not carry it
                    val currentUser = com.norsaria.jo3an.utils.user
                    if (currentUser != null)
                        if (currentUser.address != null)
                            user?.address = currentUser.address
                    // it.data?.user is the same object now held in user, so the cached JSON
                    // includes the copied address.
                    Hawk.put("User", Gson().toJson(it.data?.user))
                    initViews()

                } else {
                    // Clears the token and the cached user, closes this task's activities with
                    // finishAffinity, and starts SplashActivity. The other token and account
                    // errors go through logout instead.
                    if (it.errors?.global == "token_not_provided") {
                        Hawk.put("Token", null)
                        Hawk.put("User", null)
                        activity?.let { context -> showToast(context, resources.getString(R.string.token_not_provided)) }
                        activity?.finishAffinity()
                        activity?.let { context -> context.startActivity(Intent(context, SplashActivity::class.java)) }
                    } else if (it.errors?.global == "user_not_defined") {
                        logout(mainActivity)
                    }else
                        if (it.errors?.global == "token_invalid") {
                            logout(mainActivity)
                        }else
                            if (it.errors?.global == "token_expired") {
                                logout(mainActivity)
                            }else
                                if (it.errors?.global == "this_account_does_not_exist") {
                                    logout(mainActivity)
                                }else
                                    if (it.errors?.global == "validation_error") {
                                        showToast(mainActivity, resources.getString(R.string.validation_error))
                                    } else
                                        showToast(mainActivity, resources.getString(R.string.someError))
                }
                // Runs for every response. A stream error only dismisses loading here, with no
                // toast.
                dissmisLoading(mainActivity)
                disposable?.dispose()
            }, {
                dissmisLoading(mainActivity)
                disposable?.dispose()
            })
    }
    /**
     * Called after each successful load. It fills the fields, adds focus highlights, removes the
     * provider prefix from the email, then attaches the watchers and the edit handler.
     */
    private fun initViews() {
        root.findViewById<TextView>(R.id.name).text = user?.name
        root.findViewById<TextInputEditText>(R.id.fullName).setText(user?.name)
        root.findViewById<TextInputEditText>(R.id.phone).setText(user?.phone_number)
        // The phone field is read-only here; a new number is entered through the changePhone
        // dialog.
        root.findViewById<TextInputEditText>(R.id.phone).isEnabled = false
        // For each field, onFocus switches its container (L1, L3, L2) between the gold and the
        // plain rounded background.
        root.findViewById<TextInputEditText>(R.id.fullName).onFocus(
            {
                root.findViewById<LinearLayout>(R.id.L1).setBackgroundResource(R.drawable.rounded_addresses_gold)},
            {
                root.findViewById<LinearLayout>(R.id.L1).setBackgroundResource(R.drawable.rounded_addresses)}
        )
        root.findViewById<TextInputEditText>(R.id.phone).onFocus(
            {
                root.findViewById<LinearLayout>(R.id.L3).setBackgroundResource(R.drawable.rounded_addresses_gold)},
            {
                root.findViewById<LinearLayout>(R.id.L3).setBackgroundResource(R.drawable.rounded_addresses)}
        )
        root.findViewById<TextInputEditText>(R.id.emailEditing).onFocus(
            {
                root.findViewById<LinearLayout>(R.id.L2).setBackgroundResource(R.drawable.rounded_addresses_gold)},
            {
                root.findViewById<LinearLayout>(R.id.L2).setBackgroundResource(R.drawable.rounded_addresses)}
        )
        // Social-login accounts store the email with a provider prefix that is hidden from the user
        val email = user?.email
        if (email?.startsWith("FACEBOOK_") == true)
            root.findViewById<TextView>(R.id.email).text = email?.replace("FACEBOOK_","")
        else if (email?.startsWith("TWITTER_") == true)
            root.findViewById<TextView>(R.id.email).text = email?.replace("TWITTER_","")
        else if (email?.startsWith("GOOGLE_") == true)
            root.findViewById<TextView>(R.id.email).text = email?.replace("GOOGLE_","")
        else
            root.findViewById<TextView>(R.id.email).text = email

        root.findViewById<CardView>(R.id.changePhoneNumber).setOnClickListener {
            changePhone()
        }

        // Repeats the label update above and also puts the same stripped value into the editable
        // email field.
        if (email?.startsWith("FACEBOOK_") == true) {
            root.findViewById<TextView>(R.id.email).text = email?.replace("FACEBOOK_", "")
            root.findViewById<TextInputEditText>(R.id.emailEditing).setText(email?.replace("FACEBOOK_", ""))
        } else if (email?.startsWith("TWITTER_") == true) {
            root.findViewById<TextView>(R.id.email).text = email?.replace("TWITTER_", "")
            root.findViewById<TextInputEditText>(R.id.emailEditing).setText(email?.replace("TWITTER_", ""))
        } else if (email?.startsWith("GOOGLE_") == true) {
            root.findViewById<TextView>(R.id.email).text = email?.replace("GOOGLE_", "")
            root.findViewById<TextInputEditText>(R.id.emailEditing).setText(email?.replace("GOOGLE_", ""))
        } else {
            root.findViewById<TextView>(R.id.email).text = email
            root.findViewById<TextInputEditText>(R.id.emailEditing).setText(email)
        }
        // Seeds emailString with the shown email, so an unedited email is still sent correctly.
        emailString = root.findViewById<TextInputEditText>(R.id.emailEditing).text.toString().trim()

        // These watchers are attached after the setText calls above, so the prefilled values do
        // not pass through them. emailString starts as the shown email and follows the user's edits.
        root.findViewById<TextInputEditText>(R.id.fullName).addTextChangedListener(object : KoiTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Blank text is ignored, so clearing the field keeps the last non-blank name. For
                // example, deleting the whole name still sends the previous one.
                if (s.trim().isNotEmpty()){
                    user?.name = s.toString()
                }
            }
        })
        root.findViewById<TextInputEditText>(R.id.emailEditing).addTextChangedListener(object : KoiTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.trim().isNotEmpty()){
                    emailString = s.toString().trim()
                }
            }
        })
        root.findViewById<TextInputEditText>(R.id.phone).addTextChangedListener(object : KoiTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.trim().isNotEmpty()){
                    user?.phone_number = s.toString().trim()
                }
            }
        })
        // chooseImage picks between the plain update and the media path.
        root.findViewById<Button>(R.id.edit).setOnClickListener {
            if (!chooseImage)
                updateProfile()
            else
                updateProfileWithMedia()
        }
        // 0..14 is inclusive, which appends 15 entries.
        for (i in 0..14)
            data.add("")
    }
    /**
     * Sends the current name and the email, with its prefix restored, as a ProfileModel.
     */
    private fun updateProfile(){
        activity?.let { hideKeyboard(it) }
        activity?.let { showLoading(it) }
        val email = user?.email
        // Put the provider prefix back before sending the email to the server
        var emailToSend = emailString
        if (email?.startsWith("FACEBOOK_") == true)
            emailToSend = "FACEBOOK_$emailString"
        else if (email?.startsWith("TWITTER_") == true)
            emailToSend = "TWITTER_$emailString"
        else if (email?.startsWith("GOOGLE_") == true)
            emailToSend = "GOOGLE_$emailString"

        val userProfile = ProfileModel(user?.name,emailToSend)

        disposable = ApiService
            .Factory
            .create()
            .updateAccount(userProfile)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe({

                if (it.message == "success") {
                    // Keeps the local address as getData does. Only the cache is updated, not the
                    // fragment's user, because the activity is recreated below.
                    val responseUser = it.data?.user
                    val currentUser = com.norsaria.jo3an.utils.user
                    if (currentUser != null)
                        if (currentUser.address != null)
                            responseUser?.address = currentUser.address
                    Hawk.put("User", Gson().toJson(responseUser))

                    val token = it.data?.user?.token
                    // Replaces the stored Token with the response token, prefixed with "Bearer ".
                    Hawk.put("Token", "Bearer $token")

                    activity?.let { context -> showToast(context, resources.getString(R.string.profileEditSuccessflly), ToastableType.Success) }
                    // Removes this fragment, clears the manager's fragment list, resets
                    // MainActivity.currentFragment and flushes pending transactions. Only then is
                    // MainActivity recreated.
                    removeFragment(mainActivity,this)
                    activity?.let { context -> hideKeyboard(context) }
                    activity?.supportFragmentManager?.fragments?.clear()
                    MainActivity.currentFragment = null
                    activity?.supportFragmentManager?.executePendingTransactions()
                    mainActivity.recreate()

                } else {
                    if (it.errors?.global == "token_not_provided") {
                        Hawk.put("Token", null)
                        Hawk.put("User", null)
                        activity?.let { context -> showToast(context, resources.getString(R.string.token_not_provided)) }
                        activity?.finishAffinity()
                        activity?.let { context -> context.startActivity(Intent(context, SplashActivity::class.java)) }
                    } else if (it.errors?.global == "user_not_defined") {
                        logout(mainActivity)
                    }else
                        if (it.errors?.global == "token_invalid") {
                            logout(mainActivity)
                        }else
                            if (it.errors?.global == "token_expired") {
                                logout(mainActivity)
                            }else
                                if (it.errors?.global == "token_not_provided") {
                                    logout(mainActivity)
                                } else
                                    if (it.errors?.email == "email_is_not_valid") {
                                        showToast(mainActivity, resources.getString(R.string.email_is_not_valid))
                                    } else
                                        if (it.errors?.email == "email_exists") {
                                            showToast(mainActivity, resources.getString(R.string.email_exists))
                                        } else
                                            if (it.errors?.email == "image_size_too_big") {
                                                showToast(mainActivity, resources.getString(R.string.image_size_too_big))
                                            } else
                                                showToast(mainActivity, resources.getString(R.string.someError))
                }
                disposable?.dispose()
                dissmisLoading(mainActivity)
            }, {
                disposable?.dispose()
                dissmisLoading(mainActivity)
                showToast(mainActivity, resources.getString(R.string.noInternet))
            })
    }
    private fun updateProfileWithMedia(){
        activity?.let { showLoading(it) }
    }
    /**
     * Disposes the last stored subscription, so its callbacks no longer run after the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }
    /**
     * Requests a confirmation code for model and calls funResult only when the message is
     * "success". Other responses are mapped to logout or to toasts from errors.global or
     * errors.new_phone_number.
     */
    fun sendCodeWithConfirmation(model:ResendCodeModel,funResult:()->Unit) {
        activity?.let { showLoading(it) }
        disposable = ApiService
            .Factory
            .create()
            .sendCode(model)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe({

                if (it.message == "success") {
                    funResult()
                } else {
                    if (it.errors?.global == "user_not_defined") {
                        logout(mainActivity)
                    }else
                        if (it.errors?.global == "token_invalid") {
                            logout(mainActivity)
                        }else
                            if (it.errors?.global == "token_expired") {
                                logout(mainActivity)
                            }else
                                if (it.errors?.global == "token_not_provided") {
                                    logout(mainActivity)
                                } else
                                    if (it.errors?.global == "phone_number_already_exists") {
                                        showToast(mainActivity, resources.getString(R.string.phone_number_already_exists))
                                    } else
                                        if (it.errors?.global == "new_phone_number_is_required") {
                                            showToast(mainActivity, resources.getString(R.string.new_phone_number_is_required))
                                        } else
                                            if (it.errors?.new_phone_number == "phone_number_already_exists") {
                                                showToast(mainActivity, resources.getString(R.string.phone_number_already_exists))
                                            } else
                                                showToast(mainActivity, resources.getString(R.string.someError))
                }
                // Runs for every response, after funResult on success.
                dissmisLoading(mainActivity)
                disposable?.dispose()
            }, {
                dissmisLoading(mainActivity)
                disposable?.dispose()
                showToast(mainActivity, resources.getString(R.string.noInternet))
            })
    }
    private fun changePhone() {
        dialogView = layoutInflater.inflate(R.layout.dialog_change_phone, null)
        // Hides the keyboard when the user touches outside the focused field
        class ChangePhoneDialog(context: Context, themeResId: Int) : AlertDialog(context, themeResId) {
            override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
                // Acts only on ACTION_DOWN and only when an EditText has focus. The touch point is
                // compared with that field's visible rectangle.
                if (ev.action == MotionEvent.ACTION_DOWN) {
                    val v: View? = currentFocus
                    if (v is EditText) {
                        val outRect = Rect()
                        v.getGlobalVisibleRect(outRect)
                        if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                            v.clearFocus()
                            val imm: InputMethodManager =
                                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(v.windowToken, 0)
                        }
                    }
                }

                // Always passes the event on, so the touched view still receives it.
                return super.dispatchTouchEvent(ev)
            }
        }
        alertDialog = ChangePhoneDialog(mainActivity, R.style.MyAlertDialogStyle)
        alertDialog?.setView(dialogView)
        // Because the dialog is not cancelable, it is closed only through the reveal calls below.
        alertDialog?.setCancelable(false)
        alertDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialogView?.findViewById<Button>(R.id.confirm)?.setOnClickListener {
            var phone = dialogView?.findViewById<EditText>(com.norsaria.jo3aan.R.id.phone)?.text?.toString()
            var countryCode = dialogView?.findViewById<EditText>(R.id.countryCode)?.text?.toString()
            activity?.let { hideKeyboard(it) }
            // The phone is checked before the country code, so at most one warning toast is shown
            // per tap.
            if (phone.isNullOrEmpty()){
                activity?.let { showToast(it, resources.getString(R.string.phoneIsReq),ToastableType.Warning) }
            }else
                if (countryCode.isNullOrEmpty()){
                    activity?.let { showToast(it, resources.getString(R.string.countryCodeIsReq),ToastableType.Warning) }
                }else {
                    val old = user?.phone_number
                    // Example: country code " 12" and phone "3456789 " become "(12) 3456789",
                    // since both parts are trimmed.
                    val new = "("+countryCode.trim() +") " + phone.trim()
                    // old is the number currently on the user, and the third argument names the
                    // purpose of the code.
                    val model = ResendCodeModel(old, new ,"phone_number_update")
                    sendCodeWithConfirmation(model){
                        activity?.let { currentActivity ->
                            val bundle = Bundle()
                            // The same old and new numbers are serialised into the extras under
                            // "ResendCodeModel" for ActivationActivity.
                            val resendCodeJson = Gson().toJson(
                                ResendCodeModel(user?.phone_number, new ,"phone_number_update")
                            )
                            bundle.putString("ResendCodeModel", resendCodeJson)
                            val intent = Intent(currentActivity, ActivationActivity::class.java)
                            // Clears any default flags on the intent.
                            intent.flags = 0
                            intent.putExtras(bundle)
                            // Started from the activity, not the fragment, so the result is
                            // delivered to the activity's onActivityResult.
                            currentActivity.startActivityForResult(intent, ChangePhoneNumberCode)
                        }
                    }
                }

        }
        dialogView?.findViewById<Button>(com.norsaria.jo3aan.R.id.back)?.setOnClickListener {
            activity?.let {
                // Passes false and the dialog so revealShow runs the closing reveal from the
                // changePhoneNumber card.
                revealShow(it, root.findViewById<CardView>(R.id.changePhoneNumber), dialogView!!, false, alertDialog)
            }
        }

        alertDialog?.setOnShowListener {
            activity?.let {
                // Runs the opening reveal from the edit button once the dialog is shown. No dialog
                // is passed, because nothing needs closing.
                revealShow(it, root.findViewById<Button>(R.id.edit), dialogView!!, true, null)
            }
        }
        alertDialog?.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, _ ->
            return@OnKeyListener when (keyCode) {
                // Back is consumed (returns true), so only the closing reveal handles it. Other
                // keys fall through to default handling.
                KeyEvent.KEYCODE_BACK -> {
                    activity?.let {
                        revealShow(it, root.findViewById<Button>(R.id.edit), dialogView!!, false, alertDialog)
                    }
                    true
                }
                else -> false
            }
        })

        alertDialog?.show()
    }
}

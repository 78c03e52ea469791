/*
 * Runs the sign-in screen, where a user either types a phone number or verifies through the
 * EvteTra SDK. A typed number opens ActivationActivity and is sent to the server so a code can be
 * sent. An EvteTra session id is instead exchanged with the server for a user and token. Both
 * requests run on an io thread, are handled on the main thread, share the single disposable field
 * and dispose it in their callbacks. On a successful exchange the user is saved, the token is
 * stored in Hawk with a "Bearer " prefix, the task is cleared and MainActivity opens.
 * onActivityResult passes every result to EvteTra and fills the phone field from the hint picker.
 */
package com.norsaria.jo3an.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.HintRequest
import com.norsaria.jo3an.R
import com.norsaria.jo3an.account.activation.ActivationActivity
import com.norsaria.jo3an.account.activation.model.LoginModel
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.Pager.PageActivity
import com.norsaria.jo3an.utils.AppSignatureHelper
import com.norsaria.jo3an.utils.LocaleManager
import com.norsaria.jo3an.utils.ToastableType
import com.norsaria.jo3an.utils.changeLanguage
import com.norsaria.jo3an.utils.dissmisLoading
import com.norsaria.jo3an.utils.hideKeyboard
import com.norsaria.jo3an.utils.logCompleteRegistrationEvent
import com.norsaria.jo3an.utils.IntercomLogLogIn
import com.norsaria.jo3an.utils.IntercomLogRegister
import com.norsaria.jo3an.utils.Log_LogIn
import com.norsaria.jo3an.utils.Log_Register
import com.norsaria.jo3an.utils.SaveUser
import com.norsaria.jo3an.utils.setStatusBarColor
import com.norsaria.jo3an.utils.showLoading
import com.norsaria.jo3an.utils.showToast
import com.norsaria.jo3an.utils.onDone
import com.norsaria.jo3an.utils.onFocus
import com.orhanobut.hawk.Hawk
import com.evtetra.sdk.VerifyCompleteListener
import com.evtetra.sdk.EvteTra
import com.evtetra.sdk.base.EvteTraError
import com.zoho.livechat.android.MbedableComponent
import com.zoho.livechat.android.ZohoLiveChat
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_account.*

class AccountActivity : AppCompatActivity() {

    // Holds whichever request was started last, and both subscribe callbacks dispose it when they
    // finish. Starting a new request replaces the reference to the previous one.
    private var disposable: Disposable? = null
    // Set only in enterPhone from the field's raw text, then prefixed with "(+90) " before it is
    // sent or passed on.
    private var phoneNumber = ""
    // This code tells the hint picker's result apart in onActivityResult, which also receives
    // EvteTra results.
    private val CREDENTIAL_PHONE_PICKER_REQUEST = 101


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before initViews and the listeners below, because the synthetic
        // view properties resolve against the inflated layout.
        setContentView(R.layout.activity_account)
        setStatusBarColor(this,android.R.color.black)
        initViews()

        // Hides the live chat component while this screen is shown.
        ZohoLiveChat.Chat.setVisibility(MbedableComponent.CHAT,false)

        // The privacy and terms links both open PageActivity with a "PageId" extra and no intent
        // flags; only the id value differs ("3" here, "10" for terms).
        privacy.setOnClickListener{
            val bundle = Bundle()
            bundle.putString("PageId","3")
            val intent = Intent(this , PageActivity::class.java)
            intent.flags = 0
            intent.putExtras(bundle)
            startActivity(intent)
        }

        // Gaining focus opens the phone-number hint picker; the empty second lambda means losing
        // focus does nothing.
        phone2.onFocus({
           requestHint()
        }, {})

        // Uses the same checks as the send button. Blank text warns that a phone is required, and
        // a raw text under 10 characters (for example 9 digits) warns that it is invalid. Only
        // input passing both checks reaches enterPhone.
        phone2.onDone {
            if (phone2.text?.trim().isNullOrEmpty()) {
                val message = resources.getString(R.string.phone_is_require)
                showToast(message,ToastableType.Warning)
            } else if (phone2.rawText.length < 10 ) {
                val message = resources.getString(R.string.invalidPhone)
                showToast(message,ToastableType.Warning)
            } else {
                enterPhone()
            }
        }

        terms.setOnClickListener{
            val bundle = Bundle()
            bundle.putString("PageId","10")
            val intent = Intent(this , PageActivity::class.java)
            intent.flags = 0
            intent.putExtras(bundle)
            startActivity(intent)
        }


        // Both cards start the same EvteTra verification flow.
        cardView4.setOnClickListener {
            startEvteTraVerification()
        }


        cardView8.setOnClickListener {
            startEvteTraVerification()
        }

        cl_aa_send.setOnClickListener {
            if (phone2.text?.trim().isNullOrEmpty()) {
                val message = resources.getString(R.string.phone_is_require)
                showToast(message,ToastableType.Warning)
            } else if (phone2.rawText.length < 10 ) {
                val message = resources.getString(R.string.invalidPhone)
                showToast(message,ToastableType.Warning)
            } else {
                enterPhone()
            }

        }

        // Skip Login
        textView31.setOnClickListener {
            // Opens MainActivity without clearing the task, unlike the successful login paths,
            // which call finishAffinity first.
            startActivity(Intent(this, MainActivity::class.java))
        }


    }


    // Only a successful verification moves on, passing its session id to the server; a failure is
    // ignored. The interrupted-session check is registered right after with listeners that do
    // nothing.
    private fun startEvteTraVerification (){

        EvteTra.startVerification(this, object : VerifyCompleteListener {

            override fun onSuccess(sessionId: String) {
                verifyEvteTraSession(sessionId)
            }

            override fun onFail(error: EvteTraError) {
            }
        })


        EvteTra.checkInterruptedSession(object : VerifyCompleteListener {
            override fun onSuccess(sessionId: String) {
            }

            override fun onFail(error: EvteTraError) {
            }
        })
    }


    private fun requestHint() {
        // Limits the picker to phone-number identifiers. The choice comes back in onActivityResult
        // under CREDENTIAL_PHONE_PICKER_REQUEST, with no fill-in intent and zero flags.
        val hintRequest = HintRequest.Builder().setPhoneNumberIdentifierSupported(true).build()
        val intent = Credentials.getClient(this).getHintPickerIntent(hintRequest)
        startIntentSenderForResult(
            intent.intentSender,
            CREDENTIAL_PHONE_PICKER_REQUEST,
            null,
            0,
            0,
            0
        )
    }


    // A "success" message has two accepted results, which both save the user and token and restart
    // into MainActivity. They differ only in the analytics calls, login or register. Any other
    // result shows the generic error. Otherwise errors.global is matched against known keys, and
    // an unknown key falls back to the generic error.
    private fun verifyEvteTraSession(sessionId: String) {

        showLoading()

        disposable =
            ApiService
                .create()
                .verifyEvteTra(sessionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe({
                    if (it.message == "success") {

                        if (it.data?.result == "logged_in_successfully") {
                            logCompleteRegistrationEvent(this, "social_communication")
                            IntercomLogLogIn(this, "social_communication")
                            Log_LogIn(this, "social_communication")

                            SaveUser(it.data.user)
                            Hawk.put("Token", "Bearer ${it.data.user?.token}")

                            // Finishes this activity and those beneath it in the task, so going
                            // back from MainActivity does not return to sign-in.
                            finishAffinity()
                            startActivity(Intent(this, MainActivity::class.java))
                        } else if (it.data?.result == "account_is_now_verified_go_to_register_view") {
                            logCompleteRegistrationEvent(this, "social_communication")
                            Log_Register(this, "social_communication")
                            IntercomLogRegister(this, "social_communication")

                            SaveUser(it.data.user)
                            Hawk.put("Token", "Bearer ${it.data.user?.token}")

                            finishAffinity()
                            startActivity(Intent(this, MainActivity::class.java))
                        } else {
                            val message = resources.getString(R.string.someError)
                            showToast(message)
                        }

                    } else {
                        // Clears the stored Token and User and closes the task's activities before
                        // showing the message.
                        if (it.errors?.global == "user_needs_to_login_first") {
                            Hawk.put("Token" , null)
                            Hawk.put("User" , null)
                            finishAffinity()
                            val message = resources.getString(R.string.user_needs_to_login_first)
                            showToast(message)


                        } else if (it.errors?.global == "account_is_not_valid_for_this_app") {
                            val message =
                                resources.getString(R.string.you_do_not_have_permission_ro_proceed)
                            showToast(message)
                        } else if (it.errors?.global == "user_not_found") {
                            val message = resources.getString(R.string.user_not_found)
                            showToast(message)
                        } else if (it.errors?.global == "you_exceeded_the_allowed_number_of_attempts_try_again_later") {
                            val message =
                                resources.getString(R.string.you_exceeded_the_allowed_number_of_attempts_try_again_later)
                            showToast(message)
                        } else if (it.errors?.global == "code_is_not_correct") {
                            val message = resources.getString(R.string.code_is_not_correct)
                            showToast(message)
                        } else if (it.errors?.global == "your_phone_could_not_be_verified") {
                            val message = resources.getString(R.string.your_phone_could_not_be_verified)
                            showToast(message)
                        } else {
                            val message = resources.getString(R.string.someError)
                            showToast(message)
                        }
                    }
                    // Reached after every branch of a server response, so loading is dismissed and
                    // the subscription released whatever the outcome.
                    dissmisLoading(this)
                    disposable?.dispose()
                }, {
                    dissmisLoading(this)
                    disposable?.dispose()
                    val message = resources.getString(R.string.noInternet)
                    showToast(message)
                })
    }


    // ActivationActivity opens at once with the prefixed number, before the server has replied.
    // The same number is then sent with the first app signature, so appSignatures needs at least
    // one entry.
    private fun enterPhone() {
        hideKeyboard(this)
        phoneNumber = phone2.rawText
        val bundle = Bundle()
        bundle.putString("Phone", "(+90) $phoneNumber")
        val intent = Intent(this , ActivationActivity::class.java)
        intent.flags = 0
        intent.putExtras(bundle)
        startActivity(intent)

        val appSignatureHelper = AppSignatureHelper(this)
        val appSignatures = appSignatureHelper.appSignatures

        disposable =
            ApiService
                .create()
                .enterPhoneNumber(LoginModel("(+90) $phoneNumber" , appSignatures[0]))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe({
                    // Only two results are recognised, and the second does nothing. Any other
                    // result on a "success" message shows the generic error. On the error side, a
                    // key not listed shows no message at all.
                    if (it.message == "success") {
                        if (it.data?.result == "code_sent_successfully") {
                            ActivationActivity().finish()
                        } else if (it.data?.result == "account_not_verified_go_to_submit_code_view") {

                        } else{
                            val message = resources.getString(R.string.someError)
                            showToast(message)

                        }
                    } else {
                        if (it.errors?.global == "account_not_verified_go_to_submit_code_view"){

                        }else if (it.errors?.global == "account_is_not_valid_for_this_app"){
                            val message = resources.getString(R.string.you_do_not_have_permission_ro_proceed)
                            showToast(message)
                        }else if (it.errors?.global == "account_is_blocked_by_admin_please_try_again_later"){
                            val message = resources.getString(R.string.account_is_blocked_by_admin_please_try_again_later)
                            showToast(message)
                        }else if (it.errors?.phone_number == "phone_number_is_required"){
                            val message = resources.getString(R.string.phone_number_is_required)
                            showToast(message)
                        }
                    }
                    dissmisLoading(this)
                    disposable?.dispose()
                }, {
                    dissmisLoading(this)
                    disposable?.dispose()
                })
    }


    private fun initViews() {
        // Passes the button and true to changeLanguage, which does the language switch.
        change_language.setOnClickListener {
            changeLanguage(this, change_language, true)
        }

    }

    override fun onBackPressed() {

        super.onBackPressed()

        // After the default back handling, every activity beneath this one in the task is also
        // finished, so backing out of sign-in leaves the app's task.
        finishAffinity()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

         // Every result goes to EvteTra before the request code is checked, so the SDK receives
         // its own results from startVerification.
         EvteTra.onActivityResult(requestCode, resultCode, data)
        // Reacts only to the picker's request code with data present; a cancelled picker returning
        // null data changes nothing.
        if (requestCode == CREDENTIAL_PHONE_PICKER_REQUEST && data != null) {
            val credential: Credential? = data.getParcelableExtra(Credential.EXTRA_KEY)
            var number: String? = null
            try {
                // Keeps the ten digits that follow the first '0' of the picked number
                val i = credential?.id?.indexOf('0')
                // For example, "+901234567890" has its first '0' at index 2, so substring(3, 13)
                // gives "1234567890". With no '0', the index is -1 and the first ten characters
                // are kept. A null credential or a too-short id throws here; the catch swallows it
                // and leaves the field unchanged.
                number = credential?.id?.substring(i!! + 1, i + 11)
                phone2.setText(number)
            } catch (ex: Exception) {
            }
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // Wraps the base context with LocaleManager's locale before the activity's resources are
        // created, so strings follow the chosen language.
        super.attachBaseContext(LocaleManager.setLocale(newBase))
    }



}

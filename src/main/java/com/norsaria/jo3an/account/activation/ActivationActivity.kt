/*
 * Verifies a four-digit SMS code for a phone number and routes the user according to the server's
 * answer. On creation it reads an optional JSON ResendCodeModel from the intent, starts Play
 * Services SMS listening and a three-minute countdown, and wires the four digit boxes so that each
 * digit moves focus on and a complete code submits itself. A filled `resendCodeModel` marks a
 * verification started by another screen, which gets its answer back through setResult. Without
 * it, a successful check logs the user in or registers them and opens MainActivity. The shared
 * `model` collects digits and phone, and `disposable` holds the one pending request.
 */
package com.norsaria.jo3an.account.activation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.gson.Gson
import com.norsaria.jo3an.R
import com.norsaria.jo3an.account.activation.model.ActivationModel
import com.norsaria.jo3an.account.activation.model.ResendCodeModel
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.utils.IntercomLogLogIn
import com.norsaria.jo3an.utils.LocaleManager
import com.norsaria.jo3an.utils.Log_LogIn
import com.norsaria.jo3an.utils.SaveUser
import com.norsaria.jo3an.utils.ToastableType
import com.norsaria.jo3an.utils.dissmisLoading
import com.norsaria.jo3an.utils.hideKeyboard
import com.norsaria.jo3an.utils.logCompleteRegistrationEvent
import com.norsaria.jo3an.utils.setStatusBarColor
import com.norsaria.jo3an.utils.showLoading
import com.norsaria.jo3an.utils.showToast
import com.norsaria.jo3an.utils.textChangedListener
import com.orhanobut.hawk.Hawk
import com.zoho.livechat.android.ZohoLiveChat

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale

class ActivationActivity : AppCompatActivity() {

    /**
     * Collects the phone number, the four digits and, for delegated flows, the confirmation type
     * sent to verifyCode.
     */
    private var model = ActivationModel()
    /**
     * Non-null only when the launching intent carried a non-empty "ResendCodeModel" extra. It then
     * decides both the request fields and where a successful check leads.
     */
    private var resendCodeModel: ResendCodeModel? = null
    /**
     * Holds whichever request, send or verify, was started last. Each callback disposes it, and so
     * does onDestroy.
     */
    private var disposable: Disposable? = null

    override fun attachBaseContext(newBase: Context) {
        // Wraps the base context with whatever LocaleManager.setLocale returns before anything
        // else uses it.
        super.attachBaseContext(LocaleManager.setLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activation)
        setStatusBarColor(android.R.color.black)
        // An empty extra is skipped, so resendCodeModel stays null and the screen behaves as a
        // plain login.
        intent.getStringExtra("ResendCodeModel")?.let {
            if (it.length > 0) {
                resendCodeModel = Gson().fromJson<ResendCodeModel>(it, ResendCodeModel::class.java)
            }
        }
        // The countdown must start before initViews, and the first box gets focus so typing can
        // begin at once.
        startSmsUserConsent()
        model.phone_number = intent.getStringExtra("Phone")
        countDownTimer()
        initViews()
        findViewById<EditText>(R.id.code1).requestFocus()

    }

    private fun startSmsUserConsent() {
        SmsRetriever.getClient(this).startSmsUserConsent(null)
    }


    /**
     * Runs on every countdown tick and polls Hawk under "SMS". The message is deleted once read,
     * so one SMS fills the boxes only once.
     */
    fun getOtpFromMessage() {
        if (Hawk.get("SMS", "") != "") {
            val sms = Hawk.get("SMS", "")
            // The four digits start two characters after the first ':' of the message
            val index = sms.indexOf(':')
            val code = sms.substring(index + 2, index + 6)
            // The key is deleted before the boxes are filled. A later tick therefore cannot
            // re-read the same message.
            Hawk.delete("SMS")
            // Splits the four characters one per box, from code1 to code4.
            findViewById<EditText>(R.id.code1).setText(code.substring(0, 1))
            findViewById<EditText>(R.id.code2).setText(code.substring(1, 2))
            findViewById<EditText>(R.id.code3).setText(code.substring(2, 3))
            findViewById<EditText>(R.id.code4).setText(code.substring(3))
        }
    }


    override fun onStart() {
        super.onStart()
        // Runs on every return to the foreground, so listening restarts each time. On first launch
        // onCreate has already called startSmsUserConsent once.
        receiveSMS()
    }

    private fun receiveSMS() {
        val client = SmsRetriever.getClient(this)
        client.startSmsUserConsent(null)
        client.startSmsRetriever()
    }


    private fun initViews() {
        findViewById<Button>(R.id.loginOrRegister).setOnClickListener {
            confirm()
        }
        findViewById<TextView>(R.id.Or_contact_us).setOnClickListener {
            ZohoLiveChat.Chat.setLanguage(Hawk.get("Lang", "ar"))
            ZohoLiveChat.Chat.open()
        }
        // Leaves the resend card inert until the countdown's onFinish installs the real handler.
        findViewById<CardView>(R.id.resendCode).setOnClickListener {
        }


        // Each box passes two callbacks. The first clears its digit in `model` and, except for
        // code1, moves focus back one box. The second stores the digit and moves focus forward.
        textChangedListener(
            findViewById(R.id.code1), false, {
                model.code_1 = null
            }, {
                model.code_1 = it
                findViewById<EditText>(R.id.code2).requestFocus()
            })
        textChangedListener(
            findViewById(R.id.code2), false, {
                findViewById<EditText>(R.id.code1).requestFocus()
                model.code_2 = null
            }, {
                model.code_2 = it
                findViewById<EditText>(R.id.code3).requestFocus()
            })
        textChangedListener(
            findViewById(R.id.code3), false, {
                findViewById<EditText>(R.id.code2).requestFocus()
                model.code_3 = null
            }, {
                model.code_3 = it
                findViewById<EditText>(R.id.code4).requestFocus()
            })
        textChangedListener(
            findViewById(R.id.code4), false, {
                findViewById<EditText>(R.id.code3).requestFocus()
                model.code_4 = null
            }, {
                model.code_4 = it
                // Submits automatically once the fourth digit arrives, but only if the other three
                // are already stored.
                if (model.code_1 != null && model.code_2 != null && model.code_3 != null)
                    confirm()
            })

        findViewById<TextView>(R.id.backTophone).setOnClickListener {
            finish()
        }
    }

    /**
     * Requests a new code. On "success" it refocuses code1, runs `onSent` and starts a fresh
     * three-minute countdown. Known global errors map to their own messages and anything else gets
     * a generic toast. Both callbacks hide the loader and dispose the request.
     */
    fun resendCode(model: ResendCodeModel, onSent: () -> Unit) {
        showLoading()
        disposable = ApiService.create().sendCode(model)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe({
                if (it.message == "success") {
                    findViewById<EditText>(R.id.code1).requestFocus()
                    onSent()
                    countDownTimer()
                } else if (it.errors?.global == "phone_number_already_exists") {
                    showToast(resources.getString(R.string.phone_number_already_exists))
                } else if (it.errors?.global == "new_phone_number_is_required") {
                    showToast(resources.getString(R.string.new_phone_number_is_required))
                } else {
                    showToast(resources.getString(R.string.someError))
                }
                dissmisLoading(this)
                disposable?.dispose()
            }, {
                dissmisLoading(this)
                disposable?.dispose()
                showToast(resources.getString(R.string.noInternet))
            })
    }

    /**
     * The check reads the EditTexts, while the code that is sent is built from the digits stored
     * in `model`.
     */
    private fun confirm() {
        hideKeyboard(this)
        when {
            findViewById<EditText>(R.id.code3).text.isEmpty() ||
                    findViewById<EditText>(R.id.code2).text.isEmpty() ||
                    findViewById<EditText>(R.id.code1).text.isEmpty() ||
                    findViewById<EditText>(R.id.code4).text.isEmpty() -> {
                showToast(resources.getString(R.string.invalidCode))
                return
            }

        }

        // Joins the digits in box order, so "1", "2", "3", "4" becomes "1234".
        model.code = model.code_1 + model.code_2 + model.code_3 + model.code_4
        if (resendCodeModel != null) {
            model.phone_number = resendCodeModel!!.phone_number
            // A confirmation type outside these four leaves `model.confirmation_type` unchanged.
            // "ForgetPassword" is sent to the server as "password_reset".
            when (resendCodeModel!!.confirmation_type) {
                "password_reset" -> {
                    model.confirmation_type = "password_reset"
                }
                "update_social_account" -> {
                    model.confirmation_type = "update_social_account"
                }

                "phone_number_update" -> {
                    model.confirmation_type = "phone_number_update"
                    model.new_phone_number = resendCodeModel!!.new_phone_number
                }
                "ForgetPassword" -> {
                    model.confirmation_type = "password_reset"
                }
            }
        }
        showLoading()
        disposable = ApiService.create().verifyCode(model)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe({
                if (it.message == "success") {
                    // Delegated flows return RESULT_OK to the caller with the same intent, except
                    // "ForgetPassword", which does not finish here. A phone update also puts the
                    // new number under "Phone".
                    if (resendCodeModel != null) {
                        if (resendCodeModel!!.confirmation_type != "ForgetPassword") {
                            if (resendCodeModel!!.confirmation_type == "phone_number_update") {
                                intent.putExtra("Phone", resendCodeModel!!.new_phone_number)
                            }
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    } else if (it.data?.result == "logged_in_successfully") {
                        // The login and register branches both store the user and a "Bearer "
                        // token, clear the task stack and open MainActivity. Only login adds the
                        // Intercom and Log_LogIn events.
                        logCompleteRegistrationEvent(this, "sms")
                        IntercomLogLogIn(this, "sms")
                        Log_LogIn(this, "sms")
                        SaveUser(it.data!!.user)
                        Hawk.put("Token", "Bearer " + it.data!!.user?.token)
                        finishAffinity()
                        startActivity(Intent(this, MainActivity::class.java))
                    } else if (it.data?.result == "account_is_now_verified_go_to_register_view") {
                        logCompleteRegistrationEvent(this, "sms")
                        SaveUser(it.data!!.user)
                        Hawk.put("Token", "Bearer " + it.data!!.user?.token)
                        finishAffinity()
                        startActivity(Intent(this, MainActivity::class.java))
                    } else {
                        showToast(resources.getString(R.string.someError))
                    }
                } else {
                    if (it.errors?.global == "user_needs_to_login_first") {
                        // Clears the stored session before closing every activity in the task.
                        Hawk.put("Token", null)
                        Hawk.put("User", null)
                        finishAffinity()
                        showToast(resources.getString(R.string.user_needs_to_login_first))
                    } else if (it.errors?.global == "user_not_found") {
                        showToast(resources.getString(R.string.user_not_found))
                    } else if (it.errors?.global == "account_is_not_valid_for_this_app") {
                        showToast(resources.getString(R.string.you_do_not_have_permission_ro_proceed))
                    } else if (it.errors?.global == "you_exceeded_the_allowed_number_of_attempts_try_again_later") {
                        showToast(resources.getString(R.string.you_exceeded_the_allowed_number_of_attempts_try_again_later))
                    } else if (it.errors?.global == "code_is_not_correct") {
                        showToast(resources.getString(R.string.code_is_not_correct))
                    } else {
                        showToast(resources.getString(R.string.someError))
                    }
                    // Runs whatever listener the resend card holds at this moment. During the
                    // countdown that is the empty one, so nothing happens. After onFinish it
                    // clears the boxes and requests a new code.
                    findViewById<CardView>(R.id.resendCode).callOnClick()
                }
                dissmisLoading(this)
                disposable?.dispose()
            }, {
                dissmisLoading(this)
                disposable?.dispose()
                showToast(resources.getString(R.string.noInternet))
            })
    }

    private fun countDownTimer() {
        // Runs for 181 seconds in one-second ticks. Because the first tick arrives just under
        // 181000 ms, the display starts at "03:00" rather than "03:01".
        object : CountDownTimer(180000 + 1000, 1000) {
            override fun onFinish() {
                // Once time runs out, the label becomes the resend prompt and the card gets a
                // handler that clears all four boxes and requests a fresh code.
                findViewById<TextView>(R.id.timerText).text = resources.getString(R.string.resendCode)
                findViewById<CardView>(R.id.resendCode).setOnClickListener {
                    findViewById<EditText>(R.id.code1).setText("")
                    findViewById<EditText>(R.id.code2).setText("")
                    findViewById<EditText>(R.id.code3).setText("")
                    findViewById<EditText>(R.id.code4).setText("")
                    findViewById<EditText>(R.id.code1).requestFocus()
                    // With no delegated model, the stored phone number is passed as both
                    // ResendCodeModel arguments, and a success toast confirms the new code. The
                    // delegated model is resent as it is, with no toast.
                    if (resendCodeModel == null) {
                        resendCode(
                            ResendCodeModel(
                                model.phone_number, model.phone_number
                            )

                        ) {
                            showToast(resources.getString(R.string.resendCodeSuccessfully), ToastableType.Success)
                        }
                    } else {
                        resendCode(
                            resendCodeModel!!
                        ) {
                        }
                    }

                }
            }

            override fun onTick(millisUntilFinished: Long) {
                // Example: millisUntilFinished = 125000 gives 125 s, shown as "02:05".
                val seconds = (millisUntilFinished / 1000).toInt()
                val minutes = seconds / 60
                val second = seconds % 60
                findViewById<TextView>(R.id.timerText).text =
                    String.format(Locale.ENGLISH, "%02d", minutes) +
                            ":" +
                            String.format(Locale.ENGLISH, "%02d", second)
                // Resending is disabled while the countdown runs
                findViewById<CardView>(R.id.resendCode).setOnClickListener {
                }
                // Polling here lets an SMS saved in Hawk fill the boxes within about a second, for
                // as long as the countdown runs.
                getOtpFromMessage()
            }
        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending send or verify request, so its callbacks cannot touch views after the
        // activity is destroyed.
        disposable?.dispose()
    }

}

// Stand-in for the rest of the EvteTra phone-verification SDK (com.evtetra.sdk): a sign-in service that cannot be reached here.
package com.evtetra.sdk

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.evtetra.sdk.base.EvteTraError
import com.evtetra.sdk.ui.verificationprovider.NoProviderFragment

/** Colours and name the SDK's screens use. */
data class EvteTraTheme(
    val primaryColor: Int,
    val textColor: Int,
    val primaryLightColor: Int,
    val appName: String
)

data class EvteTraOptions(
    val withNid: Boolean = false,
    val theme: EvteTraTheme? = null
)

interface VerifyCompleteListener {
    fun onSuccess(sessionId: String)

    fun onFail(error: EvteTraError)
}

/**
 * No verification provider is reachable here: a verification shows the SDK's no-provider screen,
 * and closing it reports NotFoundProviderException. No session is ever left pending.
 */
object EvteTra {
    var options: EvteTraOptions? = null
        private set
    internal var listener: VerifyCompleteListener? = null
    private const val TAG = "evtetra"

    @JvmStatic
    fun init(context: Context, options: EvteTraOptions) {
        this.options = options
    }

    @JvmStatic
    fun startVerification(activity: FragmentActivity, listener: VerifyCompleteListener) {
        this.listener = listener
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, NoProviderFragment.newInstance(), TAG)
            .commitAllowingStateLoss()
    }

    @JvmStatic
    fun checkInterruptedSession(listener: VerifyCompleteListener) {
    }

    /** Returns whether the result was the SDK's: none is, as the SDK starts no activity here. */
    @JvmStatic
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = false

    internal fun fail(error: EvteTraError) {
        listener?.onFail(error)
        listener = null
    }
}

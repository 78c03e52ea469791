// Stand-in for Intercom's Registration (io.intercom.android.sdk.identity): a vendor's service that cannot be reached here.
package io.intercom.android.sdk.identity

import io.intercom.android.sdk.UserAttributes

class Registration private constructor() {
    var userAttributes: UserAttributes? = null
        private set

    fun withUserAttributes(attributes: UserAttributes): Registration = apply { userAttributes = attributes }

    companion object {
        @JvmStatic
        fun create() = Registration()
    }
}

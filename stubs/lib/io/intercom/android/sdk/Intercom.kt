// Stand-in for the Intercom SDK (io.intercom.android.sdk): a vendor's service that cannot be reached here.
package io.intercom.android.sdk

import android.app.Application
import io.intercom.android.sdk.identity.Registration

/** Keeps the user, the events and the push token it is given, where they can be read back. */
class Intercom private constructor() {
    enum class Visibility { VISIBLE, GONE }

    var application: Application? = null
        private set
    var registration: Registration? = null
        private set
    var isUnidentifiedUser = false
        private set
    private var hash: String? = null
    private var launcher = Visibility.VISIBLE
    val userHash get() = hash
    val launcherVisibility get() = launcher
    var pushToken: String? = null
        internal set
    val events = mutableListOf<Pair<String, Map<String, Any?>>>()
    val receivedPushes = mutableListOf<Map<String, String>>()

    fun registerUnidentifiedUser() {
        registration = null
        isUnidentifiedUser = true
    }

    fun registerIdentifiedUser(registration: Registration) {
        this.registration = registration
        isUnidentifiedUser = false
    }

    fun setUserHash(hash: String?) {
        this.hash = hash
    }

    fun setLauncherVisibility(visibility: Visibility) {
        launcher = visibility
    }

    /**
     * Events are kept in the events list, copied when logged, whereas the Intercom SDK sends them
     * to its servers.
     */
    fun logEvent(eventName: String, metaData: Map<String, Any?>) {
        events.add(eventName to metaData.toMap())
    }

    fun logout() {
        registration = null
        isUnidentifiedUser = false
        hash = null
    }

    companion object {
        private val client = Intercom()

        /**
         * The API key and app id are ignored and nothing is contacted; the Intercom SDK uses them
         * to connect to an Intercom workspace.
         */
        @JvmStatic
        fun initialize(application: Application, apiKey: String, appId: String) {
            client.application = application
        }

        @JvmStatic
        fun client() = client
    }
}

/** A user's details, as the builder collected them. */
class UserAttributes private constructor(
    val name: String?,
    val userId: String?,
    val phone: String?,
    val customAttributes: Map<String, Any?>
) {
    class Builder {
        private var name: String? = null
        private var userId: String? = null
        private var phone: String? = null
        private val custom = linkedMapOf<String, Any?>()

        fun withName(name: String?): Builder = apply { this.name = name }

        fun withUserId(userId: String?): Builder = apply { this.userId = userId }

        fun withPhone(phone: String?): Builder = apply { this.phone = phone }

        fun withCustomAttributes(attributes: Map<String, Any?>): Builder = apply { custom.putAll(attributes) }

        fun build() = UserAttributes(name, userId, phone, custom.toMap())
    }
}

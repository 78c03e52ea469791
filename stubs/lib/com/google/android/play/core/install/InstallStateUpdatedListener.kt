// Stand-in for Play Core install state (com.google.android.play.core.install): Play Core is not served.
package com.google.android.play.core.install

class InstallState(private val status: Int) {
    fun installStatus() = status
}

fun interface InstallStateUpdatedListener {
    fun onStateUpdate(state: InstallState)
}

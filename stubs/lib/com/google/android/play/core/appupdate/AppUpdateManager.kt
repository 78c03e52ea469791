// Stand-in for Play Core in-app updates (com.google.android.play.core.appupdate): Play Core is not served and needs the Play Store.
package com.google.android.play.core.appupdate

import android.app.Activity
import android.content.Context
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.Task

class AppUpdateInfo internal constructor(private val availability: Int, private val status: Int) {
    fun updateAvailability() = availability

    fun installStatus() = status

    fun isUpdateTypeAllowed(appUpdateType: Int) = availability == UpdateAvailability.UPDATE_AVAILABLE
}

/** No store is reachable here, so no update is ever available and no flow starts. */
class AppUpdateManager internal constructor() {
    private val listeners = mutableListOf<InstallStateUpdatedListener>()

    val appUpdateInfo: Task<AppUpdateInfo>
        get() = Task.of(AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE, InstallStatus.UNKNOWN))

    fun startUpdateFlowForResult(info: AppUpdateInfo, appUpdateType: Int, activity: Activity, requestCode: Int) =
        info.isUpdateTypeAllowed(appUpdateType)

    fun registerListener(listener: InstallStateUpdatedListener) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: InstallStateUpdatedListener) {
        listeners.remove(listener)
    }

    fun completeUpdate(): Task<Void?> = Task.of(null)
}

object AppUpdateManagerFactory {
    @JvmStatic
    fun create(context: Context) = AppUpdateManager()
}

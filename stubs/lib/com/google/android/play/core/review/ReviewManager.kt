// Stand-in for Play Core in-app review (com.google.android.play.core.review): Play Core is not served and needs the Play Store.
package com.google.android.play.core.review

import android.app.Activity
import android.content.Context
import com.google.android.play.core.tasks.Task

class ReviewInfo internal constructor()

/** The request succeeds and the flow completes at once: no review sheet exists here. */
class ReviewManager internal constructor() {
    fun requestReviewFlow(): Task<ReviewInfo> = Task.of(ReviewInfo())

    fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Void?> = Task.of(null)
}

object ReviewManagerFactory {
    @JvmStatic
    fun create(context: Context) = ReviewManager()
}

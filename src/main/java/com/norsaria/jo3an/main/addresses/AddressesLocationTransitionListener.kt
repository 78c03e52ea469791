package com.norsaria.jo3an.main.addresses

import androidx.constraintlayout.motion.widget.MotionLayout

/**
 * Listens to the map motion of the address screen. The form and controls are hidden and shown by
 * the callers themselves, so no step of the transition needs more work.
 */
class AddressesLocationTransitionListener : MotionLayout.TransitionListener {
    override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {
    }

    override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) {
    }

    override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
    }

    override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {
    }
}

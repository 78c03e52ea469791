// Stand-in for the EvteTra SDK's BaseFragment (com.evtetra.sdk.base): a sign-in service that cannot be reached here.
package com.evtetra.sdk.base

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evtetra.sdk.EvteTra

/** A screen of the SDK: its view model, made from [viewModelClass], and its view binding. */
abstract class BaseFragment<VM : ViewModel, B : Any> : Fragment() {
    protected abstract val viewModelClass: Class<VM>

    protected val viewModel: VM by lazy { ViewModelProvider(this).get(viewModelClass) }

    protected lateinit var binding: B

    /** Reports [error] to the verification's listener; may close every SDK screen. */
    protected fun onValidationError(error: EvteTraError, isFinishFragments: Boolean) {
        EvteTra.fail(error)
        if (isFinishFragments) {
            val manager = parentFragmentManager
            val transaction = manager.beginTransaction()
            manager.fragments.filterIsInstance<BaseFragment<*, *>>().forEach { transaction.remove(it) }
            transaction.commitAllowingStateLoss()
        }
    }
}

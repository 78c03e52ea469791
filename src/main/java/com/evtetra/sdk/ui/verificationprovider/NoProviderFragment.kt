/*
 * Shows a screen saying no verification provider is available. It has a title, a message and a
 * close button. onCreateView inflates the binding, asks NoProviderVm to publish its texts and
 * wires the close button. It then binds the three text sources to their views. Closing ends the
 * flow with an error result rather than a normal dismissal.
 */
package com.evtetra.sdk.ui.verificationprovider

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evtetra.sdk.base.BaseFragment
import com.evtetra.sdk.base.EvteTraError
import com.evtetra.sdk.databinding.VkFragmentNoProviderBinding
import com.evtetra.sdk.utils.bindText
import com.evtetra.sdk.viewmodel.NoProviderVm

internal class NoProviderFragment : BaseFragment<NoProviderVm, VkFragmentNoProviderBinding>() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = VkFragmentNoProviderBinding.inflate(inflater, container, false)
        viewModel.showTexts()
        binding.btnClose.setOnClickListener {
            // The close button reports a NotFoundProviderException through the base class's
            // onValidationError, with isFinishFragments set to true.
            onValidationError(
                EvteTraError.NotFoundProviderException(),
                isFinishFragments = true
            )
        }
        subscribeTexts()
        return binding.root
    }

    private fun subscribeTexts() {
        // Each binding uses viewLifecycleOwner, so updates stop when this view is destroyed, even
        // if the fragment itself remains.
        viewModel.title.bindText(viewLifecycleOwner, binding.tvTitle)
        viewModel.message.bindText(viewLifecycleOwner, binding.tvMessage)
        viewModel.closeButtonText.bindText(viewLifecycleOwner, binding.btnClose)
    }

    /**
     * Tells BaseFragment which view model type to provide.
     */
    override val viewModelClass: Class<NoProviderVm> = NoProviderVm::class.java

    companion object {
        fun newInstance() = NoProviderFragment()
    }
}

/*
 * Shows a full-screen consent dialog that cannot be cancelled and is left only through the agree
 * button. The prompt text is linkified for the user's country, and taps on its links open in
 * custom tabs through BrowserLauncher. Agreeing reports to the activity-scoped ConsentViewModel
 * and then dismisses the dialog. The binding exists only between onCreateView and onDestroyView,
 * and a screen view is tracked on every resume.
 */
package com.dorvodex.android.features.privacy.gdpr.presentation

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import app.browser.BrowserLauncher
import com.dorvodex.android.R
import com.dorvodex.android.analytics.behaviour.ScreenViewTracking
import com.dorvodex.android.features.splash.presentation.ConsentViewModel
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.presentation.activities.invokeIfStateNotSaved
import dagger.hilt.android.AndroidEntryPoint
import databinding.GdprBinding
import javax.inject.Inject
import linkify.LinkifyHelper
import app.jobs.UserRepository

@AndroidEntryPoint
class GdprFragment : Hilt_GdprFragment() {

    private var _binding: GdprBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, since _binding is null then.
     */
    private val binding get() = _binding!!

    @Inject
    lateinit var userRepository: UserRepository

    @Inject
    lateinit var chromeTabManager: BrowserLauncher

    /**
     * Scoped to the host activity, so the consent result reaches the same ConsentViewModel
     * instance the activity holds.
     */
    private val viewModel by activityViewModels<ConsentViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ThemeOverlay_AppTheme_Fullscreen)
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = GdprBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared here so the fragment does not keep the destroyed view hierarchy reachable.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        with(ScreenViewTracking) { trackScreenView(Screen.GdprConsent) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LinkifyHelper(
            userRepository.getCountry(),
            binding.gdprMessageText,
            R.string.consent_prompt_text,
            onLinkClick = ::openUrl
        )
        binding.agreeButton.setOnClickListener { onAgreeClicked() }
    }

    private fun openUrl(uri: Uri) {
        chromeTabManager.openInCustomTabs(uri)
    }

    private fun onAgreeClicked() {
        // The agreement is recorded before the dialog closes.
        viewModel.onAgree()
        dismiss()
    }

    companion object {
        fun getInstance(activity: FragmentActivity): GdprFragment {
            // The class name serves as the fragment manager tag; the block shows a new instance
            // and returns it, and the result is cast back to GdprFragment.
            val tag = GdprFragment::class.java.name
            return activity.invokeIfStateNotSaved {
                val fragment = GdprFragment()
                fragment.show(activity.supportFragmentManager, tag)
                fragment
            } as GdprFragment
        }
    }
}

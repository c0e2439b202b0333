package com.dorvodex.android.features.splash.presentation

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.country.CountryResult
import app.jobs.UserRepository
import app.session.AppPreferences
import com.dorvodex.android.features.countryselector.presentation.CountryConfirmationDialog
import com.dorvodex.android.features.privacy.gdpr.presentation.GdprFragment
import com.dorvodex.android.features.versioncheck.data.network.BootstrapService
import com.dorvodex.android.features.versioncheck.data.network.mapper.ApiConfigMapper
import com.dorvodex.android.features.versioncheck.presentation.ForceUpdateActivity
import com.dorvodex.android.presentation.activities.NavigationActivity
import javax.inject.Inject
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The launcher: it counts the launch, stores whether the API's geoip answer asks for consent, checks
 * this app version with the API and opens the force-update screen when the version is refused, else
 * the main shell (with onboarding on a first start), then closes. A failed check lets the user in.
 * When the geoip answer finds the user in another country, the country and consent dialogs are
 * answered first.
 */
class RouterActivity : Hilt_RouterActivity() {

    @Inject
    lateinit var bootstrapService: BootstrapService

    @Inject
    lateinit var apiConfigMapper: ApiConfigMapper

    @Inject
    lateinit var appPreferences: AppPreferences

    @Inject
    lateinit var userRepository: UserRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The steps run in order: the geoip answer is awaited before the version check starts.
        lifecycleScope.launch {
            userRepository.markSessionStarted()
            // A failed geoip check yields null, so no dialogs are shown and routing goes straight
            // on.
            val country = runCatching { userRepository.fetchCountryFromIp() }.onFailure { Timber.w(it, "Geoip check failed") }
                .getOrNull()
            val config = runCatching { apiConfigMapper.map(bootstrapService.checkVersion()) }
                .onFailure { Timber.w(it, "Version check failed") }
                .getOrNull()
            val route = {
                if (config?.isVersionSupported == false) {
                    startActivity(ForceUpdateActivity.createIntent(this@RouterActivity, config.minimumVersion))
                } else {
                    openShell()
                }
                finish()
            }
            // Because route calls finish(), the activity closes only once the dialogs are
            // answered.
            if (country is CountryResult.Changed) ask(country, route) else route()
        }
    }

    /**
     * Asks whether to switch to the country the user was found in, and for the consent that country
     * requires, on top; [onAnswered] runs once both dialogs are closed.
     */
    private fun ask(detected: CountryResult.Changed, onAnswered: () -> Unit) {
        // The callbacks are registered before the dialogs are shown, so their destruction is seen.
        // Passing false watches only this activity's own fragments, not child fragments.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                // This runs for each destroyed fragment, and routing waits until no DialogFragment
                // is left. With both dialogs open, it runs after the second one closes.
                // Unregistering first keeps onAnswered from running twice.
                if (fm.fragments.none { it is DialogFragment }) {
                    fm.unregisterFragmentLifecycleCallbacks(this)
                    onAnswered()
                }
            }
        }, false)
        CountryConfirmationDialog.showDialog(this, userRepository.getCountry(), detected.country)
        if (detected.requiresConsent) GdprFragment.getInstance(this)
    }

    /** The shell gets a deep link the launcher was opened with. */
    private fun openShell() {
        val shell = Intent(this, NavigationActivity::class.java).setData(intent.data)
        intent.extras?.let { shell.putExtras(it) }
        if (!appPreferences.isOnboardingCompleted()) shell.putExtra(NavigationActivity.SHOW_ONBOARDING_ARG, true)
        startActivity(shell)
    }
}

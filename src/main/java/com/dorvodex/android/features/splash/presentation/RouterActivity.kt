package com.dorvodex.android.features.splash.presentation

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.jobs.UserRepository
import app.session.AppPreferences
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
        lifecycleScope.launch {
            userRepository.markSessionStarted()
            runCatching { userRepository.fetchCountryFromIp() }.onFailure { Timber.w(it, "Geoip check failed") }
            val config = runCatching { apiConfigMapper.map(bootstrapService.checkVersion()) }
                .onFailure { Timber.w(it, "Version check failed") }
                .getOrNull()
            if (config?.isVersionSupported == false) {
                startActivity(ForceUpdateActivity.createIntent(this@RouterActivity, config.minimumVersion))
            } else {
                openShell()
            }
            finish()
        }
    }

    /** The shell gets a deep link the launcher was opened with. */
    private fun openShell() {
        val shell = Intent(this, NavigationActivity::class.java).setData(intent.data)
        intent.extras?.let { shell.putExtras(it) }
        if (!appPreferences.isOnboardingCompleted()) shell.putExtra(NavigationActivity.SHOW_ONBOARDING_ARG, true)
        startActivity(shell)
    }
}

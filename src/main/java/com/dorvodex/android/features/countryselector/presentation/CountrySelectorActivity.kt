/*
 * A Compose screen for choosing a country, with a nested ActivityResultContract for launching it
 * and reading its result. The activity observes one-off effects from CountrySelectorViewModel. A
 * plain Finish leaves no result, while FinishWithNewSiteId sets RESULT_OK with the site id as an
 * extra. The contract sends a FilterBy value to the activity and turns RESULT_OK into that site
 * id; any other result code becomes null.
 */
package com.dorvodex.android.features.countryselector.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.viewModels
import com.dorvodex.android.analytics.behaviour.ScreenViewTracking
import com.dorvodex.android.ng.domain.Screen
import dagger.hilt.android.AndroidEntryPoint
import theme.PdpaSurface
import countryselector.CountrySelectorContent

@AndroidEntryPoint
class CountrySelectorActivity : Hilt_CountrySelectorActivity() {

    private val viewModel by viewModels<CountrySelectorViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observer is tied to this activity's lifecycle, so effects are handled only while it
        // is at least started.
        viewModel.getEffects().observe(this, ::handleEffect)
        setContent {
            PdpaSurface {
                // The close action goes through the back dispatcher, so it takes the same path as
                // a system back press.
                CountrySelectorContent(
                    viewState = viewModel.getViewState(),
                    snackBarMessage = viewModel.getSnackBarMessage(),
                    onCloseClick = { onBackPressedDispatcher.onBackPressed() }
                )
            }
        }
    }

    private fun handleEffect(effect: CountrySelectorViewModel.Effect) {
        when (effect) {
            // No result is set, so the caller gets RESULT_CANCELED and the contract yields null.
            CountrySelectorViewModel.Effect.Finish -> finish()
            is CountrySelectorViewModel.Effect.FinishWithNewSiteId -> {
                val resultIntent = Intent().apply {
                    putExtra(RESULT_ARG_UPDATED_SITE_ID, effect.siteId)
                }
                // The site id travels under the same key that parseResult reads.
                setResult(RESULT_OK, resultIntent)
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        ScreenViewTracking.trackScreenView(this, Screen.CountrySelector, true)
    }

    class CountrySelectorContract : ActivityResultContract<CountrySelectorContract.FilterBy, String?>() {
        override fun createIntent(context: Context, input: FilterBy): Intent {
            val intent = Intent(context, CountrySelectorActivity::class.java)
            // FilterBy is an enum, so it goes in as a Serializable extra.
            intent.putExtra(EXTRA_FILTER_BY, input)
            return intent
        }

        override fun parseResult(resultCode: Int, intent: Intent?): String? {
            return if (resultCode == Activity.RESULT_OK) {
                // Expects the extra whenever the result is RESULT_OK. A missing intent or extra
                // throws NullPointerException.
                intent!!.getStringExtra(RESULT_ARG_UPDATED_SITE_ID)!!
            } else {
                null
            }
        }

        enum class FilterBy {
            ALL,
            DIRECT_MARKET_SITES
        }
    }

    /**
     * These keys are shared by the activity and the nested contract; a private companion is still
     * visible to the nested class.
     */
    private companion object {
        const val EXTRA_FILTER_BY = "EXTRA_FILTER_BY"
        const val RESULT_ARG_UPDATED_SITE_ID = "RESULT_ARG_UPDATED_SITE_ID"
    }
}

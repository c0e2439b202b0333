/*
 * Shows the search form in Compose, driven by the view model's state and effects. A submitted
 * search opens SearchActivity and also returns its params to the launcher through
 * SearchFormComposeResultContract. Closing finishes without setting a result, so the contract
 * yields null.
 */
package com.dorvodex.android.features.search.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.viewModels
import com.dorvodex.android.features.searchresults.presentation.SearchActivity
import com.dorvodex.android.ng.domain.ContextedSearchParams
import searchformui.render
import theme.PdpaSurface
import keyboard.hideKeyboard
import search.ui.SearchViewModel as SearchFormViewModel

class SearchFormComposeActivity : SearchFormBaseActivity() {
    /**
     * Same rules as the view-based contract: RESULT_OK requires both the intent and its extra, and
     * every other code maps to null.
     */
    class SearchFormComposeResultContract : ActivityResultContract<Unit, ContextedSearchParams?>() {
        override fun createIntent(context: Context, input: Unit): Intent = Intent(context, SearchFormComposeActivity::class.java)

        override fun parseResult(resultCode: Int, intent: Intent?): ContextedSearchParams? {
            return when (resultCode) {
                Activity.RESULT_OK -> intent!!.getParcelableExtra<Parcelable>(RESULT_ARG_NEW_SEARCH_PARAMS)!! as ContextedSearchParams

                else -> null
            }
        }
    }

    companion object {
        private const val RESULT_ARG_NEW_SEARCH_PARAMS: String = "RESULT_ARG_NEW_SEARCH_PARAMS"
    }

    /**
     * viewModels() scopes the view model to this activity, so its state outlives configuration
     * changes while the composition is rebuilt.
     */
    private val viewModel: SearchFormViewModel by viewModels()

    private fun setResultAndFinish(newSearchParams: ContextedSearchParams) {
        val intent: Intent = Intent().apply {
            putExtra(RESULT_ARG_NEW_SEARCH_PARAMS, newSearchParams)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            PdpaSurface {
                val state = viewModel.state
                val effects = viewModel.effects

                // In onSearch, the keyboard is hidden, SearchActivity is started from here, and
                // the same inputs are still returned before finishing. onClose finishes without
                // setting a result.
                render(
                    state = state,
                    effects = effects,
                    onSearch = { inputs ->
                        hideKeyboard(this@SearchFormComposeActivity)
                        startActivity(SearchActivity.intentForInputs(this@SearchFormComposeActivity, inputs))
                        setResultAndFinish(
                            ContextedSearchParams(inputs.searchParams, inputs.searchContext)
                        )
                    },
                    onClose = {
                        hideKeyboard(this@SearchFormComposeActivity)
                        finish()
                    }
                )
            }
        }
    }
}

/*
 * Runs the View-based search flow: onCreate either shows results for the "PARAMS" extra or opens a
 * classic or Compose search form chosen by a feature flag. Both form launchers and onNewIntent
 * feed params into showResults, which keeps one SearchResultsFragment, tagged and back-stack-named
 * with its class name, in the results container and updates it rather than stacking new ones.
 * Refine search is pushed into a separate frame, and back presses go first to the results
 * fragment.
 */
package com.dorvodex.android.features.searchresults.presentation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.result.launch
import androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE
import androidx.lifecycle.lifecycleScope
import com.dorvodex.android.R
import com.dorvodex.android.features.search.presentation.SearchFormActivity
import com.dorvodex.android.features.search.presentation.SearchFormComposeActivity
import com.dorvodex.android.features.searchrefine.presentation.RefineSearchFragment
import com.dorvodex.android.features.searchresults.domain.model.SearchInputs
import com.dorvodex.android.ng.domain.ContextedSearchParams
import com.dorvodex.android.ng.domain.Screen
import dagger.hilt.android.AndroidEntryPoint
import databinding.SearchActivityBinding
import app.events.FireSearchEvent
import app.features.FeatureFlag
import app.features.FeatureManager
import javax.inject.Inject
import kotlinx.coroutines.launch
import analytics.Analytics

@AndroidEntryPoint
class SearchActivity : SearchBaseActivity() {

    @Inject
    lateinit var analytics: Analytics

    @Inject
    lateinit var featureManager: FeatureManager

    /**
     * Registered as a property initializer because result launchers must be registered before the
     * activity is started. Returned params update or create the results; a null result finishes
     * the activity only when no results fragment exists, so cancelling over shown results returns
     * to them.
     */
    private val formLauncher =
        registerForActivityResult(SearchFormActivity.SearchFormResultContract()) { params: ContextedSearchParams? ->
            when {
                params != null -> showResults(
                    SearchInputs(
                        params.params,
                        params.context
                    )
                )
                supportFragmentManager.findFragmentByTag(SearchResultsFragment::class.java.name) == null -> finish()
            }
        }

    private val composeLauncher =
        registerForActivityResult(SearchFormComposeActivity.SearchFormComposeResultContract()) { params: ContextedSearchParams? ->
            when {
                params != null -> showResults(
                    SearchInputs(
                        params.params,
                        params.context
                    )
                )
                // Same rule as the other launcher: a cancelled form only finishes when no
                // results are shown.
                supportFragmentManager.findFragmentByTag(SearchResultsFragment::class.java.name) == null -> finish()
            }
        }

    private lateinit var binding: SearchActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SearchActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Only on first creation: after recreation the fragment manager restores the results
        // fragment itself, and running this again would add a second one or reopen the form.
        if (savedInstanceState == null) {
            val params = intent.getParcelableExtra<SearchInputs>("PARAMS")
            if (params != null) {
                this.showResults(params)
            } else {
                val sourceScreen = intent.getSerializableExtra("SOURCE_SCREEN") as Screen
                analytics.logScreen(sourceScreen)

                // The form choice waits for the feature flag check inside a coroutine scoped to
                // the activity lifecycle.
                lifecycleScope.launch {
                    launchSearchForm(
                        featureManager.isEnabled(FeatureFlag.SEARCH_FORM_COMPOSE)
                    )
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        val params = intent.getParcelableExtra<SearchInputs>("PARAMS")
        // An Intent reaching an existing instance must carry PARAMS; without it requireNotNull
        // throws IllegalArgumentException.
        requireNotNull(params)

        this.showResults(params)
    }

    private fun showResults(params: SearchInputs) {
        // A fragment found by the tag but of another type fails the as? cast and takes the create
        // path below.
        supportFragmentManager.findFragmentByTag(SearchResultsFragment::class.java.name)
            ?.let { fragment -> fragment as? SearchResultsFragment }
            ?.also { searchFragment -> searchFragment.updateSearch(params) }
            ?.also {
                // Flag 0 keeps the named results entry and pops only the entries above it, such as
                // a refine screen.
                supportFragmentManager.popBackStack(
                    SearchResultsFragment::class.java.name,
                    0
                )
            }
            ?: run {
                // A null name with INCLUSIVE pops the whole back stack before the new results
                // fragment is added.
                supportFragmentManager.popBackStack(
                    null,
                    POP_BACK_STACK_INCLUSIVE
                )
                supportFragmentManager.beginTransaction().apply {
                    replace(
                        binding.searchResultsContainer.id,
                        SearchResultsFragment.newInstance(params),
                        SearchResultsFragment::class.java.name
                    )
                    // The back-stack name matches the tag so the update path above can pop back to
                    // this entry.
                    addToBackStack(SearchResultsFragment::class.java.name)
                }.commit()
            }
    }

    fun showRefineSearch() {
        supportFragmentManager.beginTransaction().apply {
            // Uses its own frame, so the results fragment in the results container stays in place
            // underneath.
            replace(R.id.activity_search_results_refine_frame, RefineSearchFragment())
            addToBackStack(RefineSearchFragment::class.java.name)
        }.commit()
    }

    fun launchSearchForm(useCompose: Boolean) {
        if (useCompose) {
            composeLauncher.launch()
        } else {
            formLauncher.launch()
        }
    }

    /**
     * Back goes to the results fragment's goBack when the container holds one; otherwise the
     * default back handling runs.
     */
    override fun onBackPressed() {
        (supportFragmentManager.findFragmentById(binding.searchResultsContainer.id) as? SearchResultsFragment)
            ?.goBack()
            ?: run { super.onBackPressed() }
    }

    companion object {

        fun intentForScreen(context: Context, sourceScreen: Screen): Intent {
            return Intent(context, SearchActivity::class.java).apply {
                putExtra("SOURCE_SCREEN", sourceScreen as Parcelable)
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }

        fun intentForEvent(context: Context, event: FireSearchEvent): Intent {
            return intentForInputs(
                context,
                SearchInputs(event.params.params, event.params.context)
            )
        }

        fun intentForInputs(
            context: Context,
            searchInputs: SearchInputs
        ): Intent {
            return Intent(context, SearchActivity::class.java).apply {
                // Same extra key that onCreate and onNewIntent read.
                putExtra("PARAMS", searchInputs)
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }
    }
}

/*
 * Hosts a view-based search form that hands a chosen ContextedSearchParams back to the screen that
 * launched it. SearchFormResultContract opens the activity and reads the result, and
 * setResultAndFinishWith writes that result under the shared extra key. In onCreate,
 * SearchFormDependencies is given to the injected injector before the layout is inflated.
 */
package com.dorvodex.android.features.search.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.result.contract.ActivityResultContract
import ui.app.BaseDaggerActivity
import com.dorvodex.android.analytics.behaviour.ScreenViewTracking
import com.dorvodex.android.features.search.interactors.GeoLocationInteractor
import com.dorvodex.android.ng.domain.ContextedSearchParams
import com.dorvodex.android.ng.domain.Screen
import databinding.SearchFormBinding
import app.di2.SearchFormModule.SearchFormInjector
import javax.inject.Inject
import recentsearch.RecentSearchesViewModel
import recentsearch2.RecentSearchPresenter
import search.AutocompletePresenter
import search.form.SearchFormPresenter
import search.form.SectionedSearchList
import app.screen.BaseScreen
import app.screen.ScreenLifecycle

class SearchFormActivity : BaseDaggerActivity() {
    /**
     * Inner, so the presenter factories below can read the enclosing activity's binding.
     */
    inner class SearchFormDependencies(
        lifecycle: ScreenLifecycle
    ) : BaseScreen(
        lifecycle = lifecycle
    ) {
        val candidateListView = createPresenterHolder {
            SectionedSearchList(
                recyclerView = binding.candidateList
            )
        }

        // The autocomplete view is built on top of the candidate list view created above
        val autocompleteView = createPresenterHolder {
            SearchFormPresenter(
                binding = binding,
                sectionManager = candidateListView.requirePresenter()
            )
        }

        // Interactors
        var searchFormInteractor: search.SearchFormPresenter by newInteractorHolder()
        var autocompleteInteractor: AutocompletePresenter by newInteractorHolder()
        var geoLocationInteractor: GeoLocationInteractor by newInteractorHolder()
        var recentSearchInteractor: RecentSearchPresenter by newInteractorHolder()
        var recentSearchStoreLoader: RecentSearchesViewModel by newInteractorHolder()

        init {
            markRecreating()
        }
    }

    /**
     * Input is Unit, so the form always opens empty. The output is null for every result code
     * other than RESULT_OK, including a back press that sets no result.
     */
    class SearchFormResultContract : ActivityResultContract<Unit, ContextedSearchParams?>() {
        override fun createIntent(context: Context, input: Unit): Intent = Intent(context, SearchFormActivity::class.java)

        override fun parseResult(resultCode: Int, intent: Intent?): ContextedSearchParams? {
            return when (resultCode) {
                // On RESULT_OK both the intent and its extra must be present, or the !! operators
                // throw.
                Activity.RESULT_OK -> intent!!.getParcelableExtra<Parcelable>(RESULT_ARG_NEW_SEARCH_PARAMS)!! as ContextedSearchParams
                else -> null
            }
        }
    }

    private lateinit var binding: SearchFormBinding
    @Inject
    lateinit var injector: SearchFormInjector

    companion object {
        /**
         * setResultAndFinishWith writes this key and parseResult reads it, so both must use the
         * same string.
         */
        private const val RESULT_ARG_NEW_SEARCH_PARAMS: String = "RESULT_ARG_NEW_SEARCH_PARAMS"
    }

    /**
     * setResult comes before finish, because a result set after finishing does not reach the
     * launcher.
     */
    fun setResultAndFinishWith(newSearchParams: ContextedSearchParams) {
        val intent: Intent = Intent().apply {
            putExtra(RESULT_ARG_NEW_SEARCH_PARAMS, newSearchParams)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Injection runs before binding is assigned, so reading binding during inject would throw
     * UninitializedPropertyAccessException. The cast throws ClassCastException if components is
     * not a SearchFormDependencies.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inject dependencies
        injector.inject(components as SearchFormDependencies)

        // Attach view bindings
        binding = SearchFormBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    /**
     * Tracking here rather than in onCreate reports a view each time the screen returns to the
     * foreground.
     */
    override fun onResume() {
        super.onResume()
        ScreenViewTracking.trackScreenView(
            activity = this,
            screen = Screen.SearchForm,
            isVisible = true
        )
    }
}

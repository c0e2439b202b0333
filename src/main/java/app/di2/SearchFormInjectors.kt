/*
 * Builds the injector the search form uses: create returns an object whose inject call takes one
 * presenter or interactor from each of five providers and hands it to the matching setter on the
 * form's dependencies. Nothing is resolved when the factory or the injector is made. Each
 * provider's get runs only inside inject, so every inject call obtains its dependencies again,
 * within the limits of their own scopes.
 */
package app.di2

import com.dorvodex.android.features.search.interactors.GeoLocationInteractor
import com.dorvodex.android.features.search.presentation.SearchFormActivity.SearchFormDependencies
import com.dorvodex.android.features.search.presentation.SearchFormActivityInjectors
import javax.inject.Inject
import javax.inject.Provider
import recentsearch.RecentSearchesViewModel
import recentsearch2.RecentSearchPresenter
import search.AutocompletePresenter
import search.SearchFormPresenter

/**
 * Makes the search form's injector: it builds the form's interactors and hands each to the form's
 * dependencies through SearchFormActivityInjectors.
 */
class SearchFormInjectors @Inject constructor(
    private val autocomplete: Provider<AutocompletePresenter>,
    private val geoLocation: Provider<GeoLocationInteractor>,
    private val recentSearches: Provider<RecentSearchPresenter>,
    private val recentSearchesLoader: Provider<RecentSearchesViewModel>,
    private val searchForm: Provider<SearchFormPresenter>,
) : SearchFormModule.SearchFormInjector.SearchFormInjectorFactory {

    override fun create(): SearchFormModule.SearchFormInjector = object : SearchFormModule.SearchFormInjector {
        // If any provider throws while building, the setters after it in this list are not called.
        override fun inject(components: SearchFormDependencies) {
            SearchFormActivityInjectors.injectSearchFormInteractor(components, searchForm.get())
            SearchFormActivityInjectors.injectAutocompleteInteractor(components, autocomplete.get())
            SearchFormActivityInjectors.injectGeoLocation(components, geoLocation.get())
            SearchFormActivityInjectors.injectRecentSearchInteractor(components, recentSearches.get())
            SearchFormActivityInjectors.injectRecentSearchStoreLoader(components, recentSearchesLoader.get())
        }
    }
}

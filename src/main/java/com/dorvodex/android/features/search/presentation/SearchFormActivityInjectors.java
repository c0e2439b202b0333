/*
 * Passes presenters, view models and interactors into a SearchFormActivity.SearchFormDependencies
 * holder. Each method forwards its one argument to the matching setter and adds no checks, so null
 * or repeated values get whatever handling that setter gives them.
 */
package com.dorvodex.android.features.search.presentation;

import recentsearch.RecentSearchesViewModel;
import recentsearch2.RecentSearchPresenter;
import search.AutocompletePresenter;
import search.SearchFormPresenter;
import com.dorvodex.android.features.search.interactors.GeoLocationInteractor;

/**
 * Static helpers that each hand one dependency to a SearchFormDependencies through its setter.
 */
public abstract class SearchFormActivityInjectors {

    /**
     * The parameter is an AutocompletePresenter even though the method and setter names say
     * interactor. The setter is chosen by the method name, and the parameter type must match it.
     */
    public static void injectAutocompleteInteractor(SearchFormActivity.SearchFormDependencies deps, AutocompletePresenter interactor) {
        deps.setAutocompleteInteractor(interactor);
    }

    public static void injectGeoLocation(SearchFormActivity.SearchFormDependencies deps, GeoLocationInteractor interactor) {
        deps.setGeoLocationInteractor(interactor);
    }

    public static void injectRecentSearchInteractor(SearchFormActivity.SearchFormDependencies deps, RecentSearchPresenter loader) {
        deps.setRecentSearchInteractor(loader);
    }

    /**
     * A RecentSearchesViewModel goes into the setter named for a store loader.
     */
    public static void injectRecentSearchStoreLoader(SearchFormActivity.SearchFormDependencies deps, RecentSearchesViewModel loader) {
        deps.setRecentSearchStoreLoader(loader);
    }

    public static void injectSearchFormInteractor(SearchFormActivity.SearchFormDependencies deps, SearchFormPresenter searchFormInteractor) {
        deps.setSearchFormInteractor(searchFormInteractor);
    }
}

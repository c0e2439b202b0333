package com.dorvodex.android.features.search.presentation;

import app.di2.SearchFormModule;

public abstract class SearchFormPresenterInjector {
    /**
     * Writes the activity's injector field directly, so it must be reachable from this
     * package.
     */
    public static void injectInjector(SearchFormActivity activity, SearchFormModule.SearchFormInjector injector) {
        activity.injector = injector;
    }
}

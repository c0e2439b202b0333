package com.dorvodex.android.di;

import app.di2.SearchFormInjectors;
import app.di2.SearchFormModule;
import app.screen.BaseScreen;
import com.dorvodex.android.features.search.presentation.SearchFormActivity;
import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.hilt.android.scopes.ActivityScoped;

/**
 * The legacy search form's dagger-android injector (BaseDaggerActivity asks for it through
 * AndroidInjection): one set of form dependencies per activity, built through SearchFormModule.
 */
@ActivityScoped
@Subcomponent(modules = {SearchFormModule.class, SearchFormActivitySubcomponent.Bindings.class})
public interface SearchFormActivitySubcomponent extends AndroidInjector<SearchFormActivity> {

    // The AndroidInjector.Factory that AndroidInjection finds for SearchFormActivity. It must be
    // mapped to that activity class in the dagger-android injector map, or injection of the
    // activity fails at runtime.
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<SearchFormActivity> {
    }

    @Module
    abstract class Bindings {
        /**
         * Any BaseScreen the form modules need resolves to the activity's SearchFormDependencies,
         * one per activity scope.
         */
        @Binds
        abstract BaseScreen screen(SearchFormActivity.SearchFormDependencies dependencies);

        @Binds
        abstract SearchFormModule.SearchFormInjector.SearchFormInjectorFactory injectorFactory(SearchFormInjectors injectors);
    }
}

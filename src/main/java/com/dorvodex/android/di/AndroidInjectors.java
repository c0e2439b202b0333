/*
 * Maps SearchFormActivity to its subcomponent's injector factory, so dagger-android's injector can
 * inject that activity by its class.
 */
package com.dorvodex.android.di;

import com.dorvodex.android.features.search.presentation.SearchFormActivity;
import dagger.Binds;
import dagger.Module;
import dagger.android.AndroidInjectionModule;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/** The injectors of the activities on dagger-android's BaseDaggerActivity, by activity class. */
@Module(includes = AndroidInjectionModule.class, subcomponents = SearchFormActivitySubcomponent.class)
public interface AndroidInjectors {
    /**
     * The map key is the activity class; another activity injected this way needs its own entry
     * here.
     */
    @Binds
    @IntoMap
    @ClassKey(SearchFormActivity.class)
    AndroidInjector.Factory<?> searchForm(SearchFormActivitySubcomponent.Factory factory);
}

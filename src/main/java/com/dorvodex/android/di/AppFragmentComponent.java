/*
 * Declares the per-fragment subcomponent. Extending each feature's component interface adds their
 * inject methods, so a fragment casts generatedComponent() to its feature interface, as
 * AuthInterimDialogFragmentCompose does with AuthDialogComponent, and injects itself;
 * FragmentEntryPoint lets DefaultViewModelFactories wrap a fragment's view-model factory.
 */
package com.dorvodex.android.di;

import authdi.AuthDialogComponent;
import refinesearchdi.RefineSearchComponent;
import searchresultsdi.SearchResultsComponent;
import com.dorvodex.android.features.evleren.presentation.EvleRenComponent;
import com.dorvodex.android.features.onplatform.presentation.OnPlatformMatchingComponent;
import com.dorvodex.android.features.home.presentation.DashboardComponent;
import consentdi.ConsentComponent;
import profiledi.ProfileComponent;
import dagger.hilt.internal.GeneratedComponent;
import dagger.Subcomponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.scopes.FragmentScoped;

/** One per fragment; it extends the injector interfaces of the project's Hilt_* fragments. */
@FragmentScoped
@Subcomponent
public interface AppFragmentComponent extends GeneratedComponent, FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint,
        ConsentComponent, AuthDialogComponent, ProfileComponent, EvleRenComponent, OnPlatformMatchingComponent,
        RefineSearchComponent, SearchResultsComponent, DashboardComponent {

    /**
     * Extending FragmentComponentBuilder lets Hilt's FragmentComponentManager build this component
     * through the shared builder type.
     */
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
}

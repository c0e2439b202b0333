/*
 * Declares the activity-scoped Dagger subcomponent that Hilt builds for each activity. By
 * extending the feature component interfaces it puts their injection methods and entry points on
 * one graph, which activities reach through Hilt's component manager. Its Children module makes
 * AppFragmentComponent a child and supplies the builder Hilt's fragment manager uses to create
 * fragment components from this one, so fragments can reach activity-scoped bindings.
 */
package com.dorvodex.android.di;

import authdi.AuthComponent;
import jobdetaildi.JobDetailComponent;
import profileapplydi.ProfileApplyComponent;
import searchresultsdi.NewSearchComponent;
import searchresultsdi.SearchComponent;
import searchformdi.SearchFormComponent;
import videodi.VideoRecordingComponent;
import splashdi.RouterComponent;
import navigationdi.NavigationComponent;
import app.di2.NavigationEventBusFactory;
import versioncheckdi.ForceUpdateComponent;
import dagger.hilt.internal.GeneratedComponent;
import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityScoped;

/** One per activity; it extends the injector interfaces of the project's Hilt_* activities. */
@ActivityScoped
@Subcomponent(modules = {HiltWrapper_ActivityModule.class, AppActivityComponent.Children.class, NavigationEventBusFactory.class})
public interface AppActivityComponent extends GeneratedComponent, ActivityComponent,
        FragmentComponentManager.FragmentComponentBuilderEntryPoint,
        DefaultViewModelFactories.ActivityEntryPoint, AuthComponent,
        HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
        RouterComponent, ForceUpdateComponent, VideoRecordingComponent, JobDetailComponent, ProfileApplyComponent,
        NewSearchComponent, SearchComponent, SearchFormComponent, NavigationComponent {

    // Hilt's activity component manager creates this component through this builder, which
    // AppActivityRetainedComponent binds to the generic builder type.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }

    @Module(subcomponents = AppFragmentComponent.class)
    interface Children {
        /**
         * Hilt asks for the generic FragmentComponentBuilder; this binds it to the app's own
         * fragment component builder.
         */
        @Binds
        FragmentComponentBuilder fragmentComponentBuilder(AppFragmentComponent.Builder builder);
    }
}

/*
 * Declares the app-wide Dagger component that Hilt's component managers start from. Its modules
 * supply the singleton graph, and the parameterless methods let code that only holds the component
 * (cast from generatedComponent()) fetch preferences, repositories and trackers without field
 * injection. The Children module registers AppActivityRetainedComponent as a child and exposes its
 * builder through the extended entry point, which is how activity-retained components, and those
 * created beneath them, come from this one.
 */
package com.dorvodex.android.di;

import profiledi.ProfileModule;

import analytics.AnalyticsHandler;
import com.google.firebase.FirebaseApp;
import app.di3.ApiModule;
import app.di3.AnalyticsModule;
import app.di3.AppModule;
import app.di3.FirebaseModule;
import app.di3.SearchModule;
import app.jobs.UserRepository;
import app.profile.ProfileRepository;
import app.session.LoggedInSessionManager;
import app.session.AppPreferences;
import app.session.RemoteConfigManager;
import deeplink.DeepLinkResolver;
import com.dorvodex.android.analytics.HubbleTracker;
import com.dorvodex.android.analytics.SalesforceTracker;
import com.dorvodex.android.analytics.SolTracker;
import dagger.hilt.internal.GeneratedComponent;
import domain.LoginUserUseCase;
import reminder.ReminderRepository;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.android.DispatchingAndroidInjector;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import javax.inject.Singleton;
import ui.app.InAppMessageAnalyticsTracker;

/**
 * The application component: the root of the tree the Hilt_* bases reach through Hilt's
 * component managers (activity-retained, then activity, fragment and view-model components).
 */
@Singleton
@Component(modules = {ApplicationContextModule.class, ApiModule.class, AppModule.class, FirebaseModule.class, AnalyticsModule.class, ProfileModule.class, SearchModule.class, AndroidInjectors.class,
        HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class, AppComponent.Children.class})
public interface AppComponent extends GeneratedComponent, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
        FragmentGetContextFix.FragmentGetContextFixEntryPoint {

    // Whether repeated calls return one shared instance depends on the binding's scope in its
    // module, not on this method.
    AppPreferences appPreferences();

    RemoteConfigManager remoteConfigManager();

    FirebaseApp firebaseApp();

    AnalyticsHandler analyticsHandler();

    UserRepository userRepository();

    LoginUserUseCase loginUserUseCase();

    LoggedInSessionManager loggedInSessionManager();

    ProfileRepository profileRepository();

    ReminderRepository reminderRepository();

    HubbleTracker hubbleTracker();

    SolTracker solTracker();

    SalesforceTracker salesforceTracker();

    InAppMessageAnalyticsTracker inAppMessageAnalyticsTracker();

    DeepLinkResolver deepLinkResolver();

    // Hands an object to the injector factory bound for its runtime class; dagger-android's inject
    // throws for a class with no such factory.
    DispatchingAndroidInjector<Object> androidInjector();

    @Module(subcomponents = AppActivityRetainedComponent.class)
    interface Children {
        /**
         * Gives Hilt's retained component manager the common builder type it asks for; without
         * this binding the entry point's builder method has no source and the graph does not
         * compile.
         */
        @Binds
        ActivityRetainedComponentBuilder retainedComponentBuilder(AppActivityRetainedComponent.Builder builder);
    }
}

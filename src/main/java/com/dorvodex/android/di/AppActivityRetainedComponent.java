/*
 * Declares the Dagger subcomponent Hilt keeps for an activity across configuration changes,
 * sitting between the application component and each activity and view-model component. Its
 * Children module makes AppActivityComponent and AppViewModelComponent its children and binds
 * their builders to the generic builder types Hilt's managers ask for. The same module fills the
 * key set Hilt's view-model factory reads: a class found there is created through a view-model
 * component, with its SavedStateHandle supplied by the included module. ProfileViewModels.Keys,
 * also a module here, adds entries to the same set.
 */
package com.dorvodex.android.di;

import profiledi.ProfileViewModels;

import dagger.hilt.internal.GeneratedComponent;
import com.dorvodex.android.features.quanoza.presentation.AlertsViewModel;
import app.jobs.presentation.SavedJobsViewModel;
import app.jobs.presentation.AppliedJobsViewModel;
import app.jobs.presentation.AppliedJobsViewModel2;
import app.jobs.presentation.JobTabsViewModel;
import app.jobs.presentation.RemindersViewModel;
import login.LoginViewModel;
import login.SignUpViewModel;
import interim.AuthInterimViewModel;
import com.dorvodex.android.features.countryselector.presentation.CountrySelectorViewModel;
import onboarding.OnboardingStepViewModel;
import onboarding.OnboardingAccountViewModel;
import onboarding.KeywordSearchViewModel;
import onboarding.LocationSearchViewModel;
import app.jobdetail.JobDetailSharedViewModel;
import app.jobdetail.JobDetailViewModel;
import dagger.Binds;
import dagger.Module;
import com.dorvodex.android.features.searchresults.presentation.NewSearchResultsViewModel;
import com.dorvodex.android.features.searchrefine.presentation.SearchRefineViewModel;
import search.ui.SearchViewModel;
import dagger.Provides;
import app.evleren.ui.EvleRenViewModel;
import com.dorvodex.android.features.onplatform.presentation.OnPlatformViewModel;
import app.obronix.JobsViewModel;
import app.obronix.ObroNixViewModel;
import navigation2.NavigationViewModel;
import app.evleren.ui.LocationWizardViewModel;
import app.evleren.ui.AutocompleteViewModel;
import app.evleren.ui.NavigationEventsViewModel;
import com.dorvodex.android.features.appreview.presentation.AppReviewChannelViewModel;
import com.dorvodex.android.features.appreview.presentation.AppReviewViewModel;
import com.dorvodex.android.features.privacy.pdpa.presentation.PdpaInterstitialViewModel;
import com.dorvodex.android.features.splash.presentation.ConsentViewModel;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.multibindings.Multibinds;
import java.util.Map;

/** Lives as long as an activity across configuration changes; parent of activities and view models. */
@ActivityRetainedScoped
@Subcomponent(modules = {
        HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
        HiltWrapper_SavedStateHandleModule.class,
        ProfileViewModels.Keys.class,
        AppActivityRetainedComponent.Children.class})
public interface AppActivityRetainedComponent extends GeneratedComponent, ActivityRetainedComponent,
        ActivityComponentManager.ActivityComponentBuilderEntryPoint,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {

    // Hilt's retained-component manager creates this component through this builder and keeps it
    // while the activity is recreated on configuration changes.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }

    // Declaring both subcomponents here lets them see every binding of this component and its
    // parents, such as ActivityRetainedScoped objects, without listing them again.
    @Module(subcomponents = {AppActivityComponent.class, AppViewModelComponent.class})
    abstract class Children {
        // Returned through ActivityComponentBuilderEntryPoint, which this component extends;
        // Hilt's activity component manager asks for it each time an activity is created.
        @Binds
        abstract ActivityComponentBuilder activityComponentBuilder(AppActivityComponent.Builder builder);

        // Hilt's view-model factory uses this builder to make a fresh AppViewModelComponent for
        // each view model it creates, so view-model scoped objects are not shared between view
        // models.
        @Binds
        abstract ViewModelComponentBuilder viewModelComponentBuilder(AppViewModelComponent.Builder builder);

        /** The view models Hilt's factory may create: each adds its class here and to AppViewModelComponent's map. */
        @Multibinds
        @HiltViewModelMap.KeySet
        abstract Map<Class<?>, Boolean> hiltViewModelKeys();

        // One entry per view model with the class as map key: for ConsentViewModel the factory
        // finds ConsentViewModel.class in the set and builds it from AppViewModelComponent, while
        // a class without an entry goes to the activity's default factory instead.
        @Provides @IntoMap @ClassKey(ConsentViewModel.class) @HiltViewModelMap.KeySet
        static boolean consentViewModelKey() {
            // The Boolean is only the map's value type; membership comes from the key, so every
            // entry here returns true.
            return true;
        }

        // Each provider method needs its own name within this class, as Java allows no two
        // no-argument static methods with one name, even though Dagger keys the entry by class.
        @Provides @IntoMap @ClassKey(PdpaInterstitialViewModel.class) @HiltViewModelMap.KeySet
        static boolean pdpaInterstitialViewModelKey() {
            return true;
        }

        @Provides @IntoMap @ClassKey(LoginViewModel.class) @HiltViewModelMap.KeySet
        static boolean loginViewModelKey() {
            return true;
        }

        @Provides @IntoMap @ClassKey(SignUpViewModel.class) @HiltViewModelMap.KeySet
        static boolean signUpViewModelKey() {
            return true;
        }

        @Provides @IntoMap @ClassKey(AuthInterimViewModel.class) @HiltViewModelMap.KeySet
        static boolean authInterimViewModelKey() {
            return true;
        }

        @Provides @IntoMap @ClassKey(CountrySelectorViewModel.class) @HiltViewModelMap.KeySet
        static boolean countrySelectorViewModelKey() {
            return true;
        }

        @Provides @IntoMap @ClassKey(OnboardingStepViewModel.class) @HiltViewModelMap.KeySet
        static boolean onboardingStepViewModelKey() {
            return true;
        }

        @Provides @IntoMap @ClassKey(OnboardingAccountViewModel.class) @HiltViewModelMap.KeySet
        static boolean onboardingAccountViewModelKey() {
            return true;
        }

        @Provides @IntoMap @ClassKey(KeywordSearchViewModel.class) @HiltViewModelMap.KeySet
        static boolean keywordSearchViewModelKey() {
            return true;
        }

        @Provides @IntoMap @ClassKey(LocationSearchViewModel.class) @HiltViewModelMap.KeySet
        static boolean locationSearchViewModelKey() {
            return true;
        }

        // JobDetailViewModel and JobDetailSharedViewModel are separate classes, so each needs its
        // own key; one entry does not cover the other.
        @Provides @IntoMap @ClassKey(JobDetailViewModel.class) @HiltViewModelMap.KeySet
        static boolean jobDetailViewModelKey() {
            return true;
        }

        @Provides @IntoMap @ClassKey(JobDetailSharedViewModel.class) @HiltViewModelMap.KeySet
        static boolean jobDetailSharedViewModelKey() {
            return true;
        }

        @Provides @IntoMap @ClassKey(AppReviewViewModel.class) @HiltViewModelMap.KeySet
        static boolean appReviewViewModelKey() {
            return true;
        }

        @Provides @IntoMap @ClassKey(AppReviewChannelViewModel.class) @HiltViewModelMap.KeySet
        static boolean appReviewChannelViewModelKey() {
            return true;
        }

        @Provides @IntoMap @ClassKey(NewSearchResultsViewModel.class) @HiltViewModelMap.KeySet
        static boolean newSearchResultsViewModelKey() {
            return true;
        }

        @Provides @IntoMap @ClassKey(SearchRefineViewModel.class) @HiltViewModelMap.KeySet
        static boolean searchRefineViewModelKey() {
            return true;
        }

        @Provides @IntoMap @ClassKey(SearchViewModel.class) @HiltViewModelMap.KeySet
        static boolean searchViewModelKey() {
            return true;
        }

        @Provides @IntoMap @ClassKey(AlertsViewModel.class) @HiltViewModelMap.KeySet
        static boolean alertsViewModelKey() {
            return true;
        }

        @Provides @IntoMap @ClassKey(SavedJobsViewModel.class) @HiltViewModelMap.KeySet
        static boolean savedJobsViewModelKey() {
            return true;
        }

        // AppliedJobsViewModel2 is a distinct class from this one and is registered by its own
        // entry next.
        @Provides @IntoMap @ClassKey(AppliedJobsViewModel.class) @HiltViewModelMap.KeySet
        static boolean appliedJobsViewModelKey() {
            return true;
        }

        @Provides @IntoMap @ClassKey(AppliedJobsViewModel2.class) @HiltViewModelMap.KeySet
        static boolean appliedJobsViewModel2Key() {
            return true;
        }

        @Provides @IntoMap @ClassKey(JobTabsViewModel.class) @HiltViewModelMap.KeySet
        static boolean jobTabsViewModelKey() {
            return true;
        }

        @Provides @IntoMap @ClassKey(RemindersViewModel.class) @HiltViewModelMap.KeySet
        static boolean remindersViewModelKey() {
            return true;
        }

        // These methods are static in an abstract module class, so Dagger calls them without
        // creating a Children instance.
        @Provides @IntoMap @ClassKey(ObroNixViewModel.class) @HiltViewModelMap.KeySet
        static boolean obroNixViewModelKey() {
            return true;
        }

        @Provides @IntoMap @ClassKey(JobsViewModel.class) @HiltViewModelMap.KeySet
        static boolean jobsViewModelKey() {
            return true;
        }

        @Provides @IntoMap @ClassKey(NavigationViewModel.class) @HiltViewModelMap.KeySet
        static boolean navigationViewModelKey() {
            return true;
        }

        @Provides @IntoMap @ClassKey(EvleRenViewModel.class) @HiltViewModelMap.KeySet
        static boolean evleRenViewModelKey() {
            return true;
        }

        @Provides @IntoMap @ClassKey(OnPlatformViewModel.class) @HiltViewModelMap.KeySet
        static boolean onPlatformViewModelKey() {
            return true;
        }

        @Provides @IntoMap @ClassKey(LocationWizardViewModel.class) @HiltViewModelMap.KeySet
        static boolean locationWizardViewModelKey() {
            return true;
        }

        @Provides @IntoMap @ClassKey(AutocompleteViewModel.class) @HiltViewModelMap.KeySet
        static boolean autocompleteViewModelKey() {
            return true;
        }

        // To add a view model, add one method like this one with a new class key; a second entry
        // with the same class key fails the Dagger build as a duplicate map key, and leaving the
        // entry out keeps Hilt's factory from building the class.
        @Provides @IntoMap @ClassKey(NavigationEventsViewModel.class) @HiltViewModelMap.KeySet
        static boolean navigationEventsViewModelKey() {
            return true;
        }
    }
}

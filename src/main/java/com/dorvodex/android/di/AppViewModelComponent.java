/*
 * Defines the subcomponent Hilt builds for each view model it creates, plus the class-keyed map
 * its factory reads. A request for a view model class looks that class up in the map and calls the
 * entry's provider, which constructs it inside a fresh component, so @ViewModelScoped bindings are
 * shared only within that one view model. Entries come from ViewModels here and from the
 * ProfileViewModels.Bindings module; a class with no entry is not created through this map.
 */
package com.dorvodex.android.di;

import profiledi.ProfileViewModels;

import androidx.lifecycle.ViewModel;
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
import com.dorvodex.android.features.appreview.presentation.AppReviewChannelViewModel;
import com.dorvodex.android.features.appreview.presentation.AppReviewViewModel;
import com.dorvodex.android.features.privacy.pdpa.presentation.PdpaInterstitialViewModel;
import com.dorvodex.android.features.splash.presentation.ConsentViewModel;
import com.dorvodex.android.features.searchresults.presentation.NewSearchResultsViewModel;
import com.dorvodex.android.features.searchrefine.presentation.SearchRefineViewModel;
import search.ui.SearchViewModel;
import dagger.Binds;
import app.evleren.ui.EvleRenViewModel;
import com.dorvodex.android.features.onplatform.presentation.OnPlatformViewModel;
import app.obronix.JobsViewModel;
import app.obronix.ObroNixViewModel;
import navigation2.NavigationViewModel;
import app.evleren.ui.LocationWizardViewModel;
import app.evleren.ui.AutocompleteViewModel;
import app.evleren.ui.NavigationEventsViewModel;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;
import dagger.hilt.internal.GeneratedComponent;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.android.internal.lifecycle.HiltViewModelAssistedMap;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.multibindings.Multibinds;
import java.util.Map;

/** One per view model Hilt's factory creates; its map holds a provider for each view model class. */
@ViewModelScoped
@Subcomponent(modules = {AppViewModelComponent.ViewModels.class, ProfileViewModels.Bindings.class})
public interface AppViewModelComponent extends GeneratedComponent, ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint {

    // Lets Hilt's view-model component manager create this subcomponent through the shared
    // ViewModelComponentBuilder type, one new instance per view model.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }

    // Abstract because every member is a declaration for Dagger; nothing here runs code of its
    // own.
    @Module
    abstract class ViewModels {
        @Multibinds
        @HiltViewModelMap
        abstract Map<Class<?>, ViewModel> hiltViewModels();

        /**
         * No entry in this module goes into the assisted map; declaring it keeps it injectable as
         * an empty map unless another included module adds to it.
         */
        @Multibinds
        @HiltViewModelAssistedMap
        abstract Map<Class<?>, Object> hiltAssistedViewModels();

        /**
         * Each entry binds a concrete class to ViewModel under its own class key, and the key is
         * what the factory matches against the requested class. Two entries with the same key
         * would be a compile-time duplicate-key error.
         */
        @Binds @IntoMap @ClassKey(ConsentViewModel.class) @HiltViewModelMap
        abstract ViewModel consentViewModel(ConsentViewModel viewModel);

        @Binds @IntoMap @ClassKey(PdpaInterstitialViewModel.class) @HiltViewModelMap
        abstract ViewModel pdpaInterstitialViewModel(PdpaInterstitialViewModel viewModel);

        @Binds @IntoMap @ClassKey(LoginViewModel.class) @HiltViewModelMap
        abstract ViewModel loginViewModel(LoginViewModel viewModel);

        @Binds @IntoMap @ClassKey(SignUpViewModel.class) @HiltViewModelMap
        abstract ViewModel signUpViewModel(SignUpViewModel viewModel);

        @Binds @IntoMap @ClassKey(AuthInterimViewModel.class) @HiltViewModelMap
        abstract ViewModel authInterimViewModel(AuthInterimViewModel viewModel);

        @Binds @IntoMap @ClassKey(CountrySelectorViewModel.class) @HiltViewModelMap
        abstract ViewModel countrySelectorViewModel(CountrySelectorViewModel viewModel);

        @Binds @IntoMap @ClassKey(OnboardingStepViewModel.class) @HiltViewModelMap
        abstract ViewModel onboardingStepViewModel(OnboardingStepViewModel viewModel);

        @Binds @IntoMap @ClassKey(OnboardingAccountViewModel.class) @HiltViewModelMap
        abstract ViewModel onboardingAccountViewModel(OnboardingAccountViewModel viewModel);

        @Binds @IntoMap @ClassKey(KeywordSearchViewModel.class) @HiltViewModelMap
        abstract ViewModel keywordSearchViewModel(KeywordSearchViewModel viewModel);

        @Binds @IntoMap @ClassKey(LocationSearchViewModel.class) @HiltViewModelMap
        abstract ViewModel locationSearchViewModel(LocationSearchViewModel viewModel);

        /**
         * For example, a request for JobDetailViewModel.class finds this entry and its provider
         * builds a JobDetailViewModel; JobDetailSharedViewModel below has its own key and is built
         * only when its class is asked for.
         */
        @Binds @IntoMap @ClassKey(JobDetailViewModel.class) @HiltViewModelMap
        abstract ViewModel jobDetailViewModel(JobDetailViewModel viewModel);

        @Binds @IntoMap @ClassKey(JobDetailSharedViewModel.class) @HiltViewModelMap
        abstract ViewModel jobDetailSharedViewModel(JobDetailSharedViewModel viewModel);

        @Binds @IntoMap @ClassKey(AppReviewViewModel.class) @HiltViewModelMap
        abstract ViewModel appReviewViewModel(AppReviewViewModel viewModel);

        /**
         * AppReviewDialog gets its view model through hiltViewModel(), which relies on Hilt's
         * factory finding this entry.
         */
        @Binds @IntoMap @ClassKey(AppReviewChannelViewModel.class) @HiltViewModelMap
        abstract ViewModel appReviewChannelViewModel(AppReviewChannelViewModel viewModel);

        @Binds @IntoMap @ClassKey(NewSearchResultsViewModel.class) @HiltViewModelMap
        abstract ViewModel newSearchResultsViewModel(NewSearchResultsViewModel viewModel);

        @Binds @IntoMap @ClassKey(SearchRefineViewModel.class) @HiltViewModelMap
        abstract ViewModel searchRefineViewModel(SearchRefineViewModel viewModel);

        @Binds @IntoMap @ClassKey(SearchViewModel.class) @HiltViewModelMap
        abstract ViewModel searchViewModel(SearchViewModel viewModel);

        @Binds @IntoMap @ClassKey(AlertsViewModel.class) @HiltViewModelMap
        abstract ViewModel alertsViewModel(AlertsViewModel viewModel);

        /**
         * The class key matches the bound class, so the instance returned for
         * SavedJobsViewModel.class is a SavedJobsViewModel even though the map's value type is
         * ViewModel.
         */
        @Binds @IntoMap @ClassKey(SavedJobsViewModel.class) @HiltViewModelMap
        abstract ViewModel savedJobsViewModel(SavedJobsViewModel viewModel);

        @Binds @IntoMap @ClassKey(AppliedJobsViewModel.class) @HiltViewModelMap
        abstract ViewModel appliedJobsViewModel(AppliedJobsViewModel viewModel);

        /**
         * AppliedJobsViewModel2 is keyed by its own class, so it and AppliedJobsViewModel are
         * separate entries and a screen asking for one never receives the other.
         */
        @Binds @IntoMap @ClassKey(AppliedJobsViewModel2.class) @HiltViewModelMap
        abstract ViewModel appliedJobsViewModel2(AppliedJobsViewModel2 viewModel);

        @Binds @IntoMap @ClassKey(JobTabsViewModel.class) @HiltViewModelMap
        abstract ViewModel jobTabsViewModel(JobTabsViewModel viewModel);

        @Binds @IntoMap @ClassKey(RemindersViewModel.class) @HiltViewModelMap
        abstract ViewModel remindersViewModel(RemindersViewModel viewModel);

        @Binds @IntoMap @ClassKey(ObroNixViewModel.class) @HiltViewModelMap
        abstract ViewModel obroNixViewModel(ObroNixViewModel viewModel);

        @Binds @IntoMap @ClassKey(JobsViewModel.class) @HiltViewModelMap
        abstract ViewModel jobsViewModel(JobsViewModel viewModel);

        @Binds @IntoMap @ClassKey(NavigationViewModel.class) @HiltViewModelMap
        abstract ViewModel navigationViewModel(NavigationViewModel viewModel);

        @Binds @IntoMap @ClassKey(EvleRenViewModel.class) @HiltViewModelMap
        abstract ViewModel evleRenViewModel(EvleRenViewModel viewModel);

        @Binds @IntoMap @ClassKey(OnPlatformViewModel.class) @HiltViewModelMap
        abstract ViewModel onPlatformViewModel(OnPlatformViewModel viewModel);

        @Binds @IntoMap @ClassKey(LocationWizardViewModel.class) @HiltViewModelMap
        abstract ViewModel locationWizardViewModel(LocationWizardViewModel viewModel);

        @Binds @IntoMap @ClassKey(AutocompleteViewModel.class) @HiltViewModelMap
        abstract ViewModel autocompleteViewModel(AutocompleteViewModel viewModel);

        /**
         * A view model added to the app needs an entry like this one; without it, this map has no
         * provider for the class.
         */
        @Binds @IntoMap @ClassKey(NavigationEventsViewModel.class) @HiltViewModelMap
        abstract ViewModel navigationEventsViewModel(NavigationEventsViewModel viewModel);
    }
}

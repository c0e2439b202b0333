/*
 * Wires the search form screen's object graph. A ScreenContext is created once per activity from
 * SearchFormActivity. Its lifecycle builds the activity-scoped SearchFormDependencies, which then
 * supply the EventBus and candidate list view that the presenters receive. The presenters,
 * lifecycle and injector have no scope annotation, so they are built anew on each request while
 * sharing the activity-scoped dependencies.
 */
package app.di2

import app.screen.ScreenContext
import app.screen.ScreenLifecycle
import dagger.Module
import dagger.Provides
import dagger.hilt.android.scopes.ActivityScoped
import com.dorvodex.android.features.search.presentation.SearchFormActivity
import com.dorvodex.android.features.search.presentation.SearchFormActivity.SearchFormDependencies
import search.form.SectionedSearchList
import events.EventBus
import recentsearch2.RecentSearchPresenter
import search.AutocompletePresenter
import app.jobs.UserRepository
import autocomplete.AutocompleteRepository
import searchstore.RecentSearchStore

@Module
class SearchFormModule {

    /**
     * This is ActivityScoped, so every provider below that takes SearchFormDependencies within one
     * activity gets this same instance. They therefore share the same EventBus and candidate list
     * view.
     */
    @Provides
    @ActivityScoped
    fun provideComponents(activity: SearchFormActivity, lifecycle: ScreenLifecycle): SearchFormDependencies {
        // Components are created per lifecycle, so each ScreenLifecycle gets its own set bound to this
        // activity.
        return activity.SearchFormDependencies(lifecycle)
    }

    /**
     * Unscoped, so each request calls the factory again and produces a new injector.
     */
    @Provides
    fun provideSearchFormInjector(
        factory: SearchFormInjector.SearchFormInjectorFactory
    ): SearchFormInjector {
        return factory.create()
    }

    /**
     * The candidate list view is passed as the section manager provider. It is the same view the
     * recent-search lambda below reads its presenter from.
     */
    @Provides
    fun provideAutocompletePresenter(
        eventBus: EventBus,
        autocompleteRepository: AutocompleteRepository,
        userRepository: UserRepository,
        components: SearchFormDependencies
    ): AutocompletePresenter {
        return AutocompletePresenter(
            eventBus = eventBus,
            autocompleteRepository = autocompleteRepository,
            userRepository = userRepository,
            sectionManagerProvider = components.candidateListView
        )
    }

    @Provides
    @ActivityScoped
    fun provideUiContext(activity: SearchFormActivity): ScreenContext {
        return ScreenContext.create(activity)
    }

    @Provides
    fun provideUiLifecycle(uiContext: ScreenContext): ScreenLifecycle {
        return uiContext.lifecycle
    }

    /**
     * The bus comes from the shared dependencies, so injected code uses the one bus held by this
     * activity's SearchFormDependencies.
     */
    @Provides
    fun provideEventBus(components: SearchFormDependencies): EventBus {
        return components.eventBus
    }

    @Provides
    fun provideRecentSearches(
        recentSearchStore: RecentSearchStore,
        components: SearchFormDependencies
    ): RecentSearchPresenter {

        // Resolved lazily, each time the presenter asks for it
        fun emptySection() =
            (components.candidateListView.requirePresenter() as SectionedSearchList).emptySection


        // Passes a lambda rather than the section itself, so the cast and lookup run on each call
        // and will throw if the presenter is not a SectionedSearchList.
        return RecentSearchPresenter(recentSearchStore) { emptySection() }
    }


    interface SearchFormInjector {

        interface SearchFormInjectorFactory {
            fun create(): SearchFormInjector
        }

        fun inject(components: SearchFormDependencies)
    }
}

package app.di2

import app.screen.ScreenContext
import app.screen.UiLifecycle
import com.dorvodex.android.features.search.presentation.SearchFormActivity
import com.dorvodex.android.features.search.presentation.SearchFormActivity.SearchFormComponents
import search.form.SectionedSearchList
import events.EventBus
import recentsearch2.RecentSearchPresenter
import search.AutocompletePresenter
import app.jobs.UserRepository
import autocomplete.AutocompleteRepository
import searchstore.RecentSearchStore

class SearchFormModule {

    fun provideComponents(activity: SearchFormActivity, lifecycle: UiLifecycle): SearchFormComponents {
        // Components are created per lifecycle, so each UiLifecycle gets its own set bound to this
        // activity.
        return activity.SearchFormComponents(lifecycle)
    }

    fun provideSearchFormInjector(
        factory: SearchFormInjector.SearchFormInjectorFactory
    ): SearchFormInjector {
        return factory.create()
    }

    fun provideSearchPresenter(
        eventBus: EventBus,
        autocompleteRepository: AutocompleteRepository,
        userRepository: UserRepository,
        components: SearchFormComponents
    ): AutocompletePresenter {
        // The view is the components' candidate list, the same view whose dependencies feed the
        // recent searches presenter.
        return AutocompletePresenter(
            eventBus = eventBus,
            autocompleteRepository = autocompleteRepository,
            userRepository = userRepository,
            view = components.candidateListView
        )
    }

    fun provideUiContext(activity: SearchFormActivity): ScreenContext {
        return ScreenContext.from(activity)
    }

    fun provideUiLifecycle(uiContext: ScreenContext): UiLifecycle {
        return uiContext.getLifecycle()
    }

    /**
     * The bus comes from the components, so the presenters on this screen share the one instance
     * the components hold.
     */
    fun provideEventBus(components: SearchFormComponents): EventBus {
        return components.eventBus
    }

    fun provideRecentSearches(
        recentSearchStore: RecentSearchStore,
        components: SearchFormComponents
    ): RecentSearchPresenter {

        // Resolved lazily, each time the presenter asks for it
        fun searchDependencies() =
            (components.candidateListView.dependencies as SectionedSearchList).getEmptySection()


        // Passes a lambda rather than the section itself, so the cast and lookup run on each call
        // and will throw if dependencies is not a SectionedSearchList.
        return RecentSearchPresenter(recentSearchStore) { searchDependencies() }
    }


    interface SearchFormInjector {

        interface SearchFormInjectorFactory {
            fun create(): SearchFormInjector
        }

        fun inject(components: SearchFormComponents)
    }
}

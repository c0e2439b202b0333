/*
 * Turns each list emitted by the recent search store into RecentSearchItem views and assigns them,
 * on the Android main thread, to a header section. The subscription is registered through
 * getSubscriptions.
 */
package recentsearch2

import app.sections.HeaderSection
import com.dorvodex.android.ng.domain.RecentSearch
import interactor.Interactor
import interactor.SubscriptionList
import interactor.subscriptionAs
import app.search.views.RecentSearchItem
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import searchstore.RecentSearchStore

class RecentSearchPresenter(
    private val recentSearchStore: RecentSearchStore,
    private val recentSearchSectionProvider: () -> HeaderSection
) : Interactor() {
    override fun getSubscriptions(): SubscriptionList =
        subscriptionAs {
            +subscribeRecentSearches()
        }

    /**
     * Calls the provider on every access, so each push goes to whichever section it returns at
     * that moment.
     */
    private val sectionState: HeaderSection
        get() = recentSearchSectionProvider.invoke()

    private fun subscribeRecentSearches() = recentSearchStore.map(::toRecentSearchItems)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(::pushSections)

    private fun pushSections(sections: List<RecentSearchItem>) {
        sectionState.items = sections
    }

    private fun toRecentSearchItems(items: List<RecentSearch>): List<RecentSearchItem> =
        items.map { RecentSearchItem(it) }
}

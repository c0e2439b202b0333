/*
 * Rx counterpart of RecentSearchesSync for an Interactor: when subscriptions are added it checks
 * the store state once, and every RecentSearchesEvent on the bus forces a full reload. Repository
 * results are written to the store inside doOnSuccess or doOnNext, and each subscription is
 * registered through addDisposable.
 */
package recentsearch

import app.extensions.subscribeOnIo
import app.session.AppPreferences
import events.EventBus
import events.EventSubscriber
import interactor.Interactor
import interactor.SubscriptionList
import interactor.asV2
import interactor.subscriptionAs
import io.reactivex.rxjava3.disposables.Disposable
import logging.CrashReport
import searchevents.RecentSearchesEvent
import app.recent.RecentSearchRepository
import com.dorvodex.android.ng.domain.RecentSearch
import javax.inject.Inject
import searchstore.RecentSearchStore

open class RecentSearchesViewModel
@Inject constructor(
    private val eventBus: EventBus,
    private val store: RecentSearchStore,
    private val repository: RecentSearchRepository
) : Interactor() {

    override fun getSubscriptions() =
        subscriptionAs<SubscriptionList> { bindReloadSubscription(this) }

    override fun addSubscriptions() {
        super.addSubscriptions()
        // The state check runs once per addSubscriptions call; within this class, later reloads
        // come only from bus events.
        onStoreStateChanged()
    }

    private fun observeRecentSearches() {
        addDisposable { subscribeRecentSearches().asV2() }
    }

    private fun subscribeRecentSearches(): Disposable {
        return repository
            .refreshJobCounts(store.recentSearches())
            .doOnSuccess { store.updateStore(it) }
            .subscribe()
    }

    private fun reloadRecentSearches() {
        // The store is cleared before the reload subscription starts.
        store.invalidate()
        addDisposable { subscribeReloadRecentSearches().asV2() }
    }

    private fun subscribeReloadRecentSearches(): Disposable {
        // Unlike the suspending sync, every list the repository emits passes through ensureLength
        // and overwrites the store, not just the first one.
        return repository
            .getRecentSearches(AppPreferences.currentUserId())
            .map { it.ensureLength() }
            .doOnNext { store.updateStore(it) }
            .subscribe()
    }

    // Reloads the recent searches whenever a RecentSearchesEvent is posted on the bus.
    private fun bindReloadSubscription(subscriptions: SubscriptionList) {
        subscriptions.add(EventSubscriber(eventBus).apply {
            subscribe<RecentSearchesEvent> { reloadRecentSearches() }
        })
    }

    private fun onStoreStateChanged() {
        when (store.state()) {
            RecentSearchStore.State.DataExpired -> reloadRecentSearches()
            RecentSearchStore.State.JobCountExpired -> observeRecentSearches()
            RecentSearchStore.State.DataReady -> Unit
        }
    }

    private fun List<RecentSearch>.ensureLength(): List<RecentSearch> {
        // More than five rows reports the overflow, starts deleting everything after the fifth
        // without waiting, and returns the first five; five or fewer pass through unchanged.
        return if (size > 5) {
            CrashReport.report("There are more than 5 recent searches in DB", toString())
            drop(5).let(repository::deleteRecentSearches).subscribeOnIo()
            take(5)
        } else {
            this
        }
    }
}

package interactor

import io.reactivex.disposables.Disposable

class SubscriptionList(
    descriptor: SubscriptionList.(SubscriptionList) -> Unit,
    private val subscriptions: MutableList<Disposable> = ArrayList()
): Iterable<Disposable> {

    /**
     * The descriptor fills the list during construction, so iteration sees everything it added.
     */
    init {
        descriptor(this, this)
    }

    fun addAll(disposable: Iterable<Disposable>) = disposable.forEach { subscriptions.add(it) }
    fun add(disposable: Disposable) = subscriptions.add(disposable)
    override fun iterator(): Iterator<Disposable> = subscriptions.iterator()

}

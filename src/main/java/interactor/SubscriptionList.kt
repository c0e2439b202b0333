package interactor

import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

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

    /** The event bus side runs on RxJava 3: its subscriptions join the list through [asV2]. */
    @JvmName("addAll3")
    fun addAll(disposable: Iterable<io.reactivex.rxjava3.disposables.Disposable>) = disposable.forEach { add(it.asV2()) }
    @JvmName("add3")
    fun add(disposables: Iterable<io.reactivex.rxjava3.disposables.Disposable>) = addAll(disposables)
    operator fun io.reactivex.rxjava3.disposables.Disposable.unaryPlus() = add(asV2())
}

/** Builds the subscriptions an Interactor returns, as the type its caller names. */
@Suppress("UNCHECKED_CAST")
fun <T : Iterable<Disposable>> subscriptionAs(descriptor: SubscriptionList.() -> Unit): T = SubscriptionList({ descriptor() }) as T

/** An RxJava 3 subscription as an RxJava 2 one, for the interactors' RxJava 2 lists. */
fun io.reactivex.rxjava3.disposables.Disposable.asV2(): Disposable = Disposables.fromAction(::dispose)

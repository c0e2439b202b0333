/*
 * Binding presenter that collects Rx subscriptions, such as debounced click handlers from
 * subscribeClick, and drops them when its view leaves the window.
 */
package app.sections

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import android.view.View
import app.extensions.debouncedClicks
import app.extensions.subscribeAction

abstract class SubscribingPresenter constructor(
  creationContext: ItemPresenterCreationContext,
  view: View,
  private val subscriptions: CompositeDisposable = CompositeDisposable()
) : BindingPresenter(creationContext, view), Attachable, Disposable by subscriptions {

  constructor(
    creationContext: ItemPresenterCreationContext,
    layoutResourceId: Int,
    subscriptions: CompositeDisposable = CompositeDisposable()
  ) : this(creationContext, creationContext.inflate(layoutResourceId), subscriptions)

  protected fun add(subscription: Disposable) { subscriptions.add(subscription) }

  /**
   * The returned Disposable is not kept here; pass it to add so that detaching clears it.
   */
  fun subscribeClick(action: () -> Unit) = itemView.debouncedClicks().subscribeAction(action)

  /**
   * clear disposes current subscriptions but leaves the composite usable for later ones.
   */
  override fun onDetached() { subscriptions.clear() }
}

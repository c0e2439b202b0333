/*
 * Presenter whose whole view publishes one fixed event on each debounced click; the click
 * subscription exists only while the view is attached to the window, and the manager disposes it
 * through the Disposable delegation.
 */
package app.sections

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import app.extensions.debouncedClicks
import app.extensions.plusAssign
import app.extensions.subscribeAction
import events.Event

abstract class ClickablePresenter(
  creationContext: ItemPresenterCreationContext,
  layoutResourceId: Int,
  private val clickEvent: Event,
  private val subscriptions: CompositeDisposable = CompositeDisposable()
) : PresenterViewHolder(creationContext, creationContext.inflate(layoutResourceId)), Attachable, Disposable by subscriptions {

  override fun bind(item: SectionItem) {
  }

  override fun onDetached() { subscriptions.clear() }

  override fun onAttached() {
    // Clearing first means a repeated attach leaves a single click subscription rather than two.
    onDetached()
    subscriptions += itemView.debouncedClicks().subscribeAction {
      eventSource.publish(clickEvent)
    }
  }
}

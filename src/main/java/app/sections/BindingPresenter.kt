/*
 * Base for presenters that keep their bound item: bind stores it, tags the item view with it, then
 * passes it to onBind for subclass rendering.
 */
package app.sections

import android.view.View

abstract class BindingPresenter(
    creationContext: ItemPresenterCreationContext,
    view: View
) : PresenterViewHolder(creationContext, view) {

  lateinit var item: SectionItem
    private set

  override fun bind(item: SectionItem) {
    requireNotNull<SectionItem>(item) {
      "Binding item with wrong type"
    }.let {
      this.item = it
      itemView.tag = this.item
      onBind(this.item)
    }
  }

  protected abstract fun onBind(item: SectionItem)
}

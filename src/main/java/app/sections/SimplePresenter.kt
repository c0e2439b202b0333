/*
 * Presenter for static layouts: inflates the given layout and ignores bound items.
 */
package app.sections

abstract class SimplePresenter(creationContext: ItemPresenterCreationContext, layoutResourceId: Int) : PresenterViewHolder(creationContext, creationContext.inflate(layoutResourceId)) {

  override fun bind(item: SectionItem) {
  }
}

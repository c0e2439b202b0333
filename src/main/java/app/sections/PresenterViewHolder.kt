/*
 * Root view holder type the adapter works with; keeps the event source and Android context from
 * the creation context for subclasses to use.
 */
package app.sections

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import events.EventSource

abstract class PresenterViewHolder(creationContext: ItemPresenterCreationContext, view: View) :
    RecyclerView.ViewHolder(view) {

  protected val eventSource: EventSource = creationContext.eventSource
  protected val context: Context = creationContext.context

  abstract fun bind(item: SectionItem)
}

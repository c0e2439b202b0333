/*
 * Context handed to presenter factories; inflate builds a layout with parent's layout params but
 * leaves attaching it to RecyclerView.
 */
package app.sections

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import events.EventSource

data class ItemPresenterCreationContext(
  val context: Context,
  val parent: ViewGroup,
  val eventSource: EventSource
) {

  fun inflate(layoutResourceId: Int): View = LayoutInflater
      .from(context)
      .inflate(layoutResourceId, parent, false)
}

/*
 * Holds the inflated recent-search row and its two text views, so callers reach them without
 * looking them up again.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dorvodex.android.R

/** View binding of layout/recent_search_item: the search's description and its new jobs. */
class RecentSearchItemBinding private constructor(
    private val rootView: View,
    val searchDescription: TextView,
    val jobCount: TextView,
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater): RecentSearchItemBinding {
            // With no parent, the XML's root layout params are not applied; the caller attaches
            // the root itself.
            val root = inflater.inflate(R.layout.recent_search_item, null, false)
            // Both ids must exist in the layout, because the constructor takes non-null views.
            return RecentSearchItemBinding(root, root.findViewById(R.id.search_description), root.findViewById(R.id.job_count))
        }
    }
}

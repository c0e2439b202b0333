/*
 * Binds the search activity's layout, inflated without a parent, and finds its results container
 * by id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.dorvodex.android.R

/** View binding of layout/search_activity. */
class SearchActivityBinding private constructor(
    private val rootView: View,
    val searchResultsContainer: FrameLayout,
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater): SearchActivityBinding {
            val root = inflater.inflate(R.layout.search_activity, null, false)
            // A missing search_results_container id yields null for the non-null field and throws
            // on construction.
            return SearchActivityBinding(root, root.findViewById(R.id.search_results_container))
        }
    }
}

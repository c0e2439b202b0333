/*
 * Binds the search form layout. inflate builds it without a parent and looks up by id the keyword
 * and location inputs, the dismiss and search controls, and the suggestions RecyclerView.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.dorvodex.android.R
import com.google.android.material.textfield.TextInputEditText

/** View binding of layout/search_form: the two fields, close and search, and the suggestions list. */
class SearchFormBinding private constructor(
    private val rootView: View,
    val keywordsField: TextInputEditText,
    val locationField: TextInputEditText,
    val dismissButton: View,
    val searchButton: View,
    val candidateList: RecyclerView,
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater): SearchFormBinding {
            val root = inflater.inflate(R.layout.search_form, null, false)
            // The two buttons are typed as plain View, so any widget works under those ids; every
            // id must exist, as a null lookup throws when it is passed in.
            return SearchFormBinding(
                root, root.findViewById(R.id.keywords_field), root.findViewById(R.id.location_field),
                root.findViewById(R.id.dismiss_button), root.findViewById(R.id.search_button), root.findViewById(R.id.candidate_list)
            )
        }
    }
}

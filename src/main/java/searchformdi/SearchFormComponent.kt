package searchformdi

import com.dorvodex.android.features.search.presentation.SearchFormComposeActivity

/** Injects the Compose search form; the activity component extends it. */
interface SearchFormComponent {
    /**
     * Fills the activity's injected fields from this component's graph.
     */
    fun injectSearchFormActivity(activity: SearchFormComposeActivity)
}

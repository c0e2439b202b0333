package searchresultsdi

import com.dorvodex.android.features.searchresults.presentation.NewSearchActivity
import com.dorvodex.android.features.searchresults.presentation.SearchActivity
import com.dorvodex.android.features.searchresults.presentation.SearchResultsFragment

/** Injects the Compose search activity; the activity component extends it. */
interface NewSearchComponent {
    /**
     * Fills the activity's injected fields from this component's graph.
     */
    fun injectNewSearchActivity(activity: NewSearchActivity)
}

/** Injects the legacy search activity; the activity component extends it. */
interface SearchComponent {
    /**
     * Fills the activity's injected fields from this component's graph.
     */
    fun injectSearchActivity(activity: SearchActivity)
}

/** Injects the legacy results screen; the fragment component extends it. */
interface SearchResultsComponent {
    /**
     * Fills the fragment's injected fields from this component's graph.
     */
    fun injectSearchResultsFragment(fragment: SearchResultsFragment)
}

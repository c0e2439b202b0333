package refinesearchdi

import com.dorvodex.android.features.searchrefine.presentation.RefineSearchFragment

/** Injects the legacy refine screen; the fragment component extends it. */
interface RefineSearchComponent {
    /**
     * Fills the fragment's injected fields from this component's graph.
     */
    fun injectRefineSearchFragment(fragment: RefineSearchFragment)
}

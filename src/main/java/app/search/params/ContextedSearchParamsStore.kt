package app.search.params

import stores.Store
import stores.StoreHelper
import com.dorvodex.android.ng.domain.ContextedSearchParams

class ContextedSearchParamsStore(
    defaultValue: ContextedSearchParams = ContextedSearchParams.EMPTY,
) : Store<ContextedSearchParams>(defaultValue, updatePolicy = StoreHelper::always) {

    /**
     * This is fixed to the constructor default when the store is created and does not change with
     * later updates.
     */
    override val params: ContextedSearchParams = defaultValue
}

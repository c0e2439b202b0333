package app.search.params

import stores.Store
import stores.StoreHelper
import com.dorvodex.android.ng.domain.ContextedSearchParams

class ContextedSearchParamsStore(
    defaultValue: ContextedSearchParams = ContextedSearchParams.EMPTY,
) : Store<ContextedSearchParams>(defaultValue, updatePolicy = StoreHelper::always) {

    /**
     * The params set last, the constructor default until then.
     */
    override val params: ContextedSearchParams
        get() = updates.value
}

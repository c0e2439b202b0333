package config

import com.dorvodex.android.features.searchresults.presentation.view.header.DropDownFilterViewState.FilterType
import javax.inject.Inject

/**
 * Settings of the results screen: the inline filters it offers.
 */
class ConfigRepository @Inject constructor() {
    /**
     * Every filter type, in the enum's declaration order.
     */
    fun getSearchFilterOptions(): List<FilterType> = FilterType.values().toList()
}

package app.di2

import com.dorvodex.android.presentation.activities.NavigationActivity
import events.EventBus

class NavigationEventBusFactory {

    /**
     * Builds a new bus on each call, tied to NavigationActivity, with logging turned off.
     */
    fun createEventBus(): EventBus {
        return EventBus(
            uiModelClass = NavigationActivity::class,
            logEnabled = false,
        )
    }
}

package app.di2

import com.dorvodex.android.presentation.activities.NavigationActivity
import dagger.Module
import dagger.Provides
import dagger.hilt.android.scopes.ActivityScoped
import events.EventBus

@Module
class NavigationEventBusFactory {

    /**
     * One bus per activity, named after NavigationActivity, the screen that registers it.
     */
    @Provides
    @ActivityScoped
    fun createEventBus(): EventBus {
        return EventBus(
            klass = NavigationActivity::class,
        )
    }
}

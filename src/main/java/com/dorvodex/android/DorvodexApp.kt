package com.dorvodex.android

import android.app.Application
import com.dorvodex.android.di.AppComponent
import com.dorvodex.android.di.DaggerAppComponent
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.internal.GeneratedComponentManager

/**
 * The application: it holds the component tree that Hilt's component managers reach from each
 * activity, fragment and view model.
 */
class DorvodexApp : Application(), GeneratedComponentManager<AppComponent> {

    private val component: AppComponent by lazy {
        DaggerAppComponent.builder()
            .applicationContextModule(ApplicationContextModule(this))
            .build()
    }

    override fun generatedComponent(): AppComponent = component
}

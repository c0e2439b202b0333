/*
 * Checks that the test application is DorvodexApp and that Hilt's activity component manager
 * builds an AppActivityComponent per activity. The component is cached for repeated calls on one
 * activity, differs between activities, and can build fragment components.
 */
package com.dorvodex.android

import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import com.dorvodex.android.di.AppActivityComponent
import com.dorvodex.android.di.AppFragmentComponent
import dagger.hilt.android.internal.managers.ActivityComponentManager
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DorvodexAppTest {

    @Test
    fun eachActivityGetsItsOwnComponentFromTheApplicationTree() {
        assertTrue(ApplicationProvider.getApplicationContext<android.app.Application>() is DorvodexApp)
        val first = Robolectric.buildActivity(ComponentActivity::class.java).create().get()
        val second = Robolectric.buildActivity(ComponentActivity::class.java).create().get()
        // A manager for the first activity; the second activity gets its own manager below.
        val manager = ActivityComponentManager(first)

        val component = manager.generatedComponent()
        assertTrue(component is AppActivityComponent)
        // A second call returns the same component.
        assertSame(component, manager.generatedComponent())
        // A different activity gets a different component.
        assertNotSame(component, ActivityComponentManager(second).generatedComponent())
        assertTrue((component as AppActivityComponent).fragmentComponentBuilder() is AppFragmentComponent.Builder)
    }
}

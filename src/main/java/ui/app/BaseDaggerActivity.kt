/*
 * Base activity that gets its dependencies through Dagger's Android injection and exposes the
 * injected dispatching injector to objects injected beneath it. It forwards state saving and
 * restoring, activity results and permission results to an injected BaseScreen.
 */
package ui.app

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.screen.BaseScreen
import dagger.android.AndroidInjection
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import javax.inject.Inject

abstract class BaseDaggerActivity : AppCompatActivity(), HasAndroidInjector {

    @Inject
    lateinit var dispatchingInjector: DispatchingAndroidInjector<Any>

    @Inject
    lateinit var components: BaseScreen

    override fun androidInjector(): AndroidInjector<Any> {
        return dispatchingInjector
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        components.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must run before super.onCreate, because restoring fragments there may need the
        // injector. It must also run before restoreState reads components, since unset lateinit
        // fields throw.
        AndroidInjection.inject(this)

        super.onCreate(savedInstanceState)

        components.restoreState(savedInstanceState)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        components.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Runs after super, so the base class writes its state first and components adds its
        // entries to the same bundle.
        super.onSaveInstanceState(outState)
        components.saveState(outState)
    }
}

// Stand-in for CameraX's camera provider (see androidx/camera/CameraX.kt): it keeps which camera
// and use cases are bound to which lifecycle, and unbinds them when that lifecycle is destroyed.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

class ProcessCameraProvider private constructor() {
    var boundSelector: CameraSelector? = null
        private set
    val boundUseCases = mutableListOf<UseCase>()

    /**
     * Returns nothing in this stub, unlike CameraX, whose bindToLifecycle returns the Camera it
     * bound.
     */
    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase) {
        check(owner.lifecycle.currentState != Lifecycle.State.DESTROYED) { "lifecycle is destroyed" }
        check(boundSelector == null || boundSelector == selector) { "another camera is bound; unbind it first" }
        boundSelector = selector
        boundUseCases += useCases
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) unbindAll()
        })
    }

    fun unbindAll() {
        boundSelector = null
        boundUseCases.clear()
    }

    companion object {
        private val instance = ProcessCameraProvider()

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = Futures.immediateFuture(instance)
    }
}

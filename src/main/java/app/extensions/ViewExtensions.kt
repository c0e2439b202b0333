/*
 * Emits clicks on this view, passing one only after 300 ms with no further click, on the main
 * thread.
 */
package app.extensions

import android.view.View
import com.jakewharton.rxbinding4.view.clicks
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit

fun View.debouncedClicks(): Observable<Unit> = clicks()
        .debounce(300L, TimeUnit.MILLISECONDS,
                AndroidSchedulers.mainThread())

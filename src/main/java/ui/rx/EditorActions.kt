package ui.rx

import android.widget.TextView
import com.jakewharton.rxbinding4.widget.editorActions
import io.reactivex.rxjava3.core.Observable

/** The editor actions of a field that [handled] accepts; those are consumed. */
object EditorActions {
    /**
     * Refused actions are neither emitted nor consumed, so the field handles them itself.
     */
    fun observe(view: TextView, handled: (Int) -> Boolean): Observable<Int> = view.editorActions(handled)
}

/*
 * Wraps a TextInputEditText to expose its trimmed text and RxBinding focus and text-change
 * streams, plus helpers to set text or to focus and select all. Each stream is built lazily on
 * first request, and that same Observable instance is returned on every later call.
 */
package ui.app

import com.google.android.material.textfield.TextInputEditText
import com.jakewharton.rxbinding4.InitialValueObservable
import com.jakewharton.rxbinding4.view.focusChanges
import com.jakewharton.rxbinding4.widget.textChanges
import io.reactivex.rxjava3.core.Observable
import views.ViewHelper

/**
 * This class is supposed to serve as a wrapper tightly bound with [TextInputEditText] instances.
 */
open class TextInputEditTextHelper(private val editText: TextInputEditText) : ViewHelper(editText) {

    companion object {

        private val CharSequence.toText: String
            get() = toString()

        private fun createFocusEvents(helper: TextInputEditTextHelper): InitialValueObservable<Boolean> {
            // focusChanges emits the current focus state as soon as it is subscribed, as an
            // InitialValueObservable.
            return helper.editText.focusChanges()
        }

        /**
         * Each change is mapped to a string; repeats of the same text are dropped.
         */
        private fun createTextChanges(helper: TextInputEditTextHelper): Observable<String> {
            return helper.editText.textChanges()
                .map { text -> text.toText }
                .distinctUntilChanged()
        }
    }

    private val focusEvents = lazy { createFocusEvents(this) }

    private val textChanges = lazy { createTextChanges(this) }

    /**
     * Leading and trailing whitespace is removed, so "  ab " reads as "ab"; a null Editable gives
     * an empty string.
     */
    val text: String
        get() = editText.text?.trim()?.toString() ?: ""

    fun getEditText(): TextInputEditText {
        return editText
    }

    fun getFocusEvents(): Observable<Boolean> {
        return focusEvents.value
    }

    fun getTextChanges(): Observable<String> {
        return textChanges.value
    }

    fun focusAndSelectAll() {
        editText.requestFocus()
        editText.selectAll()
    }

    fun setText(value: String) {
        // Subscribers of getTextChanges see the new value, unless it equals the last emitted text,
        // which distinctUntilChanged drops.
        editText.setText(value)
    }
}

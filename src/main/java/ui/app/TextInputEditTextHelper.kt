package ui.app

import com.google.android.material.textfield.TextInputEditText
import views.ViewHelper

/**
 * This class is supposed to serve as a wrapper tightly bound with [TextInputEditText] instances.
 */
open class TextInputEditTextHelper(private val editText: TextInputEditText) : ViewHelper(editText) {

    companion object {

        /**
         * Converts the CharSequence emitted on each text change into a String.
         */
        private val CharSequence.toText: String
            get() = toString()

        private fun createFocusEvents(helper: TextInputEditTextHelper): Ec.a_2<Boolean> {
            return Gc.a_2.b(helper.editText)
        }

        /**
         * Each change is mapped to a string, then passed through m().
         */
        private fun createTextChanges(helper: TextInputEditTextHelper): Fi.o_2<String> {
            return Hc.a_2.b(helper.editText)
                .x { text -> text.toText }
                .m()
        }
    }

    /**
     * Created lazily, so listeners are attached only when a caller first asks for the stream;
     * later calls return the same stream.
     */
    private val focusEvents = lazy { createFocusEvents(this) }

    private val textChanges = lazy { createTextChanges(this) }

    /**
     * Leading and trailing whitespace is removed; a null editable gives "".
     */
    val text: String
        get() = editText.text?.trim()?.toString() ?: ""

    fun getEditText(): TextInputEditText {
        return editText
    }

    fun getFocusEvents(): Fi.o_2<Boolean> {
        return focusEvents.value
    }

    fun getTextChanges(): Fi.o_2<String> {
        return textChanges.value
    }

    fun focusAndSelectAll() {
        editText.requestFocus()
        editText.selectAll()
    }

    fun setText(value: String) {
        editText.setText(value)
    }
}

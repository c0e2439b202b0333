package components

import androidx.annotation.StringRes

/**
 * A form field's state: its value with the feedback shown under it, and its callbacks.
 */
data class FeedbackSection(val header: FeedbackSectionHeader, val body: FeedbackSectionBody) {

    /**
     * error is the string resource shown under the field; null shows none.
     */
    data class FeedbackSectionHeader(val value: String, @StringRes val error: Int? = null)

    /**
     * Every callback but onValueChanged does nothing unless given.
     */
    data class FeedbackSectionBody(
        val onValueChanged: (String) -> Unit,
        val onFocusLost: () -> Unit = {},
        val onClearClick: () -> Unit = {},
        val onFocused: () -> Unit = {},
    )
}

package app.text

import android.text.Spannable

/** Applies [span] to the first occurrence of [term] in this text, ignoring case; no match leaves it plain. */
fun <T : Spannable> T.applySpanToTerm(term: String, span: Any): T = apply {
    // An empty term would give a zero-length span, so it counts as no match.
    val start = if (term.isEmpty()) -1 else indexOf(term, ignoreCase = true)
    if (start >= 0) setSpan(span, start, start + term.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
}

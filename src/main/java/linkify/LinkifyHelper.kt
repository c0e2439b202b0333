package linkify

import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.text.HtmlCompat
import com.dorvodex.android.ng.domain.Country

/**
 * Shows a consent text whose links lead to the country's terms of service (%1$s) and privacy
 * policy (%2$s); a tap on a link goes to onLinkClick instead of a browser of the system's choice.
 */
class LinkifyHelper(
    country: Country,
    textView: TextView,
    @StringRes text: Int,
    onLinkClick: (Uri) -> Unit,
) {
    init {
        val html = textView.context.getString(text, country.termOfServiceUrl, country.privacyPolicyUrl)
        // The anchor tags of the string become URLSpans here, and those are swapped below.
        val spanned = SpannableString(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY))
        // Each URLSpan becomes a ClickableSpan over the same range, so a tap calls onLinkClick
        // with that link's url.
        spanned.getSpans(0, spanned.length, URLSpan::class.java).forEach { link ->
            val start = spanned.getSpanStart(link)
            val end = spanned.getSpanEnd(link)
            // The URLSpan is removed first; otherwise a tap would also open the url in a browser.
            spanned.removeSpan(link)
            spanned.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = onLinkClick(Uri.parse(link.url))
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = spanned
        // Without LinkMovementMethod the TextView doesn't pass taps on to the spans.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}

/*
 * Supplies the rows of the browser picker dialog. Each row is a TextView showing the browser's
 * label with its icon drawn at the start, both loaded through the package manager. Row positions
 * follow the list order, which lets the picker map a tapped index back to a browser.
 */
package app.browser

import com.dorvodex.android.R

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import browsers.BrowserInfo

internal class BrowserListAdapter(
    private val context: Context,
    private val browsers: List<BrowserInfo>,
) : BaseAdapter() {

    override fun getCount(): Int {
        return browsers.size
    }

    override fun getItem(position: Int): Any {
        return browsers[position]
    }

    override fun getItemId(position: Int): Long {
        return getItem(position).hashCode().toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = getOrCreateTextView(context, convertView, parent)
        bindBrowser(view, browsers[position])
        return view
    }

    private fun getOrCreateTextView(context: Context, convertView: View?, parent: ViewGroup?): TextView {
        // Reuses the recycled view when it is a TextView and otherwise inflates browser_item,
        // whose root must be a TextView or the cast throws.
        return convertView as? TextView ?: LayoutInflater.from(context).inflate(R.layout.browser_item, parent, false) as TextView
    }

    private fun bindBrowser(view: TextView, browser: BrowserInfo) {
        val manager = view.context.packageManager

        view.text = browser.loadLabel(manager)
        // setCompoundDrawables draws with each drawable's existing bounds, so the icon is sized
        // first.
        view.setCompoundDrawables(resizeIcon(browser.loadIcon(manager)), null, null, null)
    }

    /**
     * Changes the given drawable's bounds in place to a square of the icon_dimen size in pixels.
     */
    private fun resizeIcon(drawable: Drawable): Drawable {
        val iconSize = context.resources.getDimensionPixelSize(R.dimen.icon_dimen)
        drawable.setBounds(0, 0, iconSize, iconSize)
        return drawable
    }
}

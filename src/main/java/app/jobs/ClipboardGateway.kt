/*
 * Declares one operation: copying a text value under a label.
 */
package app.jobs

interface ClipboardGateway {
    fun copyText(label: String, value: String)
}

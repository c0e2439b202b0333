/*
 * Callbacks a presenter receives when its view enters or leaves the window.
 */
package app.sections

interface Attachable {
  fun onAttached()
  fun onDetached()
}

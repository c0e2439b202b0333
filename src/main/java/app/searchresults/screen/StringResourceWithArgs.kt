/*
 * Holds an Int resourceId with a list of args, and equality compares both.
 */
package app.searchresults.screen

data class StringResourceWithArgs(val resourceId: Int, val args: List<Any>)

package app.search.ui

/** The answers to the in-app notification prompt. */
data class PermissionCallbacks(val onAccept: () -> Unit, val onReject: () -> Unit)

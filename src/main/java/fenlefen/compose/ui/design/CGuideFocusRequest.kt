/*
 * Focus helper for opening the guide menu.
 */
package fenlefen.compose.ui.design

import androidx.compose.ui.focus.FocusRequester

/**
 * Program first focus onto the guide menu; tolerate the requester being not-yet-attached.
 */
internal fun requestFirstFocus(first: FocusRequester) {
    // Any exception from the request is dropped, leaving focus where it was.
    runCatching { first.requestFocus() }
}

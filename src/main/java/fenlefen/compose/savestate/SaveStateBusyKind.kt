/*
 * Lists the kinds of work a save-state operation can be busy doing.
 */
package fenlefen.compose.savestate

enum class SaveStateBusyKind {
    REFRESHING,
    SAVING,
    LOADING,
    UNDOING,
    DELETING,
}

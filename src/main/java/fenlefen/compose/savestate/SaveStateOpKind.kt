/*
 * Names the three save-state operations a caller can request: save, load and undo.
 */
package fenlefen.compose.savestate

enum class SaveStateOpKind {
    SAVE,
    LOAD,
    UNDO,
}

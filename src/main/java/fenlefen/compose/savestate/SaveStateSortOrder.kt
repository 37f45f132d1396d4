/*
 * Names the two orderings the slot menu offers.
 */
package fenlefen.compose.savestate

/**
 * Ordering for the save-state slot menu.
 *
 * - [SLOT_INDEX]: ordered by slot index.
 * - [MOST_RECENT]: ordered by most recent save time.
 */
enum class SaveStateSortOrder {
    SLOT_INDEX,
    MOST_RECENT,
}

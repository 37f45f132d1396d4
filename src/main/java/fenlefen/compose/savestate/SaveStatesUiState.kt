/*
 * Holds the overlay's selection, delete-confirmation and busy state, derives which actions are
 * enabled, and changes state through pure reducers that return copies. A reducer returns the same
 * instance unchanged when its guard fails, such as while busy, during a delete confirmation for
 * selection moves, or with no slots. The delete flow starts with askDeleteSelected, moves focus
 * with moveConfirm and ends with cancelDelete.
 */
package fenlefen.compose.savestate

/**
 * One immutable UI snapshot for the Save States overlay. State changes are made
 * through the reducer functions below, each returning a new copy.
 */
data class SaveStatesUiState(
    val titleId: String? = null,
    val gameName: String? = null,
    val slots: List<SaveStateSlot> = emptyList(),
    /** Selected slot index into [slots]. */
    val selectedSlot: Int = 0,
    /** Whether saving is currently possible for this title. */
    val canSaveStatus: SaveStateOpStatus = SaveStateOpStatus.NOT_READY,
    val hasUndo: Boolean = false,
    val busy: SaveStateBusyOp? = null,
    val confirmDeleteSlot: Int? = null,
    /** Focused button in the delete confirmation (0 or 1). */
    val confirmDeleteButton: Int = 0,
    val banner: SaveStateBanner? = null,
) {
    val isBusy: Boolean get() = busy != null

    val isConfirmingDelete: Boolean get() = confirmDeleteSlot != null

    /** Save/Load are enabled only with a title, an OK save status and no operation in progress. */
    val canSaveAndLoad: Boolean get() = titleId != null && canSaveStatus == SaveStateOpStatus.OK && !isBusy

    val canUndoNow: Boolean get() = canSaveAndLoad && hasUndo

    /**
     * getOrNull gives null when slots is empty or selectedSlot is out of range, which turns off
     * save, load and delete for the selection.
     */
    val currentSlot: SaveStateSlot? get() = slots.getOrNull(selectedSlot)

    val canSaveSelected: Boolean get() = canSaveAndLoad && currentSlot != null

    val canLoadSelected: Boolean get() = canSaveAndLoad && currentSlot?.loadable == true

    /**
     * Deleting needs only a state file or a thumbnail in the slot; it does not check the save
     * status or whether the slot is loadable.
     */
    val canDeleteSelected: Boolean get() = !isBusy && titleId != null && currentSlot?.let { it.exists || it.hasThumbnail } == true

    /** Sets the selected slot from an index, clamped to the slot list. */
    fun selectSlot(index: Int): SaveStatesUiState {
        if (isBusy || isConfirmingDelete || slots.isEmpty()) return this
        return copy(selectedSlot = index.coerceIn(0, slots.lastIndex))
    }

    /**
     * Grid navigation over rows of [columns] slots; the result is clamped to the
     * grid and to the last slot.
     */
    fun moveGrid(
        dx: Int,
        dy: Int,
        columns: Int,
    ): SaveStatesUiState {
        if (isBusy || isConfirmingDelete || slots.isEmpty() || columns <= 0) return this
        if (dx == 0 && dy == 0) return this
        // This is ceiling division: 10 slots in 4 columns give 3 rows, and from index 5 (row 1,
        // column 1) a dy of 1 reaches index 9.
        val rowCount = (slots.size + columns - 1) / columns
        val idx = selectedSlot.coerceIn(0, slots.size - 1)
        val row = idx / columns
        val col = idx % columns
        val newCol = (col + dx).coerceIn(0, columns - 1)
        val newRow = (row + dy).coerceIn(0, rowCount - 1)
        // The last row may be partial: from index 9 with a dx of 2, the column becomes 3 and row 2
        // gives 11, which is clamped to 9.
        val newIndex = (newRow * columns + newCol).coerceAtMost(slots.size - 1)
        return copy(selectedSlot = newIndex)
    }

    fun askDeleteSelected(): SaveStatesUiState {
        if (!canDeleteSelected) return this
        val slot = currentSlot ?: return this
        // Stores the slot's own index field rather than its position in the list, and always
        // resets focus to button 0.
        return copy(confirmDeleteSlot = slot.index, confirmDeleteButton = 0)
    }

    /** Moves the focus between the two confirmation buttons (0 and 1). */
    fun moveConfirm(delta: Int): SaveStatesUiState {
        if (isBusy || !isConfirmingDelete || delta == 0) return this
        return copy(confirmDeleteButton = (confirmDeleteButton + delta).coerceIn(0, 1))
    }

    fun cancelDelete(): SaveStatesUiState {
        if (!isConfirmingDelete) return this
        return copy(confirmDeleteSlot = null, confirmDeleteButton = 0)
    }
}

/*
 * Draws one row per profile, in profile order, with its owner and saves looked up by xuid.
 * Selection and expansion live in caller-owned state as lists of xuids. Each row's callbacks add
 * its xuid to those lists or remove it. Rows are disabled while busy.
 */
package fenlefen.compose.ui.saves

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import fenlefen.compose.saves.SaveEntry
import fenlefen.compose.saves.SaveProfile

@Composable
internal fun ColumnScope.SaveOwnerSections(
    profiles: State<List<SaveProfile>>,
    busy: Boolean,
    selectedIds: MutableState<List<String>>,
    opened: MutableState<List<String>>,
    owners: State<Map<String, SaveManagerViewModel.Owner>>,
    saves: State<Map<String, List<SaveEntry>>>,
) {
    profiles.value.forEachIndexed { index, profile ->
        val owner = owners.value[profile.xuid]
        // A profile with no saves entry gets an empty list, so its row is still drawn.
        val ownerSaves = saves.value[profile.xuid] ?: emptyList()
        val selected = profile.xuid in selectedIds.value
        val isOpen = profile.xuid in opened.value
        // Only the final profile is marked last, and an empty profile list draws no rows.
        val isLast = index == profiles.value.lastIndex
        SaveOwnerRow(
            profile = profile,
            owner = owner,
            ownerSaves = ownerSaves,
            selected = selected,
            opened = isOpen,
            enabled = !busy,
            isLast = isLast,
            onToggleSelect = remember(selectedIds, profile) {
                {
                    // The toggle assigns a new list instead of mutating the old one, so the state
                    // change is seen. For example, [a, b] with b tapped becomes [a].
                    selectedIds.value =
                        if (profile.xuid in selectedIds.value) {
                            selectedIds.value.minus(profile.xuid)
                        } else {
                            selectedIds.value.plus(profile.xuid)
                        }
                }
            },
            onToggleOpen = remember(opened, profile) {
                {
                    // Expansion toggles the same way and does not depend on selection.
                    opened.value =
                        if (profile.xuid in opened.value) {
                            opened.value.minus(profile.xuid)
                        } else {
                            opened.value.plus(profile.xuid)
                        }
                }
            },
        )
    }
}

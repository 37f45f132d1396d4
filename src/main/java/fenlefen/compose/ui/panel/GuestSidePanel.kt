/*
 * Wraps the caller's content in a modal side drawer of in-game settings and system actions, plus
 * two confirmation dialogs drawn above it. Setting values come in as parameters and changes go out
 * through callbacks, so the caller owns the settings and must pass updated values back for the
 * controls to move. The panel itself keeps only UI state: drawer position, scroll offset, a
 * pending stretch request and an exit-dialog flag. The performance overlay switch and the FPS
 * slider forward changes at once, while fullscreen stretch and exit first go through a dialog and
 * reach their callbacks only when the user confirms.
 */
package fenlefen.compose.ui.panel

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Divider
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * Every control reflects a parameter, not a local copy, so a caller that ignores a callback leaves
 * that control unchanged; fpsLimit is drawn on a slider that spans 1 to 120.
 */
@Composable
fun GuestSidePanel(
    fpsLimit: Int,
    onFpsLimitChange: (Int) -> Unit,
    performanceOverlay: Boolean,
    onPerformanceOverlayChange: (Boolean) -> Unit,
    fullscreenStretch: Boolean,
    onFullscreenStretchChange: (Boolean) -> Unit,
    onExitEmulation: () -> Unit,
    onEditControls: () -> Unit,
    content: @Composable () -> Unit,
) {
    // Only Edit controls and a confirmed Exit close the drawer from code, so what they open beneath
    // is in view; otherwise the drawer changes only through its own gesture handling.
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    // Holds a requested fullscreen stretch value until the user confirms the restart.
    val pendingFullscreenStretch = remember { mutableStateOf<Boolean?>(null) }
    // True while the exit confirmation is shown; it is set from the drawer item and cleared by
    // every way of leaving that dialog.
    val showExitDialog = remember { mutableStateOf(false) }
    // Lets the settings column scroll when it is taller than the screen, for example on a short
    // landscape display.
    val drawerScrollState = rememberScrollState()
    // Dims the game content at 28% black while the drawer is open.
    val scrimColor = Color.Black.copy(alpha = 0.28f)
    // The caller's content is passed through unchanged and the drawer sheet slides over it.
    ModalNavigationDrawer(
        drawerContent = {
            ModalDrawerSheet(
                modifier = Modifier.width(360.dp),
                drawerContainerColor = Color.Black.copy(alpha = 0.72f),
                drawerContentColor = Color.White.copy(alpha = 0.92f),
            ) {
                // Scroll comes before padding, so the padding scrolls along with the items.
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .verticalScroll(drawerScrollState)
                        .padding(horizontal = 16.dp, vertical = 16.dp),
                ) {
                    OverlayDivider()
                    Spacer(modifier = Modifier.height(16.dp))

                    SectionTitle("Game")
                    SettingRow(
                        label = "Fullscreen stretch",
                        description = "Changing this setting will require restarting the game.",
                    ) {
                        // The switch shows the committed value, not the pending one, so it stays
                        // in its old position while the restart dialog is up. It moves only after
                        // Restart is pressed and the caller passes the new value back.
                        Switch(
                            checked = fullscreenStretch,
                            onCheckedChange = {
                                pendingFullscreenStretch.value = it
                            },
                        )
                    }
                    Spacer(modifier = Modifier.height(10.dp))
                    SettingRow(
                        label = "Performance overlay",
                        description = "Show FPS and frame time in the game view",
                    ) {
                        // Forwarded directly with no confirmation, unlike the stretch switch
                        // above.
                        Switch(
                            checked = performanceOverlay,
                            onCheckedChange = onPerformanceOverlayChange,
                        )
                    }

                    Spacer(modifier = Modifier.height(18.dp))
                    OverlayDivider()
                    Spacer(modifier = Modifier.height(14.dp))

                    SectionTitle("Graphics")
                    SettingRow(
                        label = "FPS limit",
                        description = "Emulation target frame rate",
                    ) {
                        // Shows the committed limit, so the number follows the slider only as fast
                        // as the caller feeds fpsLimit back.
                        Text(
                            text = "$fpsLimit",
                            color = Color.White.copy(alpha = 0.90f),
                        )
                    }
                    // With a 1 to 120 range, steps = 118 gives 120 stops in total (118 inner plus
                    // the two ends), one per whole number. onValueChange fires repeatedly while
                    // dragging, so the callback can receive many values per gesture. Each float is
                    // rounded first, so 59.6 becomes 60.
                    Slider(
                        value = fpsLimit.toFloat(),
                        onValueChange = {
                            onFpsLimitChange(it.roundToInt())
                        },
                        valueRange = 1f..120f,
                        steps = 118,
                    )

                    Spacer(modifier = Modifier.height(18.dp))
                    OverlayDivider()
                    Spacer(modifier = Modifier.height(14.dp))

                    SectionTitle("System")
                    NavigationDrawerItem(
                        label = {
                            Text(text = "Edit controls", color = Color.White.copy(alpha = 0.90f))
                        },
                        selected = false,
                        onClick = { scope.launch { drawerState.close() }; onEditControls() },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                    // Only raises the flag; the drawer stays open beneath the dialog, and leaving
                    // emulation waits for the dialog's Exit button.
                    NavigationDrawerItem(
                        label = {
                            Text(text = "Exit emulation", color = Color.White.copy(alpha = 0.90f))
                        },
                        selected = false,
                        onClick = {
                            showExitDialog.value = true
                        },
                        modifier = Modifier.fillMaxWidth(),
                    )

                    Spacer(modifier = Modifier.height(16.dp))
                }
            }
        },
        drawerState = drawerState,
        scrimColor = scrimColor,
        content = content,
    )

    // The dialog exists only while a request is pending, and requestedValue captures the value at
    // the moment it is shown. A back press or an outside tap runs onDismissRequest, which clears
    // the request like Cancel and never calls the callback.
    pendingFullscreenStretch.value?.let { requestedValue ->
        Dialog(
            onDismissRequest = { pendingFullscreenStretch.value = null },
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
                usePlatformDefaultWidth = false,
            ),
        ) {
            // Panel shape, accent colour and layout match the exit dialog below, so a style change
            // has to be made in both places.
            val panelShape = RoundedCornerShape(8.dp)
            val emuGreen = Color(0xFF69B34C)

            // usePlatformDefaultWidth is false, so the 82% fraction is taken from the full window
            // width rather than the platform's standard dialog width.
            Box(
                modifier = Modifier
                    .fillMaxWidth(0.82f)
                    .background(
                        color = Color.Black.copy(alpha = 0.92f),
                        shape = panelShape,
                    )
                    .border(
                        width = 1.dp,
                        color = Color.White.copy(alpha = 0.16f),
                        shape = panelShape,
                    )
                    .padding(20.dp),
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // A thin 3dp accent strip across the top of the panel.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(3.dp)
                            .background(
                                color = emuGreen,
                                shape = RoundedCornerShape(2.dp),
                            ),
                    )

                    Spacer(modifier = Modifier.height(18.dp))
                    Text(
                        text = "Restart Game?",
                        color = Color.White,
                        fontSize = 21.sp,
                    )

                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = "This setting will be applied after restarting the game.",
                        color = Color.White.copy(alpha = 0.68f),
                        fontSize = 13.sp,
                    )

                    Spacer(modifier = Modifier.height(22.dp))
                    Divider(color = Color.White.copy(alpha = 0.12f))

                    Spacer(modifier = Modifier.height(10.dp))
                    // Arrangement.End pushes both buttons to the right, with the confirming button
                    // last.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Clears the request without calling back, leaving the setting as it was.
                        TextButton(
                            onClick = { pendingFullscreenStretch.value = null },
                        ) {
                            Text(text = "Cancel")
                        }
                        // The request is cleared before the callback runs, so the dialog closes
                        // even if the caller starts a restart or recomposes with a new stretch
                        // value.
                        TextButton(
                            onClick = {
                                pendingFullscreenStretch.value = null
                                onFullscreenStretchChange(requestedValue)
                            },
                        ) {
                            Text(text = "Restart")
                        }
                    }
                }
            }
        }
    }

    // Same structure as the restart dialog, driven by a boolean because there is no value to
    // carry.
    if (showExitDialog.value) {
        // As above, dismissing by back press or outside tap acts like Cancel and leaves emulation
        // running.
        Dialog(
            onDismissRequest = { showExitDialog.value = false },
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
                usePlatformDefaultWidth = false,
            ),
        ) {
            val panelShape = RoundedCornerShape(8.dp)
            val emuGreen = Color(0xFF69B34C)

            Box(
                modifier = Modifier
                    .fillMaxWidth(0.82f)
                    .background(
                        color = Color.Black.copy(alpha = 0.92f),
                        shape = panelShape,
                    )
                    .border(
                        width = 1.dp,
                        color = Color.White.copy(alpha = 0.16f),
                        shape = panelShape,
                    )
                    .padding(20.dp),
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(3.dp)
                            .background(
                                color = emuGreen,
                                shape = RoundedCornerShape(2.dp),
                            ),
                    )

                    Spacer(modifier = Modifier.height(18.dp))
                    Text(
                        text = "Exit Emulation?",
                        color = Color.White,
                        fontSize = 21.sp,
                    )

                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = "Are you sure you want to exit emulation?",
                        color = Color.White.copy(alpha = 0.68f),
                        fontSize = 13.sp,
                    )

                    Spacer(modifier = Modifier.height(22.dp))
                    Divider(color = Color.White.copy(alpha = 0.12f))

                    Spacer(modifier = Modifier.height(10.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        TextButton(
                            onClick = { showExitDialog.value = false },
                        ) {
                            Text(text = "Cancel")
                        }
                        // Closes the dialog and the drawer first, then calls onExitEmulation,
                        // which runs only here, after an explicit confirmation.
                        TextButton(
                            onClick = {
                                showExitDialog.value = false
                                scope.launch { drawerState.close() }
                                onExitEmulation()
                            },
                        ) {
                            Text(text = "Exit")
                        }
                    }
                }
            }
        }
    }
}

/** A thin rule between the drawer's sections. */
@Composable
private fun OverlayDivider() {
    Divider(color = Color.White.copy(alpha = 0.12f))
}

/** A section heading of the drawer. */
@Composable
private fun SectionTitle(title: String) {
    Text(
        text = title.uppercase(),
        color = Color.White.copy(alpha = 0.55f),
        fontSize = 12.sp,
        letterSpacing = 1.sp,
        modifier = Modifier.padding(bottom = 8.dp),
    )
}

/** A setting: its label and description on the left, its control on the right. */
@Composable
private fun SettingRow(label: String, description: String, content: @Composable () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f).padding(end = 12.dp)) {
            Text(text = label, color = Color.White.copy(alpha = 0.92f), fontSize = 15.sp)
            Text(text = description, color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp)
        }
        content()
    }
}

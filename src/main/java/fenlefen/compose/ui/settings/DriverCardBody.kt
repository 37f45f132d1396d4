/*
 * Fills the driver card with a key-value list of the configured Vulkan driver and the last used
 * driver. A driver manager button follows when SettingsLinks supplies a handler for it. The
 * configured value is read through SettingsEditing and turned into a display name by the Context
 * driverName extension, as is the last used driver's library, which comes from a MutableState
 * owned by the caller and is read during composition.
 */
package fenlefen.compose.ui.settings

import androidx.compose.runtime.Composable
import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import kotlin.collections.listOfNotNull
import fenlefen.compose.R
import fenlefen.compose.settings.SettingsSchema
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdKv

/** Body of the summary's driver `XdCard`: the configured and last used drivers, and the driver manager button. */
@Composable
internal fun ColumnScope.DriverCardBody(
    links: SettingsLinks,
    context: Context,
    editing: SettingsEditing,
    lastDriver: MutableState<String?>,
) {
    // If the schema has no entry for this key, listOfNotNull drops the first row and the
    // list holds only the last used driver.
    val setting = SettingsSchema.byKey["Vulkan|vulkan_lib_path"]
    XdKv(
        rows =
            listOfNotNull(
                setting?.let {
                    stringResource(R.string.xd_set_driver_all) to
                        context.driverName(editing.raw(it))
                },
                stringResource(R.string.xd_set_driver_last) to
                    (lastDriver.value?.let { context.driverName(it) } ?: "—"),
            )
    )
    // Without a handler no button is emitted, and the card only displays values.
    if (links.onDrivers != null) {
        XdButton(
            label = stringResource(R.string.xd_drv_manage),
            onClick = links.onDrivers,
            size = XdButtonSize.SM,
            icon = XdIcons.chip,
        )
    }
}

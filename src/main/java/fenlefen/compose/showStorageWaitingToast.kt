/*
 * Shows a short toast telling the user that storage is still pending.
 */
package fenlefen.compose

import android.widget.Toast

internal fun showStorageWaitingToast(activity: EmulatorHostActivity) {
    Toast.makeText(
        activity,
        activity.getString(R.string.host_waiting_storage),
        Toast.LENGTH_SHORT,
    ).show()
}

/*
 * Exposes gamepad control options as a flow plus an update call over a DataStore holding a DTO.
 * Every read and write resolves that DTO against options taken from legacy SharedPreferences. Read
 * failures other than cancellation fall back to a default DTO instead of surfacing to collectors.
 */
package fenlefen.compose.gamepad

import android.content.Context
import android.util.Log
import androidx.datastore.core.DataStore
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/**
 * Gamepad control options backed by DataStore. All instances in a process share
 * one DataStore per files directory, since DataStore allows only one active
 * instance per file.
 */
class ControlOptionsStore(
    private val appContext: Context,
) {
    /** Keyed by the absolute filesDir path. */
    private val store: DataStore<ControlOptionsDto> =
        stores.computeIfAbsent(appContext.filesDir.absolutePath) {
            // computeIfAbsent runs this factory at most once per path, so two instances with the
            // same filesDir share one DataStore instead of opening the file twice.
            SharedStores.create(
                serializer = ControlOptionsSerializer,
                produceFile = {
                    File(appContext.filesDir, "datastore/control-options.json")
                },
            )
        }

    /** Options read from the legacy SharedPreferences; stored options resolve against them. */
    internal fun legacy(): ControlOptions =
        ControlOptions.legacy(appContext.getSharedPreferences("touch_options", Context.MODE_PRIVATE))

    /** Stored options resolved against [legacy]; unreadable data yields the defaults. */
    val options: Flow<ControlOptions> =
        store.data
            .catch { cause ->
                if (cause is CancellationException) throw cause
                Log.w("ControlOptions", "Options unreadable; the defaults apply", cause)
                // The default DTO still passes through the map below, so collectors get defaults
                // resolved against the legacy options.
                emit(ControlOptionsDto())
            }.map { it.resolve(legacy()) }

    /** Applies [transform] to the current options and stores the result. */
    suspend fun update(transform: (ControlOptions) -> ControlOptions) {
        // legacy() is read again on every update, so the transform sees current SharedPreferences
        // values before the result is turned back into a DTO.
        store.updateData { current ->
            ControlOptionsDto.of(transform(current.resolve(legacy())))
        }
    }

    companion object {
        // One DataStore per files directory, shared by every instance in the process.
        private val stores = ConcurrentHashMap<String, DataStore<ControlOptionsDto>>()
    }
}

/*
 * Creates DataStores on one process-wide scope. Callers keep one store per file themselves, since
 * DataStore refuses a second active instance on the same file.
 */
package fenlefen.compose.gamepad

import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.Serializer
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object SharedStores {
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    fun <T> create(serializer: Serializer<T>, produceFile: () -> File): DataStore<T> =
        DataStoreFactory.create(serializer = serializer, scope = scope, produceFile = produceFile)
}

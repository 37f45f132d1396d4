/*
 * Polls CPU and GPU headroom from a system service found by reflection, and caches both the
 * lookups and the readings. The first read() runs ensureInitialized. That call fetches the service
 * once, picks each headroom method, prebuilds its default params object and reads its minimum
 * polling interval; later reads reuse those fields. Each read calls a headroom method only when
 * that method's interval has passed, otherwise it returns the cached value, and every result goes
 * through sanitizeHeadroom. The fields are unsynchronized vars shared by read and its helpers.
 */
package fenlefen.compose.core

import android.content.Context
import android.os.Build
import android.os.SystemClock
import java.lang.reflect.Method

// Reads device-wide CPU and GPU headroom from the system health service (API 36+), sanitized to
// 0–100 values. The service methods are reached reflectively. Below API 36, when the service is
// missing, or when its calls throw, it reports nothing instead of crashing.
class SystemHeadroomReader internal constructor(
    private val sdkInt: Int,
    private val clockMs: () -> Long,
    private val serviceProvider: () -> Any?,
) {
    /**
     * Set before the service is fetched, so a provider that fails or returns null is never retried
     * and every later read returns null.
     */
    private var initialized = false
    private var service: Any? = null
    private var getCpuHeadroomMethod: Method? = null
    private var getGpuHeadroomMethod: Method? = null
    // CPU/GPU headroom default params, resolved once at init instead of per read. Kept as separate
    // fields (not one shared value) because getCpuHeadroom/getGpuHeadroom can take different
    // parameter types.
    private var cpuDefaultParams: Any? = null
    private var gpuDefaultParams: Any? = null
    /**
     * True once the default params for that method have been resolved, even when the result is
     * null, so a null params value is not rebuilt on each call.
     */
    private var cpuParamsResolved = false
    private var gpuParamsResolved = false
    // Minimum interval (ms) between repeated getCpuHeadroom/getGpuHeadroom calls, queried once at
    // init from get{Cpu|Gpu}HeadroomMinIntervalMillis().
    private var cpuMinIntervalMs: Long = 0L
    private var gpuMinIntervalMs: Long = 0L
    // Cached headroom values, refetched per minIntervalMs. Nullable because a null headroom is
    // itself a valid (possibly cached) reading.
    private var lastCpuValue: Float? = null
    /**
     * Long.MIN_VALUE marks that no call has been made yet, which forces the first read to invoke
     * the method.
     */
    private var lastCpuReadMs = Long.MIN_VALUE
    private var lastGpuValue: Float? = null
    private var lastGpuReadMs = Long.MIN_VALUE

    /**
     * One reading. Either field may be null, but read never returns a Sample with both fields
     * null.
     */
    data class Sample(
        val cpuHeadroom: Float?,
        val gpuHeadroom: Float?,
    )

    fun read(): Sample? {
        // The headroom APIs exist only on API 36+; any failure yields null rather than a crash.
        if (sdkInt < MIN_API_LEVEL) return null
        ensureInitialized()
        val mgr = service ?: return null
        val now = clockMs()
        // Respect the minimum interval between repeated getCpuHeadroom/getGpuHeadroom calls
        // (reported by getCpuHeadroomMinIntervalMillis()/getGpuHeadroomMinIntervalMillis()), so the
        // system-health service isn't polled more often than it allows.
        val method = getCpuHeadroomMethod
        val cpu = if (method == null) {
            null
        } else {
            val lastMs = lastCpuReadMs
            // Refetches on the first read, when the clock is earlier than the last read, or once
            // the interval has passed. With a 1000 ms interval and a last read at 5000, a read at
            // 5600 returns the cached value and a read at 6000 calls again. A null result is
            // cached too, so a failing call is not retried before the interval ends.
            if (lastMs == Long.MIN_VALUE || now < lastMs || now - lastMs >= cpuMinIntervalMs) {
                lastCpuReadMs = now
                lastCpuValue = invokeHeadroom(mgr, method, true)
            }
            lastCpuValue
        }
        val gpuMethod = getGpuHeadroomMethod
        val gpu = if (gpuMethod == null) {
            null
        } else {
            val lastMs = lastGpuReadMs
            // Follows the same schedule as the CPU branch, tracked separately with the GPU
            // interval and timestamp.
            if (lastMs == Long.MIN_VALUE || now < lastMs || now - lastMs >= gpuMinIntervalMs) {
                lastGpuReadMs = now
                lastGpuValue = invokeHeadroom(mgr, gpuMethod, false)
            }
            lastGpuValue
        }
        // Both null => no usable reading; return null rather than an all-null Sample.
        if (cpu == null && gpu == null) return null
        return Sample(cpu, gpu)
    }

    private fun ensureInitialized() {
        if (initialized) return
        initialized = true
        // A provider that throws or returns null leaves service null.
        val mgr = runCatching { serviceProvider() }.getOrNull() ?: return
        service = mgr
        val cls = mgr.javaClass
        getCpuHeadroomMethod = findHeadroomMethod(cls, "getCpuHeadroom")
        getGpuHeadroomMethod = findHeadroomMethod(cls, "getGpuHeadroom")
        // Params are built here once per method. A missing method yields null and still counts as
        // resolved.
        cpuDefaultParams = resolveDefaultParamsOnce(getCpuHeadroomMethod)
        cpuParamsResolved = true
        gpuDefaultParams = resolveDefaultParamsOnce(getGpuHeadroomMethod)
        gpuParamsResolved = true
        // The minimum interval between repeated headroom calls (getCpuHeadroomMinIntervalMillis
        // / getGpuHeadroomMinIntervalMillis), read once at init so read() only refetches
        // headroom when the interval has elapsed.
        cpuMinIntervalMs = invokeIntervalMethod(mgr, cls, "getCpuHeadroomMinIntervalMillis")
        gpuMinIntervalMs = invokeIntervalMethod(mgr, cls, "getGpuHeadroomMinIntervalMillis")
    }

    private fun resolveDefaultParamsOnce(method: Method?): Any? {
        // Only a single-parameter method whose parameter type is concrete, not primitive and not
        // Object gets a built params object; every other case gives null.
        if (method == null || method.parameterCount != 1) return null
        val paramType = method.parameterTypes[0]
        if (paramType == Any::class.java || paramType.isPrimitive) return null
        return buildDefaultParams(paramType)
    }

    // Among the public methods with the given name, prefers the one-parameter (params) overload and
    // falls back to the zero-argument form.
    private fun findHeadroomMethod(cls: Class<*>, name: String): Method? =
        runCatching { cls.methods.filter { it.name == name } }.getOrDefault(emptyList()).let { methods ->
            methods.firstOrNull { it.parameterCount == 1 } ?: methods.firstOrNull { it.parameterCount == 0 }
        }

    // Reads get{Cpu|Gpu}HeadroomMinIntervalMillis() reflectively (a public, zero-arg method).
    // Defaults to 0 (re-query every read) when the method is unavailable or fails to invoke.
    private fun invokeIntervalMethod(mgr: Any, cls: Class<*>, name: String): Long {
        val method = runCatching { cls.getMethod(name) }.getOrNull() ?: return 0L
        // A non-numeric result, a thrown exception or a negative value all become 0.
        return runCatching { (method.invoke(mgr) as? Number)?.toLong() }.getOrNull()?.coerceAtLeast(0L) ?: 0L
    }

    private fun invokeHeadroom(mgr: Any, method: Method, isCpu: Boolean): Float? {
        val raw = when (method.parameterCount) {
            0 -> runCatching { (method.invoke(mgr) as? Number)?.toFloat() }.getOrNull()
            else -> {
                // Use cached default Params; build once on first call via reflection.
                val params = if (isCpu) {
                    // Builds the params on first use if init has not marked them resolved; after
                    // that the cached value, possibly null, is reused.
                    if (!cpuParamsResolved) { cpuDefaultParams = resolveDefaultParamsOnce(method); cpuParamsResolved = true }
                    cpuDefaultParams
                } else {
                    if (!gpuParamsResolved) { gpuDefaultParams = resolveDefaultParamsOnce(method); gpuParamsResolved = true }
                    gpuDefaultParams
                }
                // A primitive parameter cannot receive null, so the call is skipped. For an object
                // parameter a null params value is passed, and any exception turns the result into
                // null.
                if (params == null && method.parameterTypes[0].isPrimitive) {
                    null
                } else {
                    runCatching { (method.invoke(mgr, params) as? Number)?.toFloat() }.getOrNull()
                }
            }
        }
        // Non-numeric results also arrive here as null.
        return sanitizeHeadroom(raw)
    }

    // Builds a default Params instance via its nested Builder without referencing the class directly.
    private fun buildDefaultParams(paramClass: Class<*>): Any? =
        runCatching {
            // Expects the params type to have a nested class named Builder with a public
            // no-argument constructor and a build method. Any reflective failure yields null.
            val builderClass = Class.forName(paramClass.name + "\$Builder")
            val builder = builderClass.getDeclaredConstructor().newInstance()
            builderClass.getMethod("build").invoke(builder)
        }.getOrNull()

    companion object {
        const val MIN_API_LEVEL = 36
        // Negative, so sanitizeHeadroom always rejects it.
        const val UNAVAILABLE = -1f

        // NaN, infinite, and out-of-[0,100] values are never a real headroom (includes UNAVAILABLE).
        fun sanitizeHeadroom(raw: Float?): Float? =
            raw?.takeIf { !it.isNaN() && !it.isInfinite() && it in 0f..100f }

        // elapsedRealtime is monotonic, which the interval arithmetic in read relies on. The
        // service is looked up by its string name, so no newer platform class is referenced.
        fun forContext(context: Context): SystemHeadroomReader = SystemHeadroomReader(
            sdkInt = Build.VERSION.SDK_INT,
            clockMs = SystemClock::elapsedRealtime,
            serviceProvider = { context.getSystemService("systemhealth") },
        )
    }
}

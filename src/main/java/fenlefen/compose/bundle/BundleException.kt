/*
 * Why a data bundle could not be read, checked or written; each reason is one bundle_why_* text,
 * some naming the entry or title at fault.
 */
package fenlefen.compose.bundle

import android.content.Context
import fenlefen.compose.R
import java.io.IOException

class BundleException(val why: Why, val detail: String = "", cause: Throwable? = null) :
    IOException("${why.name}${if (detail.isEmpty()) "" else ": $detail"}", cause) {

    enum class Why(val text: Int) {
        NOT_BUNDLE(R.string.bundle_why_not_bundle),
        NO_MANIFEST(R.string.bundle_why_no_manifest),
        DAMAGED_MANIFEST(R.string.bundle_why_damaged_manifest),
        NEWER(R.string.bundle_why_newer),
        TOO_MANY(R.string.bundle_why_too_many),
        TOO_LARGE(R.string.bundle_why_too_large),
        ENTRY_TOO_LARGE(R.string.bundle_why_entry_too_large),
        DUPLICATE(R.string.bundle_why_duplicate),
        UNEXPECTED(R.string.bundle_why_unexpected),
        MISMATCH(R.string.bundle_why_mismatch),
        CHECKSUM(R.string.bundle_why_checksum),
        DAMAGED_ENTRY(R.string.bundle_why_damaged_entry),
        NOT_UTF8(R.string.bundle_why_not_utf8),
        DAMAGED_LIBRARY(R.string.bundle_why_damaged_library),
        BAD_GLOBAL_TOML(R.string.bundle_why_bad_global_toml),
        BAD_GAME_TOML(R.string.bundle_why_bad_game_toml),
        BAD_LAYOUT(R.string.bundle_why_bad_layout),
        CANNOT_READ(R.string.bundle_why_cannot_read),
        CANNOT_WRITE(R.string.bundle_why_cannot_write),
    }

    /** The reason as the user reads it; texts without a placeholder ignore [detail]. */
    fun text(context: Context): String = context.getString(why.text, detail)
}

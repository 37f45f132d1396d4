/*
 * draws a 3:4 cover tile, either as the art cropped to fill or as a layered smart composition,
 * with an optional star and disc badge on top, and also pulls a dark base color and a vibrant
 * accent out of the art. every size inside the tile is a fraction of the measured width, so a tile
 * looks the same at any size. rememberCoverColors turns the art into a cache key, reads the shared
 * coverColorCache first, and only on a miss loads a 48px software bitmap through Coil. it then
 * runs coverColorsOf off the main thread, stores the result in the cache and publishes it as
 * state.
 */
package fenlefen.compose.ui.design

import android.graphics.Bitmap
import android.graphics.Color as AndroidColor
import android.graphics.drawable.BitmapDrawable
import android.util.LruCache
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import coil.Coil
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.request.SuccessResult
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * cover art tile. poster (portrait art cropped to fill) or "Smart Focus":
 * a blurred fill of the art plus a hero image and a jumbo title. sizing
 * everything off box width keeps the crops identical in every size.
 */
@Composable
fun GameCover(
    art: Any?,
    name: String,
    smart: Boolean,
    modifier: Modifier = Modifier,
    favorite: Boolean = false,
    discLabel: String? = null,
    radius: Dp? = null,
) {
    val c = Xd.colors
    // the same shape clips the content and draws the rim border, so the two always line up; a null
    // radius falls back to the theme value.
    val shape = RoundedCornerShape(radius ?: c.coverRadius)
    // aspectRatio makes the height maxWidth / 0.75, so a 120dp wide tile is 160dp tall, and the
    // children below rebuild that height from maxWidth.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(3f / 4f)
            .clip(shape)
            .background(c.solid(c.s2)),
    ) {
        if (!smart) {
            AsyncImage(art, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else {
            // a blurred, scaled-up copy of the art behind a sharper,
            // shadowed hero copy floating in front of it.
            // saturation boost + dim for the blurred fill
            val saturated = remember {
                ColorMatrix().apply {
                    setToSaturation(1.5f)
                    // the color matrix is 4x5 and row-major, so row * 5 + col walks only the
                    // rgb-to-rgb block; scaling it by 0.62 dims the saturated colors and leaves
                    // the offset column and the alpha row as they were.
                    for (row in 0..2) for (col in 0..2) values[row * 5 + col] *= 0.62f
                }
            }
            // requiredSize ignores the box constraints, so the fill is measured larger than the
            // box, centered on it and clipped by the shape; at 120dp the fill is 168x224 against a
            // 120x160 box, which keeps the soft blurred edges outside the visible area.
            val fillSize = maxWidth * 1.4f
            AsyncImage(
                art, null,
                Modifier.requiredSize(fillSize, fillSize / 0.75f).blur(14.dp),
                contentScale = ContentScale.Crop,
                colorFilter = ColorFilter.colorMatrix(saturated),
            )
            // dim the frosted fill so the floating object owns the box
            Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.12f)))
            // the hero object: square art floating above center
            val heroSize = maxWidth * 0.46f
            // the offset puts the hero's center at 38% of the box height; at 120dp wide that is
            // 0.38 * 160 = 60.8, hero 55.2, so the top sits at 33.2dp. shadow comes before clip so
            // the shadow is drawn outside the clipped corners.
            AsyncImage(
                art, null,
                Modifier
                    .align(Alignment.TopCenter)
                    .offset(y = (maxWidth / 0.75f) * 0.38f - heroSize / 2)
                    .size(heroSize)
                    .shadow(8.dp, RoundedCornerShape(heroSize * 0.14f))
                    .clip(RoundedCornerShape(heroSize * 0.14f)),
                contentScale = ContentScale.Crop,
            )
            // jumbo breakable title anchored at the foot
            val titleSize = with(LocalDensity.current) { (maxWidth * 0.11f).toSp() }
            // the font is 11% of the width turned into sp through the density, so at 120dp wide it
            // is 13.2dp tall whatever the font scale; text past three lines ends in an ellipsis.
            Text(
                name.uppercase(),
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(start = maxWidth * 0.07f, end = maxWidth * 0.07f, bottom = (maxWidth / 0.75f) * 0.08f),
                color = Color.White,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3,
                style = XdText.h1.copy(
                    fontSize = titleSize,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 0.01.em,
                    shadow = Shadow(Color.Black.copy(alpha = 0.6f), Offset(0f, 2f), 10f),
                    lineHeight = titleSize * 1.02f,
                ),
            )
        }
        // favorite star, pinned over the art so it reads in either fill mode
        if (favorite) {
            // the badge is 13% of the width clamped to 18..26dp: 120dp gives 15.6 and becomes 18,
            // while 240dp gives 31.2 and becomes 26. the icon is 62% of the badge.
            val star = (maxWidth * 0.13f).coerceIn(18.dp, 26.dp)
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = maxWidth * 0.06f, end = maxWidth * 0.06f)
                    .size(star)
                    .clip(CircleShape)
                    .background(Color.Black.copy(alpha = 0.55f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = XdIcons.starFilled,
                    contentDescription = null,
                    modifier = Modifier.size(star * 0.62f),
                    tint = Color(0xFFF3CF55),
                )
            }
        }
        // disc label, top-left so it never fights the favorite star
        if (discLabel != null) {
            // the label font is the larger of 9sp and 7.5% of the width, so on a 100dp tile
            // (7.5dp) it stays at 9sp.
            val labelSize = with(LocalDensity.current) { maxOf(9.sp.toDp(), maxWidth * 0.075f).toSp() }
            // padding placed after background pads inside the dark chip, while the earlier padding
            // sets it in from the corner.
            Text(
                discLabel,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(start = maxWidth * 0.06f, top = maxWidth * 0.06f)
                    .clip(RoundedCornerShape(6.dp))
                    .background(Color.Black.copy(alpha = 0.6f))
                    .padding(horizontal = 6.dp, vertical = 4.dp),
                color = Color.White,
                maxLines = 1,
                style = XdText.tiny.copy(
                    fontSize = labelSize,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 0.02.em,
                ),
            )
        }
        // hairline rim keeps dark art edges legible
        Box(Modifier.fillMaxSize().border(1.dp, Color.White.copy(alpha = 0.08f), shape))
    }
}

/** extracted colors by art key; the art is loaded at `.size(48)` for this. */
private val coverColorCache = LruCache<String, CoverColors>(64)

/**
 * dominant + most-vibrant color of the art. null until decoded, and stays
 * null when the art can't be loaded as a bitmap.
 */
@Composable
fun rememberCoverColors(art: Any?): CoverColors? {
    val context = LocalContext.current
    // files key on path and modification time so changed art is read again
    val key = remember(art) {
        // null art gives a null key, which skips loading altogether. for other data types the key
        // is toString, so two objects that print the same share one cache entry.
        when (art) {
            null -> null
            is File -> "${art.path}:${art.lastModified()}"
            else -> art.toString()
        }
    }
    // the state is seeded from the cache, so a cached key returns colors on the first composition;
    // a new key makes a fresh state that starts from the cache again.
    val colors = remember(key) { mutableStateOf(key?.let { coverColorCache.get(it) }) }
    LaunchedEffect(key) {
        // a cache hit already holds its value, so the load runs only on a miss.
        if (key == null || colors.value != null) return@LaunchedEffect
        val req = ImageRequest.Builder(context)
            .data(art)
            .allowHardware(false) // getPixels needs a software bitmap
            .size(48)
            .build()
        val loader = Coil.imageLoader(context)
        val result = loader.execute(req)
        // a failed load leaves the state null and writes nothing to the cache, so a later
        // composition with the same key tries the load again.
        if (result !is SuccessResult) return@LaunchedEffect
        // only a BitmapDrawable can be read for pixels; any other drawable keeps the result null.
        val bmp = (result.drawable as? BitmapDrawable)?.bitmap ?: return@LaunchedEffect
        // the pixel loop runs on the Default dispatcher, and the effect resumes afterwards to
        // write the cache and the state.
        val extracted = withContext(Dispatchers.Default) { coverColorsOf(bmp) }
        coverColorCache.put(key, extracted)
        colors.value = extracted
    }
    return colors.value
}

/** average of the darker pixels and the most vibrant pixel of a bitmap. */
fun coverColorsOf(bitmap: Bitmap): CoverColors {
    // downsample so the pixel loop stays bounded regardless of art size
    val bmp = if (bitmap.width > 24 || bitmap.height > 24)
        // if either side is over 24 the bitmap is forced to 24x32, whatever its own ratio, so the
        // loop sees at most 768 pixels; smaller bitmaps are read as they are.
        Bitmap.createScaledBitmap(bitmap, 24, 32, true) else bitmap
    val pixels = IntArray(bmp.width * bmp.height)
    bmp.getPixels(pixels, 0, bmp.width, 0, 0, bmp.width, bmp.height)
    // average the dark-enough pixels
    var r = 0f; var g = 0f; var b = 0f; var avgCount = 0
    var bestPixel = 0; var bestScore = -1f
    val hsv = FloatArray(3)
    for (p in pixels) {
        val pr = (p shr 16) and 0xff
        val pg = (p shr 8) and 0xff
        val pb = p and 0xff
        AndroidColor.RGBToHSV(pr, pg, pb, hsv)
        // only pixels with an hsv value below 0.6 add to the average, so bright highlights don't
        // wash out the base color.
        if (hsv[2] < 0.6f) { r += pr; g += pg; b += pb; avgCount++ }
        // most "vibrant": saturation blended with brightness
        val score = hsv[2] * 0.3f + hsv[1] * 0.7f
        // pixels with value 0.45 or below can't win, and a tie keeps the first pixel. if no pixel
        // qualifies, bestScore stays at -1, which selects the fallback below.
        if (hsv[2] > 0.45f && score > bestScore) { bestScore = score; bestPixel = p }
    }
    // with no pixel dark enough to average, a fixed dark green stands in.
    val dominant = if (avgCount > 0) {
        Color(r / avgCount / 255f, g / avgCount / 255f, b / avgCount / 255f)
    } else Color(0xFF1D4F3A)
    // the alpha byte is forced opaque, so a translucent pixel still gives a solid accent.
    val vibrant = if (bestScore >= 0f) Color(bestPixel or 0xFF000000.toInt()) else Color(0xFF9BE37F)
    // pull a near-black average toward the vibrant color
    val lifted = if (AndroidColor.luminance(dominant.toArgb()) < 0.02f) lerp(dominant, vibrant, 0.25f) else dominant
    return CoverColors(lifted, vibrant)
}

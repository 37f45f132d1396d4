/*
 * Shows title art loaded by Coil as a thumbnail 34 dp wide in a 3:4 frame, so about 34 / 0.75 ≈
 * 45.3 dp tall, with rounded corners.
 */
package fenlefen.compose.ui.profile

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

@Composable
internal fun gameArtContent(art: Any?) {
    // Crop fills the frame and trims any overflow, and a null content description leaves the image
    // out of accessibility readouts.
    AsyncImage(
        model = art,
        contentDescription = null,
        modifier = Modifier
            .width(34.dp)
            .aspectRatio(3f / 4f)
            .clip(RoundedCornerShape(6.dp)),
        contentScale = ContentScale.Crop,
    )
}

package net.belrevo.qualitytouch.ui.components

import android.app.Activity
import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.ImageShader
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat
import kotlin.random.Random

/**
 * "Stiller Morgen" background: a soft light wash, a faint warmth in the top-trailing corner,
 * and a barely-there paper grain. Draws behind the caller's content.
 */
fun Modifier.atmosphere(
    night: Boolean,
    lightTop: Color,
    warmCorner: Color,
    grain: ImageBitmap,
): Modifier = this.drawBehind {
    // Soft wash from above the top edge toward the middle of the screen.
    drawRect(
        brush = Brush.radialGradient(
            colors = listOf(lightTop, Color.Transparent),
            center = Offset(size.width * 0.5f, -size.height * 0.12f),
            radius = size.height * 0.8f,
        ),
    )
    // A pinch of warmth in the top-trailing corner.
    drawRect(
        brush = Brush.radialGradient(
            colors = listOf(warmCorner, Color.Transparent),
            center = Offset(size.width, 0f),
            radius = size.width * 0.9f,
        ),
    )
    // Tiled paper grain.
    drawRect(
        brush = ShaderBrush(ImageShader(grain, TileMode.Repeated, TileMode.Repeated)),
        alpha = if (night) 0.05f else 0.035f,
        blendMode = if (night) BlendMode.Screen else BlendMode.Multiply,
    )
}

/** A tiny deterministic, tileable grain texture used by [atmosphere]. */
@Composable
fun rememberGrain(): ImageBitmap = remember {
    // 96×96 ARGB_8888 is 96 × 96 × 4 = 36,864 bytes, and the tile repeats across the screen in
    // atmosphere.
    val bmp = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)
    // The fixed seed makes the grain identical on every launch, and remember keeps one bitmap for
    // as long as this call site stays composed.
    val rnd = Random(7)
    for (x in 0 until 96) for (y in 0 until 96) {
        // The upper bound is exclusive, so grey runs from 160 to 255. The grain stays light and
        // only slightly shifts the tone under Multiply or Screen.
        val v = rnd.nextInt(160, 256)
        // Fully opaque here, because how strong the grain looks is set by the alpha in atmosphere.
        bmp.setPixel(x, y, android.graphics.Color.argb(255, v, v, v))
    }
    bmp.asImageBitmap()
}

/** Style the status and navigation bars to match the surface (dark icons on light, light icons on dark). */
@Composable
fun ApplySystemBars(dark: Boolean) {
    val view = LocalView.current
    // Edit mode has no real window to style.
    if (!view.isInEditMode) {
        SideEffect {
            // If the context is not an Activity, the bars are left unchanged.
            val window = (view.context as? Activity)?.window ?: return@SideEffect
            WindowCompat.getInsetsController(window, view).apply {
                // A "light" appearance means dark icons, which is why the flag is inverted.
                isAppearanceLightStatusBars = !dark
                isAppearanceLightNavigationBars = !dark
            }
        }
    }
}

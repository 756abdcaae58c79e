package net.belrevo.qualitytouch

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (see README): launches the launcher activity under Robolectric against the
 * backend stand-in, prints the texts of the first screen and writes target/screen.png. Surefire
 * runs it only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
class AppStart : AppTest() {
    @Test
    fun start() {
        val ui = Ui.start()
        ui.waitFor("EUER RAUM")
        ui.idle(500)
        println("Server: ${server.url}")
        ui.texts().forEach { println(it) }
        val v = ui.activity.window.decorView
        val shot = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(shot))
        File("target/screen.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screen.png")
    }
}

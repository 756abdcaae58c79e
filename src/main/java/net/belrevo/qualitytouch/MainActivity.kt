/*
 * Starts the app: each onCreate builds one AppContainer from the application context and hands it
 * to the Compose root as the screen's content.
 */
package net.belrevo.qualitytouch

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import net.belrevo.qualitytouch.ui.QualityTouchRoot

/** Launcher activity: builds the container and shows the app. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The services get the application context, not this activity.
        val container = AppContainer(applicationContext)
        setContent { QualityTouchRoot(container) }
    }
}

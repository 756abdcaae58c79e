package net.belrevo.qualitytouch

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper

/**
 * compose-ui-test is not served here, so tests read and drive the semantics tree of the launcher
 * activity themselves. Work that other threads post (OkHttp) shows only after the main looper is
 * idled, so the waits idle it in short steps.
 */
@OptIn(androidx.compose.ui.InternalComposeUiApi::class, androidx.compose.ui.ExperimentalComposeUiApi::class)
class Ui(val activity: MainActivity) {
    private fun root(v: View): RootForTest? = v as? RootForTest
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }

    private fun nodes() = root(activity.window.decorView)!!.semanticsOwner.getAllSemanticsNodes(true)

    private fun texts(n: SemanticsNode) = n.config.getOrNull(SemanticsProperties.Text)?.map { it.text }.orEmpty() +
        listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text)

    fun texts(): List<String> = nodes().flatMap { texts(it) }

    fun has(text: String) = texts().any { it.contains(text) }

    fun idle(millis: Long = 0) {
        ShadowLooper.idleMainLooper()
        if (millis > 0) ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS)
        // Lazy lists compose new items only in a layout pass, which the host may not have run yet.
        root(activity.window.decorView)?.measureAndLayoutForTest()
        ShadowLooper.idleMainLooper()
    }

    /** Lets calls on other threads finish and their results show. */
    fun settle(): Ui {
        repeat(5) { idle(20); Thread.sleep(60) }
        return this
    }

    /** Idles until [text] shows, or fails with the screen's texts. */
    fun waitFor(text: String, millis: Long = 8000): Ui {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            idle(20)
            if (has(text)) return this
            Thread.sleep(20)
        }
        fail("\"$text\" not shown; screen: ${texts()}")
        return this
    }

    fun waitGone(text: String, millis: Long = 8000): Ui {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            idle(20)
            if (!has(text)) return this
            Thread.sleep(20)
        }
        fail("\"$text\" still shown; screen: ${texts()}")
        return this
    }

    /** Waits for the node that shows [label] exactly. */
    private fun node(label: String): SemanticsNode {
        waitFor(label)
        repeat(400) {
            nodes().firstOrNull { label in texts(it) }?.let { return it }
            idle(20)
        }
        fail("no node shows exactly \"$label\"; screen: ${texts()}")
        error("")
    }

    /** Taps the nearest clickable node around the node that shows [label] exactly. */
    fun tap(label: String): Ui {
        var node: SemanticsNode? = node(label)
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        val action = node?.config?.getOrNull(SemanticsActions.OnClick) ?: error("nothing clickable at $label")
        action.action!!.invoke()
        idle()
        return this
    }

    /** Scrolls the list down until [text] shows. */
    fun scrollTo(text: String): Ui {
        repeat(20) {
            if (has(text)) return this
            nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) != null }
                ?.config?.get(SemanticsActions.ScrollBy)?.action?.invoke(0f, 800f)
            idle(400)
        }
        return waitFor(text)
    }

    /** Taps the clickable node beside the one that shows [label], such as an icon button. */
    fun tapBeside(label: String, nth: Int = 0): Ui {
        var node: SemanticsNode? = node(label)
        while (node != null) {
            val parent = node.parent ?: break
            val click = parent.children.filter { it.id != node!!.id && it.config.getOrNull(SemanticsActions.OnClick) != null }
                .getOrNull(nth)
            if (click != null) {
                click.config[SemanticsActions.OnClick].action!!.invoke()
                idle()
                return this
            }
            node = parent
        }
        error("nothing clickable beside $label")
    }

    fun enabled(label: String): Boolean {
        var node: SemanticsNode? = node(label)
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        return node != null && node.config.getOrNull(SemanticsProperties.Disabled) == null
    }

    /** The colour of the screen's pixel at ([x], [y]), as drawn now. */
    fun pixel(x: Int, y: Int): Int {
        val v = activity.window.decorView
        val shot = android.graphics.Bitmap.createBitmap(v.width, v.height, android.graphics.Bitmap.Config.ARGB_8888)
        v.draw(android.graphics.Canvas(shot))
        return shot.getPixel(x, y)
    }

    /** Types into the text field whose label is [label]. */
    fun type(label: String, text: String): Ui {
        waitFor(label)
        val field = nodes().first { n ->
            n.config.getOrNull(SemanticsActions.SetText) != null &&
                (label in texts(n) || n.children.any { label in texts(it) })
        }
        field.config.getOrNull(SemanticsActions.RequestFocus)?.action?.invoke()
        idle()
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        idle()
        return this
    }

    companion object {
        private var started: org.robolectric.android.controller.ActivityController<MainActivity>? = null

        fun start(): Ui {
            // Frames come only as the clock moves, so a screen with an endless animation idles.
            ShadowChoreographer.setPaused(true)
            ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16))
            started = Robolectric.buildActivity(MainActivity::class.java).setup()
            val ui = Ui(started!!.get())
            ui.idle()
            return ui
        }

        /** Ends the started activity, so that its view models let go of their rooms. */
        fun close() {
            // Compose's dispatcher posts each batch once; a batch still queued at the end of a test
            // would be dropped with the looper and stall the next test, so it runs first.
            repeat(3) { ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS) }
            started?.pause()?.stop()?.destroy()
            started = null
            repeat(3) { ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS) }
        }
    }
}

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
import org.robolectric.shadows.ShadowLooper

/**
 * compose-ui-test is not served here, so tests read and drive the semantics tree of the launcher
 * activity themselves. Work that other threads post (OkHttp) shows only after the main looper is
 * idled, so the waits idle it in short steps.
 */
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
    }

    /** Lets calls on other threads finish and their results show. */
    fun settle(): Ui {
        repeat(5) { idle(); Thread.sleep(60) }
        return this
    }

    /** Idles until [text] shows, or fails with the screen's texts. */
    fun waitFor(text: String, millis: Long = 8000): Ui {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            idle()
            if (has(text)) return this
            Thread.sleep(20)
        }
        fail("\"$text\" not shown; screen: ${texts()}")
        return this
    }

    fun waitGone(text: String, millis: Long = 8000): Ui {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            idle()
            if (!has(text)) return this
            Thread.sleep(20)
        }
        fail("\"$text\" still shown; screen: ${texts()}")
        return this
    }

    /** Taps the nearest clickable node around the node that shows [label] exactly. */
    fun tap(label: String): Ui {
        waitFor(label)
        var node: SemanticsNode? = nodes().first { label in texts(it) }
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        val action = node?.config?.getOrNull(SemanticsActions.OnClick) ?: error("nothing clickable at $label")
        action.action!!.invoke()
        idle()
        return this
    }

    fun enabled(label: String): Boolean {
        var node: SemanticsNode? = nodes().first { label in texts(it) }
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        return node != null && node.config.getOrNull(SemanticsProperties.Disabled) == null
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
        fun start(): Ui {
            val ui = Ui(Robolectric.buildActivity(MainActivity::class.java).setup().get())
            ui.idle()
            return ui
        }
    }
}

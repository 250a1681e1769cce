/* Test helper: drives the composed screen through its semantics tree (no compose ui-test on the class path). */
package io.belvalio.taknet

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.shadows.ShadowLooper

class Ui(val activity: Activity) {
    companion object {
        /** Starts MainActivity as the launcher does, on a device with no saved session or settings. */
        fun launch(): Ui {
            val app = org.robolectric.RuntimeEnvironment.getApplication() as TakNetApplication
            app.sessions.clear()
            // The factory keeps the first application it saw; each test has its own.
            androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
            app.getSharedPreferences("taknet_settings", 0).edit().clear().commit()
            return Ui(org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup().also { current = it }.get())
        }

        private var current: org.robolectric.android.controller.ActivityController<MainActivity>? = null

        /** Ends the test's activity and lets its last frames run, so no frame is left pending for the next test. */
        fun close() {
            current?.pause()?.stop()?.destroy()
            current = null
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        }
    }

    private fun root(view: View): ViewRootForTest? =
        view as? ViewRootForTest ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { root(group.getChildAt(it)) } }

    /** Compose roots of every window (the activity's, then dialogs above it). */
    @Suppress("UNCHECKED_CAST")
    private fun roots(): List<ViewRootForTest> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null)) as List<View>
        return views.filter { it.isAttachedToWindow }.mapNotNull { root(it) }
    }

    private fun nodes(): List<SemanticsNode> {
        idle()
        val all = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) { all += node; node.children.forEach(::walk) }
        roots().forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return all
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map(AnnotatedString::text) +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)

    fun idle(millis: Long = 0) {
        repeat(5) { ShadowLooper.idleMainLooper(); Thread.sleep(millis / 5 + 20) }
        ShadowLooper.idleMainLooper()
    }

    /** Lets [seconds] of the main looper's clock pass (the account poll runs on it). */
    fun advance(seconds: Long): Ui = apply { ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS); idle(200) }

    fun allText(): List<String> = nodes().flatMap(::texts)

    /** Signs in on the sign-in screen. */
    fun signIn(email: String, password: String = Stub.PASSWORD): Ui = type("Email", email).type("Password", password).click("Sign in")
    fun has(text: String) = allText().any { text in it }

    /** Waits up to [seconds] for [text] to show (the view model calls the stand-in server off the main thread). */
    fun waitFor(text: String, seconds: Int = 10, shown: Boolean = true): Ui = apply {
        repeat(seconds * 10) { if (has(text) == shown) return this; idle(100) }
        throw AssertionError("\"$text\" ${if (shown) "not shown" else "still shown"} in ${allText()}")
    }

    private fun find(text: String): SemanticsNode = nodes().lastOrNull { n -> texts(n).any { it == text || (text.length > 1 && text.endsWith("…") && it.startsWith(text.dropLast(1))) } }
        ?: throw AssertionError("\"$text\" not shown in ${allText()}")

    /** Clicks the nearest clickable node holding [text] (a trailing "…" matches any ending). */
    fun click(text: String): Ui = apply {
        var node: SemanticsNode? = find(text)
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Types [value] into the text field labelled [label]. */
    fun type(label: String, value: String): Ui = apply {
        var node: SemanticsNode? = find(label)
        while (node != null && node.config.getOrNull(SemanticsActions.SetText) == null) node = node.parent
        node!!.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
    }
}

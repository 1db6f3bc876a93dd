/*
 * Gives the Robolectric UI tests a shared base made of three parts: one lazily started StubServer
 * on port 8089, helpers that start activities and follow the intents they fire, and helpers that
 * read toasts, dialogs and list rows. Replies arrive off the main thread, so every check that
 * depends on one goes through waitFor, which keeps draining the main looper until the condition
 * holds. A test starts with resetServer wiping server state, then usually calls login or
 * launchToHome before driving screens. api sets up or checks state on the same server directly,
 * behind the UI. offline stops the server around a block, and failNextPage uses it to make one
 * page load fail before a retry.
 */
package com.norraro.job.app

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import backend.StubServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.norraro.job.app.activity.LoginActivity
import com.norraro.job.app.activity.MainActivity
import com.norraro.job.app.activity.StartActivity
import okhttp3.FormBody
import okhttp3.Headers.Companion.toHeaders
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** Runs the app as the manifest joins it (PTApplication, its activities) against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * Held in the companion, so every test class and instance shares one server and one port.
     */
    companion object {
        /**
         * lazy means nothing listens until a test first reads server, and apply { start() } means
         * it is already running when handed out.
         */
        val server: StubServer by lazy { StubServer(8089).apply { start() } }
        /**
         * Default login number; the server keeps the SMS code it generates under this number, and
         * login reads it from there.
         */
        const val PHONE = "13812345678"
    }

    /** False where the backend the README starts is used instead of the tests' own. */
    open val ownBackend = true

    /**
     * Runs before every test, so state one test builds on the server (favourites, registrations,
     * sessions) never reaches the next.
     */
    @Before
    fun resetServer() {
        if (ownBackend) server.reset()
    }

    /** Lets the main looper run (and its clock move on) until cond holds; replies arrive on OkHttp's threads. */
    fun waitFor(what: String, cond: () -> Boolean) {
        // Ten-second wall-clock budget; check throws with the message naming what, so a stuck wait
        // fails readably instead of hanging.
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Moving the looper clock 50 ms runs posted callbacks and makes delayed posts, such as
            // the splash countdown, come due; the short real sleep gives network threads time to
            // post their results.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views exist on
     * return; the default intent only names the class, so pass one when extras are needed.
     */
    fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** Builds the activity that [from] started last, after checking its class. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // Reading nextStartedActivity takes the intent off the shadow's record, so a second call
        // won't return it again; when nothing was started the null fails the class check below.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return start(cls, intent)
    }

    /**
     * Only the newest toast is seen, so callers reset ShadowToast before a wait that an earlier
     * identical toast could already satisfy.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * Declared non-null, so when no dialog was ever shown the call fails here at once rather than
     * on a later member access.
     */
    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * check turns a false performClick (a view with no click listener) into a test failure.
     */
    fun Dialog.tap(id: Int) = check(findViewById<View>(id).performClick())

    fun Dialog.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** A request to the backend as the app's device sends it (same headers), for setting up and checking its state. */
    fun api(cmd: String, vararg p: Pair<String, Any>): JsonObject {
        // Every value is turned into a form field with toString, so Int, Long and String arguments
        // all work; with no pairs an empty form is still posted.
        val form = FormBody.Builder().apply { p.forEach { add(it.first, it.second.toString()) } }.build()
        val req = Request.Builder().url("${F.domain}/api/$cmd").headers(F.mHeaders.toHeaders()).post(form).build()
        // Runs synchronously on the test thread, so the result is ready without waitFor; use
        // closes the response, and a body that is not a JSON object throws.
        return OkHttpClient().newCall(req).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
    }

    /**
     * Read from resources so tests compare against whatever the app shows for a failed request
     * instead of a copied string.
     */
    val failed: String get() = RuntimeEnvironment.getApplication().getString(R.string.request_failed)

    /** Runs [block] with the backend stopped, as when the connection is lost; toasts start afresh. */
    fun offline(block: () -> Unit) {
        // Reset first so a failure toast from before the block cannot satisfy the waits inside it.
        ShadowToast.reset()
        server.stop()
        try {
            block()
        } finally {
            // Restarted in finally so an assertion failing inside block still leaves later tests
            // with a running server.
            server.start()
        }
    }

    /** Scrolls [list] to its end with the backend stopped until asking for the next page has failed, then again with it back. */
    fun failNextPage(list: RecyclerView) {
        offline {
            bottom(list)
            // The list is measured and laid out on every round, which binds its last rows after
            // the scroll; that layout is what makes the list ask for its next page, and the
            // request fails while the server is down.
            waitFor("the next page failing") { list.measure(0, 0); list.layout(0, 0, 1000, 5000); toast() == failed }
        }
        // With the server back, scrolling to the end again asks for the same page once more;
        // callers then wait for the combined row count.
        bottom(list)
    }

    /** Whether the pull-to-refresh frame around [list] shows its refresh header. */
    fun refreshing(list: View) = (list.parent as ViewGroup).getChildAt(0).visibility == View.VISIBLE

    /**
     * Unlike tab, which ignores the result, this fails the test when the view has no click
     * listener.
     */
    fun Activity.click(id: Int) = check(findViewById<View>(id).performClick())

    /**
     * setText fires the field's TextWatchers, so a search field reacts as if the user had typed.
     */
    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Checks a tab (a RadioButton, whose click has no listener of its own). */
    fun Activity.tab(id: Int) = findViewById<View>(id).performClick()

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** Scrolls to the last row, as a user does to load the next page. */
    fun bottom(list: RecyclerView) = list.scrollToPosition(list.adapter!!.itemCount - 1)

    /** Taps the row of [list] whose view [id] reads [title]. */
    fun tap(list: RecyclerView, id: Int, title: String) {
        // Called only for its layout pass, which creates the row views the search below walks
        // through.
        texts(list, id)
        // first throws NoSuchElementException when no shown row has that text; rows lacking the
        // view are skipped by the null-safe reads.
        check((0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(id)?.text?.toString() == title }.performClick())
    }

    /** The texts of view [id] in the rows the list shows. */
    fun texts(list: RecyclerView, id: Int): List<String> {
        // measure(0, 0) passes UNSPECIFIED specs, and the 1000 by 5000 box is tall enough to bind
        // a whole page of rows at once.
        list.measure(0, 0); list.layout(0, 0, 1000, 5000)
        // Only attached children are read, so rows outside the box are missing; rows without the
        // view are dropped by mapNotNull.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }

    /** From the launcher: the splash counts down, then the main tabs show the home list; returns its titles. */
    fun launchToHome(): List<String> {
        val splash = start(StartActivity::class.java)
        // The splash finishes itself when its countdown ends, so isFinishing is the signal; the
        // label must then show the last count.
        waitFor("the countdown") { splash.isFinishing }
        assertEquals("0s", splash.text(R.id.start_tv_skip_sec))
        // The main activity is built from the exact intent the splash fired.
        val list = next(splash, MainActivity::class.java).findViewById<RecyclerView>(R.id.optimize_rv_jobs)
        waitFor("the home list") { texts(list, R.id.item_job_tv_name).isNotEmpty() }
        return texts(list, R.id.item_job_tv_name)
    }

    /** Logs in through the login screen with the SMS code the backend made. */
    fun login(phone: String = PHONE) {
        val login = start(LoginActivity::class.java)
        login.type(R.id.login_et_phone, phone)
        login.click(R.id.login_btn_get_captcha)
        // The SMS code is read from the server's record for this phone instead of from a message.
        waitFor("the SMS code") { server.lastCode(phone) != null }
        login.type(R.id.login_et_captcha, server.lastCode(phone))
        login.click(R.id.login_btn_login)
        // Callers may send requests that need a session, so this returns only once F.isLogin()
        // reports true.
        waitFor("login") { F.isLogin() }
    }
}

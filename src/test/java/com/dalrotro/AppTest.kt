/*
 * Base for the app's Robolectric tests. Before each test it points external storage at a fresh
 * place, clears the FileProvider path cache, and starts a local server that answers from a
 * temporary folder; after each test it stops the server. Tests write JSON or files into that
 * folder with serve, build screens with open or next, and call settle so worker threads finish and
 * their posted results run before any assertion.
 */
package com.dalrotro

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.dalrotro.stubs.PostApiServer
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration

/** Starts the post API stand-in of stubs/ on a folder that each test fills, and drives the app. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    /**
     * The annotation must sit on the getter for JUnit to see a Kotlin property; the folder is new
     * and empty for every test.
     */
    @get:Rule
    val posts = TemporaryFolder()
    /**
     * Set in startServer; a test that stops it may call startServer again for a new one on the
     * same folder.
     */
    lateinit var server: PostApiServer
    val app get() = RuntimeEnvironment.getApplication()
    /**
     * Computed on every read, so it follows the external storage directory set for the current
     * test; saved media and the gallery's files live here.
     */
    val downloads get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Dalrotro")

    @Before
    fun startServer() {
        // As on a device, the public Download folder lies inside external storage, whose place
        // FileProvider caches: each test has a new one.
        ShadowEnvironment.setExternalStorageDirectory(downloads.parentFile!!.parentFile!!.toPath())
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // A new server is made for every test, and again for every extra startServer call a test
        // makes.
        server = PostApiServer(posts.root.toPath(), 0)
        // Set before any activity is built, and reset on every startServer call, so the property
        // always carries the running server's URL.
        System.setProperty("dalrotro.api", server.url())
    }

    @After
    fun stopServer() = server.stop()

    fun grantStorage() = shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    fun serve(name: String, body: String) = File(posts.root, name).writeText(body)

    /**
     * Bytes count 0, 1, 2 and wrap past 127; the tests compare only file lengths, never content.
     */
    fun serve(name: String, size: Int) = File(posts.root, name).writeBytes(ByteArray(size) { it.toByte() })

    /**
     * Fixed text and author, with the given media objects joined into the media array; with no
     * arguments the array is empty, a post without media.
     */
    fun post(vararg media: String) = """{"id":1,"full_text":"Look at this","user":{"name":"Ada",
        "profile_image_url_https":"${server.url()}/ada.png"},"extended_entities":{"media":[${media.joinToString(",")}]}}"""

    fun photo(file: String) = """{"type":"photo","media_url_https":"${server.url()}/$file","original_info":{"width":1200,"height":800}}"""

    /** Waits for the app's worker threads, then runs what they posted to the main looper. */
    fun settle() {
        // Workers are found by type among all live threads and joined for at most 10 seconds each;
        // a thread started after this scan is not waited for.
        Thread.getAllStackTraces().keys.filter { it is GetPostTask || it is DownloadManager }.forEach { it.join(10000) }
        // Runs what the workers posted, plus main-looper tasks due within the next 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /**
     * Builds DownloadActivity through create, start and resume with the link as the link extra,
     * then settles so the post fetch has ended.
     */
    fun open(link: String): DownloadActivity {
        val activity = Robolectric.buildActivity(DownloadActivity::class.java,
            Intent(app, DownloadActivity::class.java).putExtra("link", link)).setup().get()
        settle()
        return activity
    }

    fun rows(activity: Activity): RecyclerView = activity.findViewById(R.id.recycler_view)

    /**
     * Robolectric's latest shown dialog, even if since dismissed; tests compare identity to tell
     * whether a new one appeared.
     */
    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    fun click(dialog: Dialog, id: Int) = dialog.findViewById<View>(id).performClick()

    /**
     * Takes the next intent the activity started, asserts its target class, and builds that
     * activity from it; throws if nothing was started.
     */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        org.junit.Assert.assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }
}

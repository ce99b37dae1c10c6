/*
 * Checks the rules the user-facing tasks rest on. It covers how a link becomes a post id, which
 * posts are refused, how DownloadManager reports progress, failure and stop through Handler
 * messages, and how storage permission refusals are handled. It also covers video time formatting
 * and skips across a background round trip, and how notifications with and without a package are
 * posted. DownloadManager runs straight from a Handler here, and permission replies are fed back
 * through receiveResult as the system would send them.
 */
package com.dalrotro

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import com.dalrotro.parameter.DownloadManagerParameter
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

/** The rules and error paths that the jobs rest on. */
class RulesTest : AppTest() {

    @Test
    fun postIdIsTheDigitsAfterTheFifthSlash() {
        serve("123.json", post())
        // In both links the fifth slash precedes 123; the query and /photo/1 after the digits are
        // dropped, and neither the host nor digits in the user name matter.
        for (link in listOf("https://x.com/ada99/status/123?s=20", "https://mobile.x.com/ada/status/123/photo/1")) {
            val activity = open(link)
            // The link is the assertion message, so a failure names which link broke.
            assertEquals(link, "Ada", activity.findViewById<TextView>(R.id.username_view).text.toString())
        }
    }

    @Test
    fun postWithoutUserTextOrNameShowsErrorDialog() {
        val user = """"user":{"name":"Ada"}"""
        // Each post lacks one thing in turn: the user, full_text, or the user's name.
        for (json in listOf("""{"full_text":"t"}""", "{$user}", """{"full_text":"t","user":{}}""")) {
            serve("123.json", json)
            val activity = open("https://x.com/ada/status/123")
            // Nothing is shown before the error dialog, and its okay button finishes the screen.
            assertEquals("", activity.findViewById<TextView>(R.id.username_view).text.toString())
            click(dialog(), R.id.okay_button)
            assertTrue(json, activity.isFinishing)
        }
    }

    /**
     * Runs DownloadManager without any screen and returns every message it sent to the main
     * looper.
     */
    private fun download(url: String, type: String, stopFirst: Boolean = false): List<Message> {
        val messages = ArrayList<Message>()
        val handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                // Copied, because a Message is recycled once handling returns.
                messages.add(Message.obtain(msg))
            }
        }
        downloads.mkdirs()
        val manager = DownloadManager(handler, url, type)
        // Starting with taskFlag false yields a single message with arg1 3, as the test below
        // shows.
        manager.taskFlag = !stopFirst
        manager.start()
        settle()
        return messages
    }

    @Test
    fun downloadManagerCopiesWholeFileWithProgress() {
        serve("g.mp4", 10000)
        val messages = download("${server.url()}/g.mp4", "animated_gif")
        // arg1 1 marks every progress message; progress never falls and ends at target, the full
        // 10000 bytes.
        assertTrue(messages.all { it.arg1 == 1 })
        val progress = messages.map { (it.obj as DownloadManagerParameter).progress }
        assertEquals(progress.sorted(), progress)
        val last = messages.last().obj as DownloadManagerParameter
        assertEquals(10000L, last.target)
        assertEquals(last.target, last.progress)
        // An animated_gif is saved with the .mp4 ending.
        assertTrue(last.path.endsWith(".mp4"))
        assertEquals(10000L, File(last.path).length())
    }

    @Test
    fun downloadManagerRemovesFileOnFailureOrStop() {
        serve("v.mp4", 10000)
        // A missing file and a stopped server each give one message with arg1 2, a stopped run one
        // with arg1 3, and no case leaves a file behind.
        assertEquals(listOf(2), download("${server.url()}/missing.mp4", "video").map { it.arg1 })
        assertEquals(listOf(3), download("${server.url()}/v.mp4", "video", stopFirst = true).map { it.arg1 })
        server.stop()
        assertEquals(listOf(2), download("${server.url()}/v.mp4", "photo").map { it.arg1 })
        assertEquals(0, downloads.listFiles()!!.size)
    }

    /**
     * Answers the app's pending permission request as the system does: with a refusal, or, when
     * the request is interrupted, with no results.
     */
    private fun refuse(activity: Activity, interrupted: Boolean = false) {
        // Robolectric turns requestPermissions into a started activity for result; the reply uses
        // the platform's extra names.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, if (interrupted) null else Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(PackageManager.PERMISSION_DENIED)))
    }

    @Test
    fun refusedStoragePermissionIsAskedAgain() {
        serve("123.json", post(photo("a.jpg")))
        val activity = open("https://x.com/ada/status/123")
        rows(activity).getChildAt(0).performClick()
        // An interrupted request shows no dialog, and the next tap asks again.
        refuse(activity, interrupted = true)
        assertFalse(dialog().isShowing)
        rows(activity).getChildAt(0).performClick()
        val first = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, first.requestedPermissions.single())
        // A real refusal brings up an explaining dialog.
        refuse(activity)
        val asked = dialog()
        click(asked, R.id.okay_button)
        assertFalse(asked.isShowing)
        // Okay on that dialog sends a new request, a different object from the first.
        assertTrue(shadowOf(activity).lastRequestedPermission !== first)
        refuse(activity)
        // Cancel on that dialog closes it without asking again.
        click(dialog(), R.id.cancel_button)
        assertFalse(dialog().isShowing)

        // MainActivity asks for storage as soon as it opens.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        refuse(main)
        click(dialog(), R.id.cancel_button)
        val downloadsButton = main.findViewById<View>(R.id.downloads_button)
        downloadsButton.performClick()
        // The downloads button stays enabled after a refusal, so it can ask again.
        assertTrue(downloadsButton.isEnabled)
        refuse(main)
        assertTrue(dialog().isShowing)
        click(dialog(), R.id.cancel_button)
        downloadsButton.performClick()
        refuse(main, interrupted = true)
        assertFalse(dialog().isShowing)
    }

    @Test
    fun videoTimesAndFiveSecondSkips() {
        val controller = Robolectric.buildActivity(VideoPlayerActivity::class.java).setup()
        val player = controller.get()
        // Minutes and seconds without hours: 65000 ms is 01:05, and 3725000 ms is 62 minutes and 5
        // seconds, 62:05.
        assertEquals(listOf("00:00", "01:05", "62:05"), listOf(0, 65000, 3725000).map { player.getTimeString(it) })
        val path = File(posts.root, "v.mp4").path
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(60000, 0))
        val mp = MediaPlayer().apply { setDataSource(path); prepare() }
        val video = shadowOf(player.findViewById<VideoView>(R.id.video_view))
        video.onPreparedListener.onPrepared(mp)
        player.findViewById<View>(R.id.action_button).performClick()
        // Each skip moves 5000 ms from the current position and keeps playing: 0 to 5000, to
        // 10000, back to 5000.
        for ((button, position) in listOf(R.id.forward_action_button to 5000, R.id.forward_action_button to 10000, R.id.back_action_button to 5000)) {
            player.findViewById<View>(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(position, mp.currentPosition)
            assertTrue(mp.isPlaying)
        }

        // In the background the VideoView releases its player; on return it prepares a new one.
        controller.pause().stop()
        mp.release()
        // After the return, a forward tap made before the new player is ready must still land once
        // it is prepared.
        controller.restart().resume()
        player.findViewById<View>(R.id.forward_action_button).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val again = MediaPlayer().apply { setDataSource(path); prepare() }
        video.onPreparedListener.onPrepared(again)
        shadowOf(Looper.getMainLooper()).idle()
        // The prepared replacement reads 5000 ms.
        assertEquals(5000, again.currentPosition)
    }

    @Test
    fun notificationWithoutPackageOpensAppAndDataOnlyPostsNothing() {
        val service = Robolectric.buildService(NotificationService::class.java).create().get()
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // A message with only packageName and no notification part posts nothing.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("packageName", "com.example.app") }))
        assertEquals(0, manager.allNotifications.size)
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1"); putString("gcm.n.title", "Hi"); putString("gcm.n.body", "There")
        }))
        // With no packageName, tapping the notification opens SplashActivity.
        val tap = shadowOf(manager.allNotifications.single().contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, tap.component!!.className)
    }
}

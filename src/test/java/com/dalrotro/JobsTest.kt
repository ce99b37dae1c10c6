/*
 * Follows every user-facing task end to end: launch, paste, search, opening a shared link, listing
 * a post's media, downloading, browsing and viewing saved files, playing video, help, policy,
 * sharing the app, push notifications and ads. Each test serves its JSON and files through
 * AppTest, builds screens the way the system would, follows started intents with next, and checks
 * visible views, saved files and recorded intents. Where Robolectric does not drive a platform
 * step, such as a prepared player or a returned result, the test calls the listener or hands over
 * the result itself.
 */
package com.dalrotro

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.gms.ads.AdView
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

/** One test a job of shared/JOBS.md, each through the app as the launcher starts it. */
class JobsTest : AppTest() {

    /**
     * The digits after its fifth slash, 123, name the 123.json that each test serves.
     */
    private val link = "https://x.com/ada/status/123"

    /**
     * Built through create, start and resume, as the launcher shows it.
     */
    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun launchOpensMainActivity() {
        // next asserts that the first started intent targets MainActivity.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        next(splash, MainActivity::class.java)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun pastePutsClipboardTextIntoField() {
        val main = main()
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("", link))
        // The clip set just above has an empty label; the paste button must copy its text verbatim
        // into the field.
        main.findViewById<View>(R.id.paste_button).performClick()
        assertEquals(link, main.findViewById<EditText>(R.id.edit_text).text.toString())
    }

    @Test
    fun searchStartsDownloadActivityBehindProgressDialog() {
        // The controller is kept so the test can later pause and resume the same activity.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        main.findViewById<EditText>(R.id.edit_text).setText(link)
        val search = main.findViewById<View>(R.id.search_button)
        search.performClick()
        // The link travels as the link string extra, the same one open uses.
        assertEquals(link, shadowOf(main).nextStartedActivity.getStringExtra("link"))
        assertTrue(dialog().isShowing)
        // While the progress dialog shows, the disabled button blocks a second search.
        assertFalse(search.isEnabled)
        // Returning to MainActivity must re-enable search and dismiss the dialog, or the user
        // would stay stuck behind it.
        controller.pause().resume()
        assertTrue(search.isEnabled)
        assertFalse(dialog().isShowing)
    }

    @Test
    fun sharedLinkLoadsPost() {
        serve("123.json", post(photo("a.jpg")))
        // The share sheet's plain-text intent, limited to this package so the query below sees
        // only the app's own targets.
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(app.packageName).putExtra(Intent.EXTRA_TEXT, link)
        // single fails unless exactly one of the app's activities accepts shared text.
        val target = app.packageManager.queryIntentActivities(send, 0).single().activityInfo
        assertEquals(DownloadActivity::class.java.name, target.name)
        // Built from the SEND intent itself, so the link must come from EXTRA_TEXT instead of the
        // link extra.
        val activity = Robolectric.buildActivity(DownloadActivity::class.java, send).setup().get()
        settle()
        assertEquals("Ada", text(activity, R.id.username_view))
    }

    /**
     * A tall screen lets all five rows be laid out, since RecyclerView creates child views only
     * for rows that fit.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    fun postListsOneRowPerVariantWithResolution() {
        // Serves a real drawable's bytes as the profile picture so that it decodes.
        File(posts.root, "ada.png").writeBytes(app.resources.openRawResource(R.drawable.gif_icon).readBytes())
        // A photo; a video with two MP4s and a playlist between them; and a GIF with one variant
        // at bitrate 0 and one with none.
        serve("123.json", post(photo("a.jpg"),
            """{"type":"video","media_url_https":"${server.url()}/v.jpg","video_info":{"variants":[
              {"bitrate":832000,"content_type":"video/mp4","url":"${server.url()}/vid/640x360/v.mp4?tag=1"},
              {"content_type":"application/x-mpegURL","url":"${server.url()}/pl/v.m3u8"},
              {"bitrate":2176000,"content_type":"video/mp4","url":"${server.url()}/vid/1280x720/v.mp4"}]}}""",
            """{"type":"animated_gif","media_url_https":"${server.url()}/g.jpg","original_info":{"width":480,"height":270},
              "video_info":{"variants":[{"bitrate":0,"url":"${server.url()}/g.mp4"},{"url":"${server.url()}/g2.mp4"}]}}"""))
        // The name, text and thumbnail show, and the progress dialog is gone.
        val activity = open(link)
        assertEquals("Ada", text(activity, R.id.username_view))
        assertEquals("Look at this", text(activity, R.id.post_text_view))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.thumbnail_view).visibility)
        val photo = activity.findViewById<ImageView>(R.id.profile_photo_view)
        // The picture arrives asynchronously; this polls up to 200 times, 20 ms apart, running
        // main-looper tasks each time, about 4 seconds at most.
        repeat(200) { if (photo.drawable == null) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() } }
        assertEquals(48, photo.drawable.intrinsicWidth)
        assertFalse(dialog().isShowing)
        val recycler = rows(activity)
        // Each row reads as its icon's resource name cut to 14 characters plus its description,
        // such as baseline_photo 1200x800.
        val shown = (0 until recycler.childCount).map {
            val row = recycler.getChildAt(it)
            val icon = shadowOf(row.findViewById<ImageView>(R.id.small_icon).drawable).createdFromResId
            activity.resources.getResourceEntryName(icon).take(14) + " " + row.findViewById<TextView>(R.id.image_description).text
        }
        // Rows keep media order and then variant order. Video labels match the size in their URL
        // path, since videos carry no original_info. The playlist gets no row, while both GIF
        // variants get one.
        assertEquals(listOf("baseline_photo 1200x800", "baseline_video 640x360", "baseline_video 1280x720",
            "gif_icon 480x270", "gif_icon 480x270"), shown)
    }

    @Test
    fun postThatCannotBeShownOffersAWayOut() {
        // With the server down the fetch fails, and the error dialog's okay button closes the
        // screen.
        server.stop()
        val offline = open(link)
        click(dialog(), R.id.okay_button)
        assertTrue(offline.isFinishing)

        // Starts a new server on the same posts folder and repoints the property.
        startServer()
        // Malformed JSON yields a dialog whose tutorial button opens HelpActivity and finishes
        // this screen.
        serve("123.json", "{not json")
        val unreadable = open(link)
        click(dialog(), R.id.tutorial_button)
        next(unreadable, HelpActivity::class.java)
        assertTrue(unreadable.isFinishing)

        // An empty media array hides the thumbnail and shows a no-media panel, whose button closes
        // the screen.
        serve("123.json", post())
        val empty = open(link)
        assertEquals(View.GONE, empty.findViewById<View>(R.id.thumbnail_view).visibility)
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.nomedia_layout).visibility)
        empty.findViewById<View>(R.id.nomedia_okay_button).performClick()
        assertTrue(empty.isFinishing)
    }

    @Test
    fun rowDownloadsIntoDalrotroFolderAndOpensGallery() {
        // Granted beforehand so that the download starts without a permission request.
        grantStorage()
        // 20000 counting bytes; the saved copy must have exactly this length.
        serve("a.jpg", 20000)
        serve("123.json", post(photo("a.jpg")))
        val activity = open(link)
        rows(activity).getChildAt(0).performClick()
        // Captured before settle, because a newer dialog becomes the latest once the download
        // ends.
        val progress = dialog()
        settle()
        // single asserts that exactly one file landed in the Dalrotro folder.
        val saved = downloads.listFiles()!!.single()
        assertTrue(saved.name.endsWith(".jpg"))
        assertEquals(20000L, saved.length())
        assertEquals(100, progress.findViewById<ProgressBar>(R.id.progress_bar).progress)
        assertEquals("100%", progress.findViewById<TextView>(R.id.persentage_text).text.toString())
        // Exactly one insert registers the saved file in MediaStore's images table, with its full
        // path in the DATA column.
        val insert = shadowOf(app.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals(saved.path, insert.contentValues.getAsString(MediaStore.Images.Media.DATA))
        // The completion dialog's downloads button opens GalleryActivity.
        click(dialog(), R.id.downloads_button)
        next(activity, GalleryActivity::class.java)
    }

    @Test
    fun failedOrCancelledDownloadLeavesNoFile() {
        grantStorage()
        // 8,000,000 bytes, so the download is still running when cancel is clicked without
        // settling.
        serve("big.jpg", 8_000_000)
        // Row 0 points at a file the server lacks; row 1 points at the big one.
        serve("123.json", post(photo("missing.jpg"), photo("big.jpg")))
        val activity = open(link)
        rows(activity).getChildAt(0).performClick()
        settle()
        // The failure shows a dialog with an okay button, and no partial file remains.
        assertTrue(dialog().findViewById<View>(R.id.okay_button) != null)
        assertEquals(0, downloads.listFiles()!!.size)

        // Row 1 starts the big download, whose progress dialog is captured at once.
        rows(activity).getChildAt(1).performClick()
        val download = dialog()
        // The settle that follows waits for the cancelled worker to end.
        click(download, R.id.cancel_button)
        settle()
        assertFalse(download.isShowing)
        // No new dialog follows the cancel: the latest is still the hidden progress dialog.
        assertTrue(dialog() === download)
        assertEquals(0, downloads.listFiles()!!.size)
    }

    @Test
    fun galleryListsNewestFirstInTwoColumns() {
        grantStorage()
        val main = main()
        // The click only records an intent; the files are written before next builds the gallery,
        // so the gallery still lists them.
        main.findViewById<View>(R.id.downloads_button).performClick()
        // old and same share a timestamp, so only the newest's first place is fixed, and the rest
        // is compared as a set.
        File(downloads, "old.jpg").apply { writeText("1"); setLastModified(1_000_000) }
        File(downloads, "new.mp4").apply { writeText("2"); setLastModified(2_000_000) }
        File(downloads, "same.jpg").apply { writeText("3"); setLastModified(1_000_000) }
        val gallery = next(main, GalleryActivity::class.java)
        val recycler = rows(gallery)
        // Two columns, with GridItemDecoration as the first decoration.
        assertEquals(2, (recycler.layoutManager as GridLayoutManager).spanCount)
        assertTrue(recycler.getItemDecorationAt(0) is GridItemDecoration)
        // The mp4 in the first cell shows a play button; the jpg in the second does not.
        val play = (0..1).map { recycler.getChildAt(it).findViewById<View>(R.id.play_button).visibility }
        assertEquals(listOf(View.VISIBLE, View.GONE), play)
        // Refresh reloads the list; one second of main-looper time lets its work run.
        gallery.findViewById<View>(R.id.refresh_button).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val paths = (0 until recycler.childCount).map {
            // Each click starts a viewer with the file's path extra, which names the file in that
            // cell.
            recycler.getChildAt(it).performClick()
            File(shadowOf(gallery).nextStartedActivity.getStringExtra("path")!!).name
        }
        assertEquals("new.mp4", paths[0])
        // All three files appear exactly once.
        assertEquals(setOf("new.mp4", "old.jpg", "same.jpg"), paths.toSet())
        gallery.findViewById<View>(R.id.back_button).performClick()
        assertTrue(gallery.isFinishing)
    }

    @Test
    fun photoViewerSharesAndDeletes() {
        grantStorage()
        downloads.mkdirs()
        val photo = File(downloads, "a.jpg").apply { writeText("1") }
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        rows(gallery).getChildAt(0).performClick()
        // Opened for result with request code 16, so the viewer's outcome comes back to the
        // gallery.
        val opened = shadowOf(gallery).nextStartedActivityForResult
        assertEquals(16, opened.requestCode)
        val viewer = Robolectric.buildActivity(PhotoViewerActivity::class.java, opened.intent).setup().get()
        val topBar = viewer.findViewById<View>(R.id.top_bar)
        // Tapping the photo hides the top bar as INVISIBLE, not GONE.
        viewer.findViewById<View>(R.id.photo_view).performClick()
        assertEquals(View.INVISIBLE, topBar.visibility)
        viewer.findViewById<View>(R.id.share_button).performClick()
        // Sharing goes through a chooser whose inner intent streams a content URI from the
        // provider at the package name plus .provider.
        val shared = shadowOf(viewer).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("${app.packageName}.provider", shared.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.authority)
        viewer.findViewById<View>(R.id.delete_button).performClick()
        // The confirm dialog's own delete button; the viewer then ends with RESULT_OK.
        click(dialog(), R.id.delete_button)
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).resultCode)
        // The viewer's result is handed back to the gallery by hand; afterwards the file is gone
        // and the gallery list is empty.
        shadowOf(gallery).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(viewer).resultIntent)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(photo.exists())
        assertEquals(0, rows(gallery).adapter!!.itemCount)
    }

    @Test
    fun videoPlayerPlaysPausesAndToggles() {
        downloads.mkdirs()
        val path = File(downloads, "v.mp4").apply { writeText("1") }.path
        // Robolectric's media player will report a duration of 125000 ms and no preparation delay
        // for this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), MediaInfo(125000, 0))
        val player = Robolectric.buildActivity(VideoPlayerActivity::class.java,
            Intent(app, VideoPlayerActivity::class.java).putExtra("path", path)).setup().get()
        val video = player.findViewById<VideoView>(R.id.video_view)
        // The VideoView gets no prepared player here, so the test prepares one and hands it to the
        // view's prepared listener.
        val mp = MediaPlayer().apply { setDataSource(path); prepare() }
        shadowOf(video).onPreparedListener.onPrepared(mp)
        // 125000 ms is 125 seconds: 2 minutes and 5 seconds, shown as 02:05.
        assertEquals("02:05", text(player, R.id.total_time))
        val action = player.findViewById<ImageView>(R.id.action_button)
        // The first tap starts playback on mp.
        action.performClick()
        assertTrue(mp.isPlaying)
        // The VideoView is marked as playing too, so the second tap pauses mp and shows the play
        // icon.
        video.start()
        action.performClick()
        assertFalse(mp.isPlaying)
        assertEquals(R.drawable.baseline_play_circle_outline_black_48dp, shadowOf(action.drawable).createdFromResId)
        val seek = player.findViewById<SeekBar>(R.id.seek_bar)
        // Setting progress alone seeks nothing; ending the touch seeks to 60000 ms, shown as
        // 01:00.
        seek.progress = 60000
        shadowOf(seek).onSeekBarChangeListener.onStopTrackingTouch(seek)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("01:00", text(player, R.id.current_time))
        // The screen button hides the bottom bar as INVISIBLE.
        player.findViewById<View>(R.id.screen_button).performClick()
        assertEquals(View.INVISIBLE, player.findViewById<View>(R.id.bottom_bar).visibility)
        player.findViewById<View>(R.id.share_button).performClick()
        val shared = shadowOf(player).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The chooser's inner intent carries the video/mp4 type.
        assertEquals("video/mp4", shared.type)
        player.findViewById<View>(R.id.delete_button).performClick()
        click(dialog(), R.id.delete_button)
        // The result's path extra names the deleted file.
        assertEquals(path, shadowOf(player).resultIntent.getStringExtra("path"))
    }

    @Test
    fun helpShowsHowToUseAndCanBeLeft() {
        val main = main()
        main.findViewById<View>(R.id.help_button).performClick()
        val help = next(main, HelpActivity::class.java)
        val shown = ArrayList<String>()
        // Walks the view tree depth first and collects every TextView's text, so the help string
        // may sit in any nested view.
        fun collect(view: View) {
            if (view is TextView) shown.add(view.text.toString())
            if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        collect(help.findViewById(R.id.root))
        // The help string must appear verbatim in some TextView.
        assertTrue(shown.contains(help.getString(R.string.help_text)))
        help.findViewById<View>(R.id.back_button).performClick()
        assertTrue(help.isFinishing)
    }

    @Test
    fun policyOpensPage() {
        val main = main()
        main.findViewById<View>(R.id.policy_button).performClick()
        // Only the action and the https scheme are checked, not the address.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https", intent.data!!.scheme)
    }

    @Test
    fun shareAppOffersChooser() {
        val main = main()
        main.findViewById<View>(R.id.share_button).performClick()
        // A chooser whose inner intent sends the share_text3 string as plain text.
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("text/plain", send.type)
        assertEquals(app.getString(R.string.share_text3), send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun pushNotificationOpensStorePage() {
        // The service is built and created directly; the message carries a title and body under
        // the gcm.n keys, and a packageName.
        val service = Robolectric.buildService(NotificationService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1"); putString("gcm.n.title", "New"); putString("gcm.n.body", "Update out")
            putString("packageName", "com.example.app")
        }))
        // Exactly one notification is posted, on cloud_notification_channel.
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager).allNotifications.single()
        assertEquals("cloud_notification_channel", notification.channelId)
        assertEquals("New", shadowOf(notification).contentTitle)
        assertEquals("Update out", shadowOf(notification).contentText)
        // Tapping the notification opens the store's market details page for the given package.
        assertEquals(Uri.parse("market://details?id=com.example.app"), shadowOf(notification.contentIntent).savedIntent.data)
    }

    @Test
    fun adsStayEmptyAndScreenWorksOn() {
        grantStorage()
        serve("123.json", post(photo("a.jpg")))
        val activity = open(link)
        // The AdView holds no loaded ad in tests, yet a row tap still starts a download with a
        // cancel button.
        assertEquals(0, activity.findViewById<AdView>(R.id.ad_view).childCount)
        rows(activity).getChildAt(0).performClick()
        assertTrue(dialog().findViewById<View>(R.id.cancel_button) != null)
    }
}

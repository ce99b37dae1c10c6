/*
 * Shows one post's media and saves the chosen file to the device. onCreate reads the post link
 * from the intent, extracts the numeric id and starts GetPostTask. GetPostTask and DownloadManager
 * report back only through the main-looper handler, tagging each message with arg1.
 * getPostTaskFinished parses the JSON, fills the header and builds the Downloadable rows. A tapped
 * row calls downloadableClicked, which starts a DownloadManager, and its progress messages drive
 * the download dialog, the MediaStore insert and the result dialogs. Dialog fields are shared:
 * progressDialog covers loading, and downloadDialog owns progressBar and percentageView.
 */
package com.dalrotro

import android.Manifest
import android.app.Dialog
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.security.ProviderInstaller
import com.makeramen.roundedimageview.RoundedImageView
import com.dalrotro.adapter.DownloadableAdapter
import com.dalrotro.api.ExtendedMediaElement
import com.dalrotro.api.GetPostResult
import com.dalrotro.api.Variant
import com.dalrotro.listener.DownloadableListener
import com.dalrotro.parameter.DownloadManagerParameter

import java.io.File
import java.util.ArrayList

import javax.net.ssl.SSLContext

/**
 * Loads the post named by the incoming url and lists one row per downloadable photo, video variant
 * or GIF variant. A tapped row is downloaded, with the Downloads/Dalrotro folder created first.
 */
class DownloadActivity : AppCompatActivity(), DownloadableListener {

    /**
     * Built once over downloadList, so rows appear when that same list is filled and
     * notifyItemRangeInserted is called.
     */
    private lateinit var downloadableAdapter: DownloadableAdapter
    /**
     * Replaced on every download tap; the download dialog's cancel button always acts on the
     * latest instance.
     */
    private lateinit var downloadManager: DownloadManager
    /**
     * Empty until getPostTaskFinished fills it; onResume also treats "not empty" as "post already
     * loaded".
     */
    private lateinit var downloadList: ArrayList<Downloadable>
    /**
     * Reassigned by each showProgressDialog call; it holds only the most recent loading dialog,
     * which is the one dismissed.
     */
    private var progressDialog: Dialog? = null
    private var downloadDialog: Dialog? = null
    /**
     * Both views belong to the current download dialog and are set in showDownloadDialog. Progress
     * messages write to them, so a progress message must not arrive before that dialog exists.
     */
    private lateinit var progressBar: ProgressBar
    private lateinit var percentageView: TextView
    private lateinit var interstitialAd: InterstitialAd

    /**
     * Bound to the main looper, so worker threads can post here and UI work runs on the UI thread.
     * It also delays messages until the current main-thread call returns, which lets callers start
     * a task before showing its dialog.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {

            // msg.arg1 = 0 means getPostTask finished
            // msg.arg1 = 1 means download manager updated
            // msg.arg1 = 2 means download manager failed

            if (msg.arg1 == 0) {
                // A null payload means the fetch failed, which getPostTaskFinished turns into the
                // connection dialog.
                if (msg.obj == null) getPostTaskFinished(null)
                else getPostTaskFinished(msg.obj.toString())
            } else if (msg.arg1 == 1) {
                val progressObject: DownloadManagerParameter = msg.obj as DownloadManagerParameter
                // Progress is scaled to a whole percent, e.g. progress 512 of target 2048 gives
                // 512*100/2048 = 25.
                val result = progressObject.progress * 100 / progressObject.target
                progressBar.progress = result.toInt()
                percentageView.text = "$result" + "%"
                // Completion is detected only by exact equality, so the MediaStore insert and the
                // completed dialog happen once, on the final update.
                if (progressObject.target == progressObject.progress) {
                    // The file extension picks the collection: ".mp4" paths go to the video table
                    // and every other path, photos and GIF variants included, goes to the images
                    // table. Only the DATA path column is set.
                    if (progressObject.path.endsWith(".mp4")) {
                        val newValues = ContentValues()
                        newValues.put(MediaStore.Images.Media.DATA, progressObject.path)
                        contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, newValues)
                    } else {
                        val newValues = ContentValues()
                        newValues.put(MediaStore.Images.Media.DATA, progressObject.path)
                        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newValues);
                    }
                    downloadDialog?.dismiss()
                    showDownloadCompletedDialog()
                }
            } else if (msg.arg1 == 2) {
                // Any failure closes the progress dialog before the failure dialog, so both are
                // never shown together.
                downloadDialog?.dismiss()
                showDownloadFailedDialog()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download)

        //TLS 1.2 support on android versions lower than 23
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Both steps only print their exceptions, so startup continues even when neither
            // succeeds.
            try {
                SSLContext.getInstance("TLSv1.2")
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            try {
                // Play services' ProviderInstaller updates the device security provider when
                // needed, which older Android versions need for newer TLS.
                ProviderInstaller.installIfNeeded(this)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // A "link" extra wins; otherwise the shared EXTRA_TEXT is used. One of the two must be
        // present, because postUrl is force-unwrapped below.
        var postUrl: String? = null

        if (intent.extras != null) {
            postUrl = if (intent.extras!!.getString("link") == null) intent.extras!!.getString(Intent.EXTRA_TEXT)
            else intent.extras!!.getString("link")
        }

        val typeface = Typeface.createFromAsset(assets, "FredokaOne-Regular.ttf")
        val topHeader: TextView = findViewById(R.id.top_header)
        val backButton: ConstraintLayout = findViewById(R.id.back_button)
        val okayButton: TextView = findViewById(R.id.nomedia_okay_button)
        val recyclerView: RecyclerView = findViewById(R.id.recycler_view)
        val noMediaLayout: ConstraintLayout = findViewById(R.id.nomedia_layout)

        val adView: AdView = findViewById(R.id.ad_view)
        interstitialAd = InterstitialAd(this)
        interstitialAd.adUnitId = ApplicationConstants.ADMOB_INTERSTITIAL

        // Banner and interstitial requests are built only once the ads SDK reports it is
        // initialized.
        MobileAds.initialize(this, object : OnInitializationCompleteListener {
            override fun onInitializationComplete(status: InitializationStatus) {
                //Loading banner after sdk is initialized
                val adRequest = AdRequest.Builder().build()
                adView.loadAd(adRequest)
                //Preload the Interstitial Ad
                val interstitialAdRequest = AdRequest.Builder().build()
                // Preloaded here so downloadableClicked can show it at once. Until loading
                // finishes, isLoaded is false and no ad is shown.
                interstitialAd.loadAd(interstitialAdRequest)
            }
        })

        topHeader.typeface = typeface
        downloadList = arrayListOf()
        // Kept hidden until getPostTaskFinished finds the post has no usable media.
        noMediaLayout.visibility = View.INVISIBLE
        downloadableAdapter = DownloadableAdapter(downloadList, this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = downloadableAdapter
        // The task is started before the loading dialog is shown. Its result arrives through the
        // main-looper handler, so showProgressDialog has run before getPostTaskFinished tries to
        // dismiss it.
        GetPostTask(handler, getPostId(postUrl!!)).start()
        showProgressDialog()

        backButton.setOnClickListener {
            finish()
        }
        okayButton.setOnClickListener {
            finish()
        }
    }


    override fun onResume() {
        super.onResume()
        // Closes the loading dialog opened before GalleryActivity starts. Until the post has filled
        // the list, the dialog is the one that covers its loading, which getPostTaskFinished closes.
        if (downloadList.isNotEmpty()) progressDialog?.dismiss()
    }

    /**
     * Shows the interstitial if ready, then starts the download right away when storage permission
     * is held. Otherwise it only requests permission. A later grant does not resume this download,
     * so the user must tap the row again.
     */
    override fun downloadableClicked(url: String, type: String) {
        //pop up ads for downloading
        if (interstitialAd.isLoaded) interstitialAd.show()
        //If android version equal or greater to android 6, check permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
                createDirectory()
                // DownloadManager is given url and type, and it reports progress through handler.
                // The dialog is created right after start, and the handler delay keeps the first
                // progress message from arriving before that.
                downloadManager = DownloadManager(handler, url, type)
                downloadManager.start()
                showDownloadDialog()
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    1)
            }
        } else {
            //if android version is smaller than 6, no need permission check
            createDirectory()
            downloadManager = DownloadManager(handler, url, type)
            downloadManager.start()
            showDownloadDialog()
        }
    }

    /**
     * requestCode is not checked, and only the first result is read, which matches the single
     * permission requested with code 1.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when {
            // An interrupted request brings no results and counts as cancelled.
            grantResults.isEmpty() -> return
            grantResults[0] == PackageManager.PERMISSION_GRANTED -> {
                // A grant only logs; no pending download is restarted.
                Log.i("bilgi", "permission granted")
            }
            else -> {
                // A denial shows the explanation dialog, whose okay button can ask again.
                showPermissionDialog()
                Log.i("bilgi", "permission denied")
            }
        }
    }

    /**
     * Closes the loading dialog, then checks the payload in order: a null string means the fetch
     * failed (connection dialog). A failed parse or a missing user, text or user name gives the
     * error dialog. Missing or empty media gives the no-media layout. Otherwise one row is added
     * per downloadable item.
     */
    private fun getPostTaskFinished(resultString: String?) {
        progressDialog?.dismiss()
        if (resultString == null) {
            showConnectionDialog()
            return
        }
        var getPostResult: GetPostResult? = null

        try{
            // Missing creator properties and unknown JSON fields are tolerated, so only malformed
            // JSON or a type mismatch raises here, and that exception just leaves getPostResult
            // null.
            getPostResult = ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_MISSING_CREATOR_PROPERTIES, false)
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .readValue(resultString, GetPostResult::class.java) // convert json to GetPostResult
        }catch (e: Exception){
            Log.i("bilgi","exception_object_mapper: $e")
        }

        if (getPostResult == null) {
            showErrorDialog()
            return
        }

        if (getPostResult.user == null) {
            showErrorDialog()
            return
        }

        if (getPostResult.full_text == null) {
            showErrorDialog()
            return
        }

        if (getPostResult.user!!.name == null){
            showErrorDialog()
            return
        }

        // The profile image URL is not null-checked; it is handed to Glide as is.
        val profilePhotoUrl = getPostResult.user!!.profile_image_url_https
        val fullText = getPostResult.full_text
        val name = getPostResult.user!!.name

        val profilePhotoView: RoundedImageView = findViewById(R.id.profile_photo_view)
        val postTextTextView: TextView = findViewById(R.id.post_text_view)
        val usernameTextView: TextView = findViewById(R.id.username_view)
        val thumbnailView: RoundedImageView = findViewById(R.id.thumbnail_view)
        val noMediaLayout: ConstraintLayout = findViewById(R.id.nomedia_layout)

        Glide.with(this).load(profilePhotoUrl).into(profilePhotoView)
        postTextTextView.text = fullText
        usernameTextView.text = name

        if (getPostResult.extended_entities == null) {
            thumbnailView.visibility = View.GONE
            noMediaLayout.visibility = View.VISIBLE
            return
        }
        if (getPostResult.extended_entities!!.media == null) {
            thumbnailView.visibility = View.GONE
            noMediaLayout.visibility = View.VISIBLE
            return
        }
        if (getPostResult.extended_entities!!.media!!.isEmpty()) {
            thumbnailView.visibility = View.GONE
            noMediaLayout.visibility = View.VISIBLE
            return
        }
        // Only the first media entry's URL is required, because it becomes the post thumbnail.
        // Later entries are not checked here.
        if (getPostResult.extended_entities!!.media!![0].media_url_https == null) {
            thumbnailView.visibility = View.GONE
            noMediaLayout.visibility = View.VISIBLE
            return
        }


        val extendedMedia: ArrayList<ExtendedMediaElement> = getPostResult.extended_entities!!.media!!
        val recyclerView: RecyclerView = findViewById(R.id.recycler_view)
        Glide.with(this).load(extendedMedia[0].media_url_https).into(thumbnailView)


        // Row counts, e.g. one photo gives one row, a video with variants of bitrate 0, 832000 and
        // 2176000 gives two rows, and a GIF gives one row per variant.
        for (media in extendedMedia) {
            when {
                media.type == null -> {
                    Log.i("bilgi", "unknown media type")
                }
                media.type == "photo" -> {
                    val downloadable = Downloadable()
                    downloadable.type = "photo" // either photo, video or animated_gif
                    downloadable.thumbnailUrl = media.media_url_https
                    downloadable.url = media.media_url_https
                    // Photos take their size from original_info; the download URL and thumbnail
                    // are the same media URL.
                    downloadable.resolution = "${media.original_info!!.width}x${media.original_info!!.height}"
                    //download url is media url so equal
                    downloadList.add(downloadable)
                }
                media.type == "video" -> {
                    val variants: ArrayList<Variant> = media.video_info!!.variants!!
                    for (videoQuality in variants) {
                        // Variants whose bitrate is 0 get no row.
                        if (videoQuality.bitrate != 0L) { // skip variants without a bitrate
                            val downloadable = Downloadable()
                            downloadable.type = "video" // either photo, video or animated_gif
                            downloadable.thumbnailUrl = media.media_url_https
                            downloadable.url = videoQuality.url
                            // Video sizes come from the variant URL path via getResolution, not
                            // from original_info, so each quality row can show its own size.
                            downloadable.resolution = getResolution(url = videoQuality.url!!)
                            downloadList.add(downloadable)
                        }
                    }
                }
                media.type == "animated_gif" -> {
                    val variants: ArrayList<Variant> = media.video_info!!.variants!!
                    for (videoQuality in variants) {
                        val downloadable = Downloadable()
                        downloadable.type = "animated_gif" // either photo, video or animated_gif
                        downloadable.thumbnailUrl = media.media_url_https
                        downloadable.url = videoQuality.url
                        // GIF variants are not filtered by bitrate. Every variant row shows the
                        // source size from original_info.
                        downloadable.resolution = "${media.original_info!!.width}x${media.original_info!!.height}"
                        downloadList.add(downloadable)
                    }

                }
                else -> {
                    // unknown media type
                    Log.i("bilgi", "unknown media type")
                }
            }
        }

        // downloadList was empty before this call, so the whole list is reported as inserted from
        // position 0.
        downloadableAdapter.notifyItemRangeInserted(0, downloadList.size)
        recyclerView.smoothScrollToPosition(0)
    }

    /**
     * Cancelable by back but not by an outside touch; dismissing it leaves the activity open so
     * another row can be tried.
     */
    private fun showDownloadFailedDialog() {
        val dialog = Dialog(this, R.style.MyDialogStyle)
        val root: ConstraintLayout = findViewById(R.id.root)
        val dialogLayout: View = LayoutInflater.from(this).inflate(R.layout.download_failed_dialog_layout, root, false)
        val okayButton: TextView = dialogLayout.findViewById(R.id.okay_button)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.attributes?.dimAmount = 0.7f
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.setContentView(dialogLayout)
        dialog.show()
        okayButton.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Shown when the post data is unusable. Both buttons finish the activity; the tutorial button
     * opens HelpActivity first.
     */
    private fun showErrorDialog() {
        val errorDialog = Dialog(this, R.style.MyDialogStyle)
        val root: ConstraintLayout = findViewById(R.id.root)
        val dialogLayout: View = LayoutInflater.from(this).inflate(R.layout.error_dialog_layout, root, false)
        val okayButton: TextView = dialogLayout.findViewById(R.id.okay_button)
        val tutorialButton: TextView = dialogLayout.findViewById(R.id.tutorial_button)

        errorDialog.setCancelable(true)
        errorDialog.setCanceledOnTouchOutside(false)
        errorDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        errorDialog.window?.attributes?.dimAmount = 0.7f
        errorDialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        errorDialog.setContentView(dialogLayout)
        errorDialog.show()
        okayButton.setOnClickListener {
            errorDialog.dismiss()
            finish()
        }
        tutorialButton.setOnClickListener {
            errorDialog.dismiss()
            startActivity(Intent(this, HelpActivity::class.java))
            finish()
        }
    }

    /**
     * Shown when the fetch returned no payload; its okay button closes the activity, since there
     * is nothing to list.
     */
    private fun showConnectionDialog() {
        val connectionDialog = Dialog(this, R.style.MyDialogStyle)
        val root: ConstraintLayout = findViewById(R.id.root)
        val dialogLayout: View = LayoutInflater.from(this).inflate(R.layout.connection_dialog_layout, root, false)
        val okayButton: TextView = dialogLayout.findViewById(R.id.okay_button)
        connectionDialog.setCancelable(true)
        connectionDialog.setCanceledOnTouchOutside(false)
        connectionDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        connectionDialog.window?.attributes?.dimAmount = 0.7f
        connectionDialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        connectionDialog.setContentView(dialogLayout)
        connectionDialog.show()
        okayButton.setOnClickListener {
            connectionDialog.dismiss()
            finish()
        }
    }

    /**
     * Offers to open GalleryActivity or to stay on this list.
     */
    private fun showDownloadCompletedDialog() {
        val downloadCompleteDialog = Dialog(this, R.style.MyDialogStyle)
        val root: ConstraintLayout = findViewById(R.id.root)
        val dialogLayout: View = LayoutInflater.from(this).inflate(R.layout.download_completed_dialog, root, false)
        val downloadsButton: TextView = dialogLayout.findViewById(R.id.downloads_button)
        val closeButton: TextView = dialogLayout.findViewById(R.id.close_button)

        downloadCompleteDialog.setCancelable(true)
        downloadCompleteDialog.setCanceledOnTouchOutside(false)
        downloadCompleteDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        downloadCompleteDialog.window?.attributes?.dimAmount = 0.7f
        downloadCompleteDialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        downloadCompleteDialog.setContentView(dialogLayout)
        downloadCompleteDialog.show()

        downloadsButton.setOnClickListener {
            // Disabled at once so a second tap cannot launch the gallery twice. The loading dialog
            // shown next is closed by onResume when the user returns.
            downloadsButton.isEnabled = false
            downloadCompleteDialog.dismiss()
            showProgressDialog()
            startActivity(Intent(this, GalleryActivity::class.java))
        }

        closeButton.setOnClickListener {
            downloadCompleteDialog.dismiss()
        }
    }

    /**
     * Not cancelable, so the user cannot dismiss it while a post loads. It stays until
     * getPostTaskFinished or onResume dismisses it.
     */
    private fun showProgressDialog() {
        progressDialog = Dialog(this, R.style.MyDialogStyle)
        val root: ConstraintLayout = findViewById(R.id.root)
        val dialogLayout: View = LayoutInflater.from(this).inflate(R.layout.transition_dialog_layout, root, false)
        progressDialog?.setCancelable(false)
        progressDialog?.setCanceledOnTouchOutside(false)
        progressDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        progressDialog?.window?.attributes?.dimAmount = 0.7f
        progressDialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        progressDialog?.setContentView(dialogLayout)
        progressDialog?.show()
    }

    private fun showDownloadDialog() {
        // Creating the dialog also rebinds progressBar and percentageView, so progress messages
        // always update the dialog currently shown.
        downloadDialog = Dialog(this, R.style.MyDialogStyle)
        val root: ConstraintLayout = findViewById(R.id.root)
        val dialogLayout: View = LayoutInflater.from(this).inflate(R.layout.download_dialog_layout, root, false)
        val cancelButton: TextView = dialogLayout.findViewById(R.id.cancel_button)
        progressBar = dialogLayout.findViewById(R.id.progress_bar)
        percentageView = dialogLayout.findViewById(R.id.persentage_text)
        downloadDialog?.setCancelable(false)
        downloadDialog?.setCanceledOnTouchOutside(false)
        downloadDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        downloadDialog?.window?.attributes?.dimAmount = 0.7f
        downloadDialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        downloadDialog?.setContentView(dialogLayout)
        downloadDialog?.show()

        cancelButton.setOnClickListener {
            // Clears taskFlag on the current DownloadManager and closes the dialog at once,
            // without waiting for the manager to stop. A failure message that arrives afterwards
            // still shows the failure dialog.
            downloadManager.taskFlag = false
            downloadDialog?.dismiss()
        }
    }

    /**
     * Explains the denied storage permission. Unlike the other dialogs it closes on an outside
     * touch.
     */
    private fun showPermissionDialog() {
        val permissionDialog = Dialog(this, R.style.MyDialogStyle)
        val root: ConstraintLayout = findViewById(R.id.root)
        val dialogLayout: View = LayoutInflater.from(this).inflate(R.layout.permission_dialog_layout, root, false)
        val okayButton: TextView = dialogLayout.findViewById(R.id.okay_button)
        val cancelButton: TextView = dialogLayout.findViewById(R.id.cancel_button)
        permissionDialog.setCancelable(true)
        permissionDialog.setCanceledOnTouchOutside(true)
        permissionDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        permissionDialog.window?.attributes?.dimAmount = 0.7f
        permissionDialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        permissionDialog.setContentView(dialogLayout)
        permissionDialog.show()

        okayButton.setOnClickListener {
            // If permission is already held, the tap does nothing and the dialog stays open.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
                // already granted, nothing to do
            } else {
                permissionDialog.dismiss()
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    1)
            }
        }
        cancelButton.setOnClickListener {
            permissionDialog.dismiss()
        }
    }

    // collects the digits of the path segment after the fifth '/' or '?'
    private fun getPostId(url: String): String {
        val numbersOnly = StringBuilder()
        var linkCount = 0
        for (i in url.toCharArray()) {
            if (i == '/') linkCount++
            if (i == '?') linkCount++
            if (linkCount == 5 && i.isDigit()) numbersOnly.append(i)
        }
        return numbersOnly.toString()
    }

    // takes the path segment that follows "/vid/" in the url
    private fun getResolution(url: String): String {
        // The URL is reversed and scanned until the built text ends with "/div", which finds the
        // last "vid/" in the URL. Reversing that piece back gives the tail from "vid/" on. The
        // characters between its first and second '/' are returned. For ".../vid/640x360/abc.mp4"
        // the tail is "vid/640x360/abc.mp4" and the result is "640x360". A URL without "vid/"
        // returns "".
        var urlBuilder = StringBuilder(url)
        var divBuilder = StringBuilder()
        var divText = ""

        urlBuilder.reverse()
        for (i in urlBuilder.toString().toCharArray()) {
            divBuilder.append(i)
            if (divBuilder.toString().endsWith("/div")) {
                divText = divBuilder.toString()
                break
            }
        }

        val resultBuilder = StringBuilder()
        var countSlash = 0
        var countChar = 0
        val vidText = StringBuilder(divText).reverse().toString()
        for (c in vidText.toCharArray()) {
            if (c == '/') countSlash++
            if (countSlash == 1 && countChar > 0) resultBuilder.append(c)
            // countChar skips the first '/' itself, so only the characters after it are appended
            // until the second '/' ends the segment.
            if (countSlash == 1) countChar++
        }
        return resultBuilder.toString()
    }

    /**
     * Ensures Downloads/Dalrotro exists on external storage. A mkdirs failure is only logged, and
     * the caller still starts the download.
     */
    private fun createDirectory() {
        val newFolder = "/Dalrotro/"
        val extStorageDirectory = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
            ).toString()
        val myNewFolder = File("$extStorageDirectory$newFolder")
        if (!myNewFolder.exists()) {
            if (myNewFolder.mkdirs()) {
                Log.i("bilgi", "folder created")
            } else {
                Log.i("bilgi", "folder could not created")
            }
        }
    }
}

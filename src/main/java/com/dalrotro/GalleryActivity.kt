/*
 * Lists the download folder into medias, a list the GalleryAdapter holds by reference, and shows
 * it as a grid. Tapping an item opens the video or photo viewer. When the viewer returns RESULT_OK
 * with a path, the file is deleted and the media scanner is told. After one second behind a modal
 * dialog, the list is rebuilt and the grid redrawn. The refresh button shows the same dialog for
 * one second and then redraws the grid from the current list.
 */
package com.dalrotro

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrotro.adapter.GalleryAdapter
import com.dalrotro.listener.GalleryItemListener

import java.io.File
import java.util.Arrays

/**
 * Shows files from Downloads/Dalrotro newest first in a two-column grid. Opening one starts a
 * viewer with request code 16.
 */
class GalleryActivity : AppCompatActivity(), GalleryItemListener {

    /**
     * Filled and cleared in place by refreshGallery; the adapter keeps this same instance, so it
     * must not be reassigned.
     */
    private lateinit var medias: ArrayList<String>
    /**
     * Holds the most recent dialog from showProgressDialog, which the delayed runnables dismiss.
     */
    private var dialog: Dialog? = null
    private lateinit var adapter: GalleryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)

        val back = findViewById<ConstraintLayout>(R.id.back_button)
        val refresh = findViewById<ConstraintLayout>(R.id.refresh_button)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)

        medias = ArrayList()

        adapter = GalleryAdapter(medias, this@GalleryActivity)
        recyclerView.layoutManager = GridLayoutManager(this@GalleryActivity, 2)
        val dp5px = resources.getDimensionPixelSize(R.dimen.dimension_value)
        recyclerView.addItemDecoration(GridItemDecoration(2, dp5px, true))
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.adapter = adapter
        refreshGallery()

        back.setOnClickListener {
            finish()
        }

        refresh.setOnClickListener {
            // Disabled until the delayed runnable runs, so taps during that second do not stack
            // dialogs.
            refresh.isEnabled = false
            showProgressDialog()
            Handler(Looper.getMainLooper()).postDelayed({
                dialog?.dismiss()
                refresh.isEnabled = true
                adapter.notifyDataSetChanged()
            }, 1000)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result that carries data is acted on; any other result leaves the file alone.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 16) {
                val path = data.getStringExtra("path")
                if (path != null) deleteFromPath(path)
            }
        }
    }

    override fun galleryItemClicked(path: String) {
        // Both video and animated_gif downloads are saved as .mp4, so both go to the video player;
        // everything else opens in the photo viewer.
        if (path.endsWith("mp4")) {
            val intent = Intent(this, VideoPlayerActivity::class.java)
            intent.putExtra("path", path)
            startActivityForResult(intent, 16)
        } else {
            val intent = Intent(this, PhotoViewerActivity::class.java)
            intent.putExtra("path", path)
            startActivityForResult(intent, 16)
        }
    }

    private fun deleteFromPath(path: String) {
        showProgressDialog()

        //delete item
        val item = File(path)
        // The delete result is only logged; the scan broadcast and the refresh run either way.
        if (item.delete()) Log.i("bilgi", "successfully deleted")

        //notify the media scanner about the file
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val uri = Uri.fromFile(File(path))
        intent.data = uri
        sendBroadcast(intent)

        Handler(Looper.getMainLooper()).postDelayed({
            dialog?.dismiss()
            refreshGallery()
            adapter.notifyDataSetChanged()
        }, 1000)
    }

    private fun refreshGallery() {

        medias.clear()

        val directory = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .toString() +
                    "/Dalrotro/"
        )

        // listFiles returns null when the folder is missing or unreadable, which leaves medias
        // empty.
        val files = directory.listFiles()

        // Files are ordered by sorting their timestamps and mapping each one back to a path. Equal
        // timestamps keep their paths in listing order, each taken once.
        val hashMap = HashMap<Long, ArrayList<String>>()

        //sort by date
        if (files != null) {
            val times = arrayOfNulls<Long>(files.size)

            for (i in times.indices) {
                times[i] = files[i].lastModified()
                // Example: files a, b, c modified at 5, 3, 5 give {5: [a, c], 3: [b]}; sorting to
                // 3, 5, 5 yields b, a, c, and the reverse below gives c, a, b.
                hashMap.getOrPut(times[i]!!) { ArrayList() }.add(files[i].absolutePath)
            }

            Arrays.sort(times)

            for (time in times) {
                medias.add(hashMap[time]!!.removeAt(0))
            }
        }

        // Reversing the ascending order also reverses ties, so among equal timestamps the
        // later-listed file comes first.
        medias.reverse()
    }

    /**
     * Builds a new non-cancelable dialog on each call, with a transparent background and a 0.7 dim
     * behind it, and replaces the dialog field.
     */
    fun showProgressDialog() {
        dialog = Dialog(this@GalleryActivity)
        val dialogView = LayoutInflater.from(this@GalleryActivity)
            .inflate(R.layout.transition_dialog_layout, findViewById(R.id.root), false)
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog?.window?.attributes?.dimAmount = 0.7f
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog?.setContentView(dialogView)
        dialog?.show()
    }
}

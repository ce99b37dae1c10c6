/*
 * Shows one image file full screen, with zoom, from the "path" extra. Tapping the image shows or
 * hides the top bar. Share sends the file through a FileProvider content URI. Delete asks for
 * confirmation, then finishes with RESULT_OK and the same path. This activity removes no file
 * itself, so the caller must read the result and delete. Going back returns the default cancelled
 * result.
 */
package com.dalrotro

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import java.io.File

class PhotoViewerActivity : AppCompatActivity() {

    /**
     * Read once in onCreate and used later by share and by the delete result. It is null when the
     * extra is missing.
     */
    private var path: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_viewer)

        val backButton : ConstraintLayout = findViewById(R.id.back_button)
        val deleteButton : ConstraintLayout = findViewById(R.id.delete_button)
        val shareButton : ConstraintLayout = findViewById(R.id.share_button)
        val photoView : PhotoView = findViewById(R.id.photo_view)

        path = intent.getStringExtra("path")

        Glide.with(this)
            .load(path)
            .into(photoView)

        photoView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val topBar : ConstraintLayout = findViewById(R.id.top_bar)
                if (topBar.visibility == View.VISIBLE){
                    // INVISIBLE keeps the bar's space in the layout, so the image does not move
                    // when it is toggled.
                    topBar.visibility = View.INVISIBLE
                }else
                    topBar.visibility = View.VISIBLE
            }

        })

        shareButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val shareIntent = Intent(Intent.ACTION_SEND)
                // The MIME type is fixed, whatever format the file has.
                shareIntent.type = "image/jpg"

                val file = File(path!!)

                // The authority must match a FileProvider declared for this package with paths
                // that cover the file. Otherwise getUriForFile throws IllegalArgumentException.
                val photoURI = FileProvider.getUriForFile(this@PhotoViewerActivity, this@PhotoViewerActivity.packageName + ".provider", file)

                shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI)

                // Gives the chosen receiving app temporary read access to the content URI. It
                // could not open the file otherwise.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(Intent.createChooser(shareIntent, resources.getString(R.string.share_text)))
            }

        })

        deleteButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                showDeleteDialog()
            }
        })

        backButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    private fun showDeleteDialog(){
        val dialog = Dialog(this, R.style.MyDialogStyle)

        val root = findViewById<ConstraintLayout>(R.id.root)
        val layoutView: View = LayoutInflater.from(this).inflate(
            R.layout.confirm_delete_dialog,
            root,
            false
        )

        val deleteButton : TextView = layoutView.findViewById(R.id.delete_button)
        val cancelButton : TextView = layoutView.findViewById(R.id.cancel_button)

        // Cancelling is allowed, so the back key or an outside touch closes the dialog without
        // sending a delete result.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.attributes?.dimAmount = 0.7f
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.setContentView(layoutView)

        dialog.show()

        deleteButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dialog.dismiss()
                // The result intent holds only the path under "path"; the caller that started this
                // activity for a result does the deletion.
                val intent = Intent()
                intent.putExtra("path", path)
                setResult(RESULT_OK, intent)
                finish()
            }

        })

        // Cancel only closes the dialog; the viewer stays open on the same image.
        cancelButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
    }

}

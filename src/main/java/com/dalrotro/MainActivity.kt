/*
 * Runs the home screen. The user types or pastes a link, and the search button hands it to
 * DownloadActivity. Other buttons open the gallery, the help screen, the privacy policy page or a
 * share sheet. From API 23 on, write-storage permission is requested at start-up, and the
 * Downloads subfolder is created once it is held. Before the search and downloads buttons start
 * the next activity, each disables itself and shows a dimmed progress dialog that cannot be
 * cancelled; onResume undoes both when the user comes back. A denial leads to a dialog that can
 * ask again.
 */
package com.dalrotro

import android.Manifest
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.io.File

class MainActivity : AppCompatActivity() {

    /**
     * Holds the most recent dialog from showProgressDialog, so the downloads click and onResume
     * can dismiss it. Each call replaces the reference, and it stays null until the first search
     * or downloads tap.
     */
    private var progressDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val editText : EditText = findViewById(R.id.edit_text)
        val searchButton : TextView = findViewById(R.id.search_button)
        val downloadsButton : LinearLayout = findViewById(R.id.downloads_button)
        val shareButton : LinearLayout = findViewById(R.id.share_button)
        val typeface = Typeface.createFromAsset(assets, "FredokaOne-Regular.ttf")
        val topHeader : TextView = findViewById(R.id.top_header)
        val pasteButton : TextView = findViewById(R.id.paste_button)
        val helpButton : LinearLayout = findViewById(R.id.help_button)
        val policyButton : LinearLayout = findViewById(R.id.policy_button)

        topHeader.typeface = typeface

        // Runtime permission checks exist only from API 23. Below that the permission is granted
        // at install, so the folder is made at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                createDirectory()
            }else{
                // The answer arrives in onRequestPermissionsResult, which only logs a grant. The
                // folder is then created on the next launch or on a downloads tap.
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1
                )
            }
        }else{
            createDirectory()
        }

        searchButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Disabling the button stops repeated taps from opening several DownloadActivity
                // screens before the first appears. onResume enables it again.
                searchButton.isEnabled = false

                showProgressDialog()

                // The text is passed on unchecked under the key "link", so an empty field sends an
                // empty string.
                val link = editText.text.toString()
                val bundle = Bundle()

                bundle.putString("link", link)

                val intent = Intent(this@MainActivity, DownloadActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        })

        pasteButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // With an empty clipboard, or a first item holding no text, this is null.
                // setText(null) then clears the field.
                val clipText = clipboard.primaryClip?.getItemAt(0)?.text
                editText.setText(clipText?.toString())

            }

        })

        helpButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(this@MainActivity, HelpActivity::class.java))
            }

        })

        policyButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(
                    Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://studio.example/app-privacy-policy/")))
            }
        })

        shareButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text3))
                val chooser = Intent.createChooser(intent, getString(R.string.share_text3))
                chooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(chooser)
            }

        })

        downloadsButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                // Same guard as the search button. Both it and the progress dialog are restored by
                // onResume after GalleryActivity closes.
                downloadsButton.isEnabled = false

                showProgressDialog()

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(
                            this@MainActivity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        // The folder is checked again before each gallery visit, which covers a
                        // permission granted after start-up.
                        createDirectory()
                        val intent = Intent(this@MainActivity, GalleryActivity::class.java)
                        startActivity(intent)
                    }else{
                        // No activity starts on this path, so the dialog and button are restored
                        // here instead of waiting for a return.
                        progressDialog?.dismiss()
                        downloadsButton.isEnabled = true

                        ActivityCompat.requestPermissions(
                            this@MainActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1
                        )
                    }
                }else{
                    createDirectory()
                    val intent = Intent(this@MainActivity, GalleryActivity::class.java)
                    startActivity(intent)
                }
            }

        })

    }

    override fun onResume() {
        super.onResume()

        // The views are looked up again because onCreate keeps them only as locals.
        val searchButton : TextView = findViewById(R.id.search_button)
        val downloadsButton : LinearLayout = findViewById(R.id.downloads_button)

        searchButton.isEnabled = true
        downloadsButton.isEnabled = true

        // Closes the progress dialog left over from the search or downloads tap that opened the
        // screen now closed. A null field (no tap yet) skips the call.
        progressDialog?.dismiss()
    }

    /**
     * Only the first result is read. Every request in this class asks for WRITE_EXTERNAL_STORAGE
     * alone with code 1, so requestCode is not checked. A denial opens the dialog that offers to
     * ask again; an interrupted request, which brings no results, counts as cancelled.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (grantResults.isEmpty()) return
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.i("bilgi", "permission granted")
        } else {
            showPermissionDialog()
            Log.i("bilgi", "permission denied")
        }
    }

    private fun showProgressDialog(){
        // Each call builds a new dialog. With cancelling turned off, the back key and outside
        // touches cannot close it; only onResume or the denied-permission branch do.
        progressDialog = Dialog(this, R.style.MyDialogStyle)

        // The root is used only to supply layout parameters while inflating. With attachToRoot
        // false, the view is not added to it.
        val root = findViewById<ConstraintLayout>(R.id.root)

        val layoutView: View = LayoutInflater.from(this).inflate(
                R.layout.transition_dialog_layout,
                root,
                false
        )

        progressDialog?.setCancelable(false)
        progressDialog?.setCanceledOnTouchOutside(false)
        progressDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // A dim amount of 0.7 with FLAG_DIM_BEHIND darkens the activity behind the dialog by 70
        // percent.
        progressDialog?.window?.attributes?.dimAmount = 0.7f
        progressDialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        progressDialog?.setContentView(layoutView)
        progressDialog?.show()
    }

    /**
     * Shown after a denial. The okay button asks for the permission again; cancel, back or an
     * outside touch closes the dialog without asking.
     */
    private fun showPermissionDialog() {
        val dialog = Dialog(this, R.style.MyDialogStyle)

        val root = findViewById<ConstraintLayout>(R.id.root)

        val layoutView: View = LayoutInflater.from(this).inflate(
            R.layout.permission_dialog_layout,
            root,
            false
        )

        val okayButton : TextView = layoutView.findViewById(R.id.okay_button)
        val cancelButton : TextView = layoutView.findViewById(R.id.cancel_button)

        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.attributes?.dimAmount = 0.7f
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.setContentView(layoutView)

        dialog.show()

        okayButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // If the permission is already held, the tap does nothing and the dialog stays
                // open until it is cancelled.
                if (ContextCompat.checkSelfPermission(
                        this@MainActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    dialog.dismiss()
                    // A new denial comes back through onRequestPermissionsResult and shows this
                    // dialog again. The cycle ends only on a grant or a cancel.
                    ActivityCompat.requestPermissions(
                        this@MainActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1
                    )
                }
            }
        })

        cancelButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
    }

    private fun createDirectory(){
        // Resolves to the public Downloads folder plus "Dalrotro/". mkdirs also creates missing
        // parents. A failure is only logged and is not retried.
        val dirname = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() +"/Dalrotro/")

        if (!dirname.exists()) {
            val isDirectoryCreated = dirname.mkdirs()
            if (isDirectoryCreated) {
                Log.i("bilgi", "folder created")
            }else{
                Log.i("bilgi", "folder could not created")
            }
        }
    }

}

/*
 * Plays one video file whose path comes from the launching intent, with custom controls for play
 * and pause, five-second skips, a seek bar, hiding the bars, sharing and deleting. The VideoView
 * drives playback, and once it has prepared, its MediaPlayer is kept in a field. The isPrepared
 * flag guards every direct call on that player. A one-second timer that restarts itself polls the
 * player to refresh the clock, the seek bar and the play icon; it starts in onResume and is
 * cancelled in onPause. The position in milliseconds is kept in the saved-state bundle and applied
 * again when the player prepares.
 */
package com.dalrotro

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat

import java.io.File

class VideoPlayerActivity: AppCompatActivity() {
    /**
     * Set only in the prepared listener, so reading it earlier throws; every use is therefore
     * behind the isPrepared check.
     */
    lateinit var mediaPlayer: MediaPlayer
    var isPrepared = false
    private var path: String? = null
    lateinit var timer: CountDownTimer
    /**
     * True means the controls are hidden, not shown.
     */
    private var visibility = false
    /**
     * Position in milliseconds, shared by the timer, the skip buttons, the prepared listener and
     * the saved state.
     */
    var currentPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)

        // May be null if the extra is missing; the share button then fails at its non-null
        // assertion.
        path = intent.getStringExtra("path")

        val backButton: ConstraintLayout = findViewById(R.id.back_button)
        val deleteButton: ConstraintLayout = findViewById(R.id.delete_button)
        val shareButton: ConstraintLayout = findViewById(R.id.share_button)
        val screenButton: View = findViewById(R.id.screen_button)
        val topBar: ConstraintLayout = findViewById(R.id.top_bar)
        val bottomBar: ConstraintLayout = findViewById(R.id.bottom_bar)
        val currentTime: TextView = findViewById(R.id.current_time)
        val totalTime: TextView = findViewById(R.id.total_time)
        val actionButton: ImageView = findViewById(R.id.action_button)
        val seekBar: SeekBar = findViewById(R.id.seek_bar)
        val videoView: VideoView = findViewById(R.id.video_view)
        val backActionButton: ImageView = findViewById(R.id.back_action_button)
        val forwardActionButton: ImageView = findViewById(R.id.forward_action_button)

        // Refreshes the position display once per second, restarting itself each time
        timer = object : CountDownTimer(1000, 1000) {
            // Interval and total are both 1000 ms, so all the work happens in onFinish instead.
            override fun onTick(p0: Long) { }
            override fun onFinish() {
                if (isPrepared) {
                    // Kept in the field so the skip buttons and the saved state start from the
                    // latest polled position, which can be up to a second old.
                    currentPosition = mediaPlayer.currentPosition
                    currentTime.text = getTimeString(
                        currentPosition
                    )
                    seekBar.progress = mediaPlayer.currentPosition
                    if (mediaPlayer.isPlaying) {
                        actionButton.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.baseline_pause_circle_outline_black_48dp, null))
                    } else {
                        actionButton.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.baseline_play_circle_outline_black_48dp, null))
                    }
                }
                // Restarting here makes the loop, and only timer.cancel ends it.
                timer.start()
            }
        }

        videoView.setVideoPath(path)

        // Runs on the first prepare and again when the view prepares a new player after the
        // activity returns. The seek to the stored position then fires the seek-complete listener,
        // which starts playback.
        videoView.setOnPreparedListener { mp ->
            mediaPlayer = mp
            totalTime.text = getTimeString(mediaPlayer.duration)
            seekBar.max = mediaPlayer.duration
            seekBar.progress = currentPosition
            mediaPlayer.seekTo(currentPosition)
            isPrepared = true
            // Every later seek, from the seek bar or the skip buttons, also lands here, so
            // playback resumes after each seek even if the player was paused.
            mp.setOnSeekCompleteListener { mediaPlayer.start() }
        }

        // Shows the controls again when playback ends and resets the flag so the next screen tap
        // hides them.
        videoView.setOnCompletionListener {
            actionButton.visibility = View.VISIBLE
            topBar.visibility = View.VISIBLE
            bottomBar.visibility = View.VISIBLE
            visibility = false
        }

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) { }
            // Pauses while the thumb is dragged; on release the seek, through the seek-complete
            // listener, starts playback again.
            override fun onStartTrackingTouch(p0: SeekBar?) {
                if (isPrepared) {
                    mediaPlayer.pause()
                }
            }
            override fun onStopTrackingTouch(p0: SeekBar?) {
                if (isPrepared) mediaPlayer.seekTo(seekBar.progress)
            }
        })

        actionButton.setOnClickListener {
            // The icon changes at once, and the next timer tick sets it again from the player's
            // real state.
            if (videoView.isPlaying) {
                actionButton.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.baseline_play_circle_outline_black_48dp, null))
                if (isPrepared) {
                    mediaPlayer.pause()
                }
            } else {
                actionButton.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.baseline_pause_circle_outline_black_48dp, null))
                if (isPrepared) {
                    mediaPlayer.start()
                }

            }
        }

        shareButton.setOnClickListener {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "video/mp4"
            val shareFile = File(path!!)
            // The authority is the package name plus ".provider", and the read grant lets the
            // receiving app open the file.
            val shareURI = FileProvider.getUriForFile(this, "$packageName.provider", shareFile)
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareURI)
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(shareIntent, resources.getString(R.string.share_text)))
        }

        screenButton.setOnClickListener {
            if (visibility) {
                actionButton.visibility = View.VISIBLE
                topBar.visibility = View.VISIBLE
                bottomBar.visibility = View.VISIBLE
                visibility = false
            } else {
                actionButton.visibility = View.INVISIBLE
                topBar.visibility = View.INVISIBLE
                bottomBar.visibility = View.INVISIBLE
                visibility = true
            }
        }

        forwardActionButton.setOnClickListener {
            if (isPrepared) {
                mediaPlayer.pause()
                // Example: at 12,300 ms this seeks to 17,300 ms, and the seek-complete listener
                // resumes playback there.
                currentPosition += 5000
                mediaPlayer.seekTo(currentPosition)
            }
        }

        backActionButton.setOnClickListener {
            if (isPrepared) {
                mediaPlayer.pause()
                currentPosition -= 5000
                mediaPlayer.seekTo(currentPosition)
            }
        }

        deleteButton.setOnClickListener {
            showDeleteDialog()
        }

        backButton.setOnClickListener {
            finish()
        }

    }

    override fun onPause() {
        // Stops polling before the player is paused so the loop does not outlive the visible
        // screen.
        timer.cancel()
        if (isPrepared) {
            mediaPlayer.pause()
        }
        super.onPause()
    }

    override fun onStop() {
        // The VideoView releases its player when it leaves the screen and prepares a new one on
        // return, whose prepared listener sets the flag again.
        isPrepared = false
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        timer.start()
    }

    private fun showDeleteDialog() {
        val deleteDialog = Dialog(this, R.style.MyDialogStyle)
        // The root only supplies layout parameters, because attachToRoot is false and the view
        // goes into the dialog.
        val deleteRoot = findViewById<ConstraintLayout>(R.id.root)
        val deleteDialogView: View = LayoutInflater.from(this)
            .inflate(R.layout.confirm_delete_dialog, deleteRoot, false)
        val delete = deleteDialogView.findViewById<TextView>(R.id.delete_button)
        val cancel = deleteDialogView.findViewById<TextView>(R.id.cancel_button)
        deleteDialog.setCancelable(true)
        deleteDialog.setCanceledOnTouchOutside(true)
        deleteDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        deleteDialog.window?.attributes?.dimAmount = 0.7f
        deleteDialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        deleteDialog.setContentView(deleteDialogView)
        deleteDialog.show()
        delete.setOnClickListener {
            // The file is not touched here; the path goes back to the caller as an OK result, and
            // the timer is stopped first so it stops updating the closing screen.
            timer.cancel()
            deleteDialog.dismiss()
            val returnIntent = Intent()
            returnIntent.putExtra("path", path)
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        }
        cancel.setOnClickListener {
            deleteDialog.dismiss()
        }
    }

    /**
     * Example: 125,000 ms gives 125 s, so 2 minutes and 5 seconds, shown as "02:05". 3,725,000 ms
     * gives "62:05", because there is no hours field.
     */
    fun getTimeString(milliseconds: Int): String {
        val seconds = milliseconds / 1000 % 60
        val minutes = milliseconds / 1000 / 60
        return (if (minutes < 10) "0$minutes" else minutes.toString()) +
                ":" + if (seconds < 10) "0$seconds" else seconds.toString()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("currentPosition", currentPosition)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // Read before the player prepares, so the prepared listener seeks to this saved position.
        currentPosition = savedInstanceState.getInt("currentPosition")
        super.onRestoreInstanceState(savedInstanceState)
    }
}

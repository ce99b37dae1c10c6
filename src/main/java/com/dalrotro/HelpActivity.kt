/*
 * Shows the help layout and draws its header in a font taken from the app's assets. Tapping the
 * back area finishes the activity and returns to the screen that opened it.
 */
package com.dalrotro

import android.graphics.Typeface
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Tells how to copy a post's link and paste or share it into the app.
 */
class HelpActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)

        val topHeader: TextView = findViewById(R.id.top_header)
        val backButton: ConstraintLayout = findViewById(R.id.back_button)

        // Read from assets on every onCreate; createFromAsset throws if the font file is absent.
        topHeader.typeface = Typeface.createFromAsset(assets, "FredokaOne-Regular.ttf")

        backButton.setOnClickListener {
            finish()
        }
    }
}

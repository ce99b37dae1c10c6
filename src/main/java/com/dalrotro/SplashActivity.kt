/*
 * Forwards straight to MainActivity and finishes itself, so this screen never stays on the back
 * stack.
 */
package com.dalrotro

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Launcher screen, also opened by a notification tap: starts MainActivity and finishes.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}

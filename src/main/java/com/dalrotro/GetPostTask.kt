/*
 * Fetches one status by id from the Twitter v1.1 API on its own thread, using a bearer token, and
 * hands the raw response text to the Handler. Every outcome sends a message with arg1 0, so the
 * receiver can tell failure apart only by obj being null. A non-success status still delivers its
 * body text.
 */
package com.dalrotro

import android.os.Handler
import android.os.Message
import android.util.Log

import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request

import java.util.concurrent.TimeUnit

class GetPostTask constructor(private val handler: Handler, private val postId: String) : Thread() {

    override fun run() {
        try {
            val client = OkHttpClient()
            // Thirty-second limits apply to connect, read and write; hitting one throws and ends
            // in the catch with a null obj.
            client.setConnectTimeout(30L, TimeUnit.SECONDS)
            client.setReadTimeout(30L, TimeUnit.SECONDS)
            client.setWriteTimeout(30L, TimeUnit.SECONDS)

            // tweet_mode=extended asks for the full-length text instead of a truncated one. The
            // system property dalrotro.api points the base url elsewhere, e.g. at a stand-in.
            val url = System.getProperty("dalrotro.api", "https://api.twitter.com") + "/1.1/statuses/show/$postId.json?tweet_mode=extended"

            val request = Request.Builder()
                .url(url)
                .get()
                .addHeader(
                    "authorization",
                    "Bearer YOUR_BEARER_TOKEN"
                )
                .build()
            val response = client.newCall(request).execute()

            if (response.body() != null) {
                // string() reads the whole body into memory before it is closed and posted.
                val responseBody = response.body().string()
                response.body().close()

                val message = Message()
                message.arg1 = 0
                message.obj = responseBody
                handler.sendMessage(message)
            } else {
                val message = Message()
                message.arg1 = 0
                message.obj = null
                handler.sendMessage(message)
            }
        } catch (e: Exception) {
            Log.i("bilgi", "exception: $e")
            val message = Message()
            message.arg1 = 0
            message.obj = null
            handler.sendMessage(message)
        }
    }
}

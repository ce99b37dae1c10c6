/*
 * Downloads one url on its own thread into a timestamped file under Downloads/Dalrotro and reports
 * through the given Handler. Each chunk read sends an arg1 1 message carrying the bytes so far,
 * the content length and the path. A failed request, a missing body or an exception deletes the
 * file and sends arg1 2, and a stop sends arg1 3. Another thread stops the loop by clearing
 * taskFlag after start().
 */
package com.dalrotro

import android.os.Environment
import android.os.Handler
import android.os.Message
import android.util.Log

import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.dalrotro.parameter.DownloadManagerParameter

import java.io.File
import java.io.FileOutputStream

class DownloadManager constructor(private val handler: Handler, private val url: String, private val type: String) : Thread() {

    private var path = ""

    /**
     * Volatile so a false written by another thread is seen by the read loop; it is only checked
     * between reads, so a read already in progress finishes first.
     */
    @Volatile var taskFlag = true

    override fun run() {

        // The type picks the extension: photo gives .jpg, while video and animated_gif both give
        // .mp4; any other type leaves path at its initial value.
        when (type) {
            "photo" -> path =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .toString() + "/Dalrotro/dalrotro" + System.currentTimeMillis() + ".jpg"
            "video" ->
                path =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                        .toString() + "/Dalrotro/dalrotro" + System.currentTimeMillis() + ".mp4"
            "animated_gif" -> path =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .toString() + "/Dalrotro/dalrotro" + System.currentTimeMillis() + ".mp4"
        }

        try {
            val client = OkHttpClient()
            val request = Request.Builder().url(url).get().build()
            val response = client.newCall(request).execute()
            // Only 200 and 201 count as success; any other code closes the body, deletes the file
            // and reports arg1 2.
            if (response.code() == 200 || response.code() == 201) {
                if (response.body() != null) {
                    val inputStream = response.body().byteStream()
                    // contentLength is -1 when the server sends no length, which the check after
                    // the loop handles.
                    val fileLength = response.body().contentLength()
                    val fileReader = ByteArray(4096)
                    var fileCount: Long = 0
                    val out = File(path)
                    val stream = FileOutputStream(out)
                    while (taskFlag) {
                        val size = inputStream.read(fileReader)
                        if (size == -1) break
                        stream.write(fileReader, 0, size)
                        fileCount += size.toLong()
                        // A fresh Message for each read, so there is one progress update per read
                        // of at most 4096 bytes.
                        val message = Message()
                        message.arg1 = 1
                        message.obj = DownloadManagerParameter(fileCount, fileLength, path)
                        handler.sendMessage(message)
                    }
                    stream.flush()
                    stream.close()
                    response.body().close()
                    // A short file, from a stop or a cut-off stream, is removed, and arg1 3 marks
                    // a stop, also when the length is unknown (-1). A complete download sends no
                    // extra message, since its last progress has fileCount equal to fileLength, and
                    // is kept even if the stop comes after its last read.
                    if (fileCount < fileLength || fileLength < 0 && !taskFlag) {
                        deleteCancelledFiles()
                        val message = Message()
                        message.arg1 = 2
                        if (!taskFlag) message.arg1 = 3
                        handler.sendMessage(message)
                    }
                } else {
                    deleteCancelledFiles()
                    val message = Message()
                    message.arg1 = 2
                    handler.sendMessage(message)
                }
            } else {
                response.body().close()
                deleteCancelledFiles()
                val message = Message()
                message.arg1 = 2
                handler.sendMessage(message)
            }
        } catch (e: Exception) {
            // Any exception lands here, including failure to create the output file, and is
            // reported as arg1 2, not 3.
            Log.i("bilgi", "exception: $e")
            deleteCancelledFiles()
            val message = Message()
            message.arg1 = 2
            handler.sendMessage(message)
        }
    }

    /**
     * Deletes whatever is at path and only logs whether that worked, so a file that was never
     * created just logs the failure message.
     */
    private fun deleteCancelledFiles() {
        val localFile = File(path)
        if (localFile.delete()) {
            Log.i("bilgi", "temporary files deleted")
        } else {
            Log.i("bilgi", "temporary files could not deleted")
        }
    }
}

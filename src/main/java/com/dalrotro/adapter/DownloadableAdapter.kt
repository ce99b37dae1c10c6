/*
 * Shows downloadable media items in a RecyclerView list, one row per Downloadable. Each row gets a
 * small type icon, a resolution caption and a thumbnail loaded by Glide. A click on a row passes
 * that item's url and type to the DownloadableListener given to the constructor. The list is read
 * by index at bind time, so its size and order must match what the adapter was last told about.
 */
package com.dalrotro.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.dalrotro.Downloadable
import com.dalrotro.R
import com.dalrotro.listener.DownloadableListener

class DownloadableAdapter(private val downloads: ArrayList<Downloadable>,
                          private val listener: DownloadableListener): RecyclerView.Adapter<DownloadableAdapter.ViewHolder>() {

    /**
     * Each holder inflates media_list_element_layout without attaching it, since RecyclerView
     * attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.media_list_element_layout, parent, false))
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        // Type is matched against the exact strings "animated_gif", "photo" and "video", and any
        // other value leaves smallIcon as it was.
        if(downloads[position].type == "animated_gif"){
            viewHolder.smallIcon.setImageDrawable(ResourcesCompat.getDrawable(viewHolder.view.resources, R.drawable.gif_icon, null))
        }
        else if(downloads[position].type == "photo"){
            viewHolder.smallIcon.setImageDrawable(ResourcesCompat.getDrawable(viewHolder.view.resources, R.drawable.baseline_photo_camera_black_48dp, null))
        }
        else if(downloads[position].type == "video"){
            viewHolder.smallIcon.setImageDrawable(ResourcesCompat.getDrawable(viewHolder.view.resources, R.drawable.baseline_videocam_black_48dp, null))
        }

        // The resolution string is shown as the caption under the thumbnail.
        viewHolder.imageDescription.text = downloads[position].resolution
        // Glide loads thumbnailUrl asynchronously, using the row view's context, into the rounded
        // image view.
        Glide.with(viewHolder.view.context).load(downloads[position].thumbnailUrl).into(viewHolder.mediaView)
        // The listener is replaced on every bind, and it reads downloads[position] when the row is
        // clicked, using the position captured at bind time.
        viewHolder.view.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                listener.downloadableClicked(downloads[position].url, downloads[position].type)
            }
        })
    }

    override fun getItemCount(): Int {
        return downloads.size
    }

    /**
     * The holder looks up the three child views once, so each bind reuses them instead of calling
     * findViewById again.
     */
    class ViewHolder(val view: View): RecyclerView.ViewHolder(view){
        val mediaView: RoundedImageView = view.findViewById(R.id.media_view)
        val imageDescription: TextView = view.findViewById(R.id.image_description)
        val smallIcon: ImageView = view.findViewById(R.id.small_icon)
    }
}

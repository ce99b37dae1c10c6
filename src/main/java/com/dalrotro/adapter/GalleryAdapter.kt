/*
 * Shows a grid or list of local media paths, loading each path into an image view with Glide.
 * Paths ending in ".mp4" are marked as video with a dark overlay and a play button. Any other path
 * has both of these hidden. A click on an item hands its path to the GalleryItemListener.
 */
package com.dalrotro.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dalrotro.R
import com.dalrotro.listener.GalleryItemListener

class GalleryAdapter(private val pathList: ArrayList<String>,
                     private val listener: GalleryItemListener): RecyclerView.Adapter<GalleryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.gallery_item_layout, parent, false))
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Only the ".mp4" suffix marks a video, and the check is case-sensitive, so "clip.MP4"
        // takes the image branch.
        if(pathList[position].endsWith(".mp4")){
            Glide.with(viewHolder.view.context).load(pathList[position]).into(viewHolder.mediaView)
            viewHolder.blackFilter.visibility = View.VISIBLE
            viewHolder.playButton.visibility = View.VISIBLE
        }
        else{
            Glide.with(viewHolder.view.context).load(pathList[position]).into(viewHolder.mediaView)
            // Both overlay views are set to GONE here because a recycled holder may still show
            // them from an earlier video row.
            viewHolder.blackFilter.visibility = View.GONE
            viewHolder.playButton.visibility = View.GONE
        }
        // The click reads pathList at the position bound here, so the path reported is the one
        // from this bind.
        viewHolder.view.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                listener.galleryItemClicked(pathList[position])
            }
        })
    }

    override fun getItemCount(): Int {
        return pathList.size
    }

    /**
     * The image view, the overlay and the play button are found once, when the holder is created.
     */
    class ViewHolder(val view: View): RecyclerView.ViewHolder(view){
        val mediaView: ImageView = view.findViewById(R.id.image_view)
        val blackFilter: View = view.findViewById(R.id.black_filter)
        val playButton: ImageView = view.findViewById(R.id.play_button)
    }
}

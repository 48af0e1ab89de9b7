/*
 * Displays a flat list of section headers and file rows, and lets the user toggle file selection.
 * The items list is filled from outside; onBindViewHolder reads it by position and casts each
 * entry to the type its holder expects, so view types and item classes must stay in step. A tap
 * flips the item's isSelected, redraws its checkbox and calls the listener, and the selected
 * properties recompute from items on every read. Image and video rows load a thumbnail through
 * Glide into DarkThumbnailTarget, which sets the checkbox tint from the image's brightness.
 */
package com.brirotia.app.utilmaster

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.brirotia.app.utilmaster.ListItem.DirectorySectionItem
import com.brirotia.app.utilmaster.ListItem.FileListItem
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import java.util.Locale

class FileAdapter(
    val context: Context,
    val listener: AppCountListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The adapter sends no change notifications when this list is edited, so whoever edits it must
     * notify.
     */
    val items: MutableList<ListItem> = ArrayList()
    /**
     * Type 0 inflates a header row; any other type falls back to a file row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.list_item_folder_section, parent, false)
                FolderHeaderHolder(view)
            }
            1 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.list_item_image, parent, false)
                FileItemHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.list_item_image, parent, false)
                FileItemHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        // Section headers (ListItem view type 1) map to holder type 0 and file rows (view type 2) to
        // holder type 1, which the casts in onBindViewHolder rely on.
        return if (item.viewType != 2) 0 else 1
    }

    /**
     * Rebuilt on each access by scanning every item, so each read costs a pass over the list; it
     * is empty when nothing is selected.
     */
    val selectedFiles: List<FileListItem>
        get() = items
            .filterIsInstance<FileListItem>()
            .filter { it.isSelected }

    /**
     * Sums getSize over the selected files, giving 0 for an empty selection.
     */
    val selectedSize: Long
        get() = selectedFiles.fold(0L) { acc, file -> acc + file.getSize() }

    val selectedCount: Int
        get() = selectedFiles.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is FolderHeaderHolder -> {
                holder.apply {
                    // Throws ClassCastException if an item whose viewType is not 2 is not a
                    // DirectorySectionItem.
                    val folderHeader = items[position] as DirectorySectionItem
                    title.text = folderHeader.title
                    // The count both picks the plural form and fills its placeholder, so 1 gives
                    // the singular string.
                    size.text = context.resources
                        .getQuantityString(R.plurals.files, folderHeader.count, folderHeader.count)
                }
            }
            is FileItemHolder -> {
                holder.apply {
                    val fileItem = items[position] as FileListItem
                    checkbox.setImageResource(
                        if (fileItem.isSelected) R.drawable.ic_checkok_violet else R.drawable.ic_check_violet
                    )
                    title.text = fileItem.file.name
                    val sizeInfo = FileUtils.toFileSize(fileItem.getSize())
                    // Units are lowercased with the device locale before they are joined to the
                    // size.
                    size.text = "${sizeInfo.size} ${sizeInfo.units.lowercase(Locale.getDefault())}"
                    mimeTypeIcon.setImageResource(fileItem.category.iconRes)
                    // A fresh handler per bind captures this row's item, so a recycled holder
                    // never toggles a stale model.
                    itemView.setOnClickListener(FileClickHandler(this, fileItem, position))

                    // Only a known dark result gets white here; while an image's isDark is null,
                    // DarkThumbnailTarget sets the filter once the thumbnail loads.
                    checkbox.setColorFilter(
                        ContextCompat.getColor(
                            context,
                            if (fileItem.isDark == true) android.R.color.white else R.color.colorAccent
                        )
                    )



                    // Images and videos show a thumbnail in place of the type icon, and the
                    // thumbnail also decides the checkbox tint.
                    if (fileItem.category is ImageCategory || fileItem.category is VideoCategory) {
                        mimeTypeIcon.visibility = View.GONE

                        // asBitmap gives DarkThumbnailTarget a Bitmap to sample, and RESOURCE
                        // caches the center-cropped result on disk rather than the source file.
                        Glide.with(context)
                            .asBitmap()
                            .load(fileItem.file)
                            .transform(CenterCrop())
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .into(
                                DarkThumbnailTarget(
                                    this@apply, fileItem, backgroundImage
                                )
                            )
                    } else {
                        // Without a thumbnail the type icon shows, dimmed, and a recycled row's
                        // thumbnail request is dropped.
                        Glide.with(context).clear(backgroundImage)
                        mimeTypeIcon.visibility = View.VISIBLE
                        mimeTypeIcon.alpha = 0.4f
                    }
                }
            }
        }
    }

    /**
     * Flips the file's selection and redraws only its checkbox, like AppListAdapter's rows.
     */
    private inner class FileClickHandler(
        private val holder: FileItemHolder,
        private val item: FileListItem,
        private val num: Int
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Only the model and the checkbox change; no notify call is made, so the rest of the
            // row stays as it was bound.
            item.isSelected = !item.isSelected
            holder.checkbox.setImageResource(if (item.isSelected) R.drawable.ic_checkok_violet else R.drawable.ic_check_violet)
            // The listener runs after the flip, so selectedCount and selectedSize already include
            // this change if it reads them.
            listener.onCountChanged()
        }
    }

    abstract class BaseHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class FolderHeaderHolder(itemView: View) : BaseHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val size: TextView = itemView.findViewById(R.id.size)

    }

    class FileItemHolder(itemView: View) : BaseHolder(itemView) {
        val backgroundImage: ImageView = itemView.findViewById(R.id.background_image)
        val mimeTypeIcon: ImageView = itemView.findViewById(R.id.mime_type_icon)
        val checkbox: ImageView = itemView.findViewById(R.id.checkbox)
        val title: TextView = itemView.findViewById(R.id.title)
        val size: TextView = itemView.findViewById(R.id.size)

        init {
            // Clips the thumbnail to the view's outline, so the background shape bounds the image.
            backgroundImage.clipToOutline = true
        }
    }
}

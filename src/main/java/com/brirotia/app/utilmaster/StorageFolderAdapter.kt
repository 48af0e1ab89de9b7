/*
 * Shows shortcuts to seven public storage folders as a list or a grid, and passes the tapped
 * folder's FileModel to the listener. The layout comes from the grid's current span count through
 * getItemViewType. Each bind fills in the name and icon, and for readable directories a file
 * count.
 */
package com.brirotia.app.utilmaster

import android.content.Context
import android.os.Environment.DIRECTORY_DCIM
import android.os.Environment.DIRECTORY_DOCUMENTS
import android.os.Environment.DIRECTORY_DOWNLOADS
import android.os.Environment.DIRECTORY_MOVIES
import android.os.Environment.DIRECTORY_MUSIC
import android.os.Environment.DIRECTORY_PICTURES
import android.os.Environment.DIRECTORY_RINGTONES
import android.os.Environment.getExternalStoragePublicDirectory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class StorageFolderAdapter(
        val context: Context,
        val layoutManager: GridLayoutManager,
        val listener: OnFileClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Fixed order and contents; adapter positions index directly into this list.
     */
    val files = listOf(
            FileModel(getExternalStoragePublicDirectory(DIRECTORY_DOWNLOADS),R.drawable.ic_download),
            FileModel(getExternalStoragePublicDirectory(DIRECTORY_DOCUMENTS),R.drawable.ic_docs_folder_violet),
            FileModel(getExternalStoragePublicDirectory(DIRECTORY_DCIM),R.drawable.ic_image),
            FileModel(getExternalStoragePublicDirectory(DIRECTORY_MOVIES),R.drawable.ic_ytvideo),
            FileModel(getExternalStoragePublicDirectory(DIRECTORY_PICTURES),R.drawable.ic_image_violet),
            FileModel(getExternalStoragePublicDirectory(DIRECTORY_MUSIC),R.drawable.ic_headphones),
            FileModel(getExternalStoragePublicDirectory(DIRECTORY_RINGTONES),R.drawable.ic_headphones_violet),
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is used as an index into ListType.values(), and that entry's code picks the
        // layout. An index beyond the enum throws, and a code other than 0 or 1 throws
        // NoWhenBranchMatchedException.
        return when (ListType.values()[viewType].code) {
            0 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.list_item_main_file_listrect, parent, false)
                ListRectHolder(view)
            }
            1 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.list_item_main_file_square, parent, false)
                SquareHolder(view)
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Both holder classes extend FileHolder, so this cast holds for every holder this adapter
        // creates.
        holder as FileHolder

        val fileModel = files[position]
        val file = fileModel.file

        // With a null file no text or icon is set, so a recycled holder keeps its earlier texts.
        file?.let {
            // A model title wins over the folder's own name, and the icon falls back to a generic
            // folder icon.
            holder.fileName.text = fileModel.title?:file.name
            holder.mimeTypeIcon.setImageResource(fileModel.iconRes ?: R.drawable.ic_docs_folder)
            if (file.isDirectory) {
                // listFiles returns null when the folder cannot be read or is missing, which shows
                // the placeholder instead of a count.
                holder.fileCount.text = if (file.listFiles() != null) countFiles(file).toString() +' '+
                        context.getString(R.string.suffix_files) else context.getString(R.string.placeholder)
            }
        }
        holder.itemView.setOnClickListener(
                StorageClickListener(
                        holder,
                        fileModel
                )
        )

    }

    inner class StorageClickListener(
            private val holder: FileHolder,
            private val model: FileModel
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            listener.onFileClick(model)
        }

    }

    override fun getItemCount(): Int = files.size

    override fun getItemViewType(position: Int): Int {
        // Every row gets the same type: one span gives 0 (list rows) and more gives 1 (squares),
        // and a span change needs a rebind to take effect.
        val column = layoutManager.spanCount
        return if (column == 1) 0 else 1
    }

    /**
     * Holds the view lookups shared by both layouts, so both layouts must contain these three ids.
     */
    open class FileHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mimeTypeIcon: ImageView = itemView.findViewById(R.id.iv_mime_type)
        val fileName: TextView = itemView.findViewById(R.id.tv_file_name)
        val fileCount: TextView = itemView.findViewById(R.id.tv_file_count)
    }

    class SquareHolder(itemView: View) : FileHolder(itemView)
    class ListRectHolder(itemView: View) : FileHolder(itemView)
}

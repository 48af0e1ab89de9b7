package com.brirotia.app.utilmaster

interface OnFileClickListener {
    fun onFileClick(file: FileModel)
}

package com.pelnovia

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A picture of the pickers' grids: type 1 is a photo at [url], type 2 a collapsed row and type 4
 * the camera tile.
 */
class ImageItem(var url: String, private val type: Int) : MultiItemEntity {
    var isChecked = false

    constructor(type: Int) : this("", type)

    override val itemType: Int
        get() = type

    fun imagePath(): String = url
}

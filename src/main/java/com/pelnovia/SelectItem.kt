package com.pelnovia

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * One tile of a choice sheet (SelectableItemAdapter): its title, whether it is the chosen one, and
 * the tile layout it uses (2 is the title-only tile).
 */
class SelectItem(var title: String? = null, var select: Boolean = false, override val itemType: Int = 2) : MultiItemEntity

/*
 * Describes one banner entry: an optional image resource and a view type that defaults to 1.
 */
package com.pelnovia

data class BannerItem(
    var imageRes: Int? = null,
    var viewType: Int = 1
)

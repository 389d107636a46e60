/*
 * Holds two non-null strings, content and lable, with data-class equality over both.
 */
package com.pelnovia

data class LabelItem(var content: String, var lable: String)

/*
 * Attaches an untyped data value to a required string tag; data starts null.
 */
package com.pelnovia

class TaggedData constructor(var tag: String) {
    var data: Any? = null
}

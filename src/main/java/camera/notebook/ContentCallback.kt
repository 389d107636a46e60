/*
 * Callback interface through which a caller receives a piece of text content.
 */
package camera.notebook

interface ContentCallback {
    fun onContent(content: String)
}

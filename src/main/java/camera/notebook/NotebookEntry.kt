/*
 * Mutable note record holding id, date parts, title, content, date string and two selection flags.
 */
package camera.notebook

class NotebookEntry(
    // ===== 基本数据 =====
    var id: Int = 0,
    var dateTimeParts: IntArray? = null,
    var title: String? = "",
    var content: String? = "",
    var date: String? = "",

    var isSelected: Boolean = false,
    var isChecked: Boolean = false
)

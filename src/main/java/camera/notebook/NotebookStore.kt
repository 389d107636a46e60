/*
 * Persists the whole note list as one Gson JSON string under a single MMKV key, and reads and
 * rewrites it in full on each change. saveNotebook and removeNotebook load the list, edit it by id
 * and save it back. An empty list is stored as an empty string, which loadNotebooks turns back
 * into a new empty list.
 */
package camera.notebook

import android.text.TextUtils
import app.core.util.MmkvUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Calendar

object NotebookStore {

    /**
     * 读取所有笔记
     */
    @JvmStatic
    fun loadNotebooks(): ArrayList<NotebookEntry> {
        val jsonString = MmkvUtils.getString("photo_studio")
        if (TextUtils.isEmpty(jsonString)) {
            return ArrayList()
        }
        // The TypeToken keeps the element type, so Gson builds NotebookEntry objects rather than
        // generic maps.
        val type = object : TypeToken<List<NotebookEntry>>() {}.type
        return Gson().fromJson(jsonString, type)
    }

    /**
     * 保存笔记列表
     */
    fun saveNotebooks(list: List<NotebookEntry>) {
        if (list.isEmpty()) {
            MmkvUtils.put("photo_studio", "")
            return
        }
        val jsonString = Gson().toJson(list)
        MmkvUtils.put("photo_studio", jsonString)
    }

    /**
     * 新增 / 更新一条笔记
     */
    fun saveNotebook(item: NotebookEntry) {
        val list = loadNotebooks()

        // 如果已存在，先删除
        var i = 0
        while (i < list.size) {
            if (list[i].id == item.id) {
                list.removeAt(i)
                // Stepping back keeps the element that shifted into slot i from being skipped, so
                // every duplicate of the id is removed.
                i--
            }
            i++
        }

        // The saved note goes to the end, so editing a note moves it to the last position.
        list.add(item)
        saveNotebooks(list)
    }

    /**
     * 删除一条笔记
     */
    fun removeNotebook(item: NotebookEntry) {
        val list = loadNotebooks()
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().id == item.id) {
                iterator.remove()
            }
        }
        saveNotebooks(list)
    }

    /**
     * 获取当前时间（年月日时分）
     * Calendar.MONTH 从 0 开始，需要 +1
     */
    fun currentDateTimeParts(): IntArray {
        val cal = Calendar.getInstance()
        val year = cal[Calendar.YEAR]
        val month = cal[Calendar.MONTH] + 1
        val day = cal[Calendar.DAY_OF_MONTH]
        val hour = cal[Calendar.HOUR_OF_DAY]
        // HOUR is the 12-hour value from 0 to 11. At 12:30 pm, hour is 12 and hour12 is 0.
        val hour12 = cal[Calendar.HOUR]
        val minute = cal[Calendar.MINUTE]

        // The order is year, month, day, 24-hour hour, 12-hour hour, minute.
        return intArrayOf(year, month, day, hour, hour12, minute)
    }
}

/*
 * Keeps a list of BinItem as one Gson JSON string under the MMKV key "dustbin". Every change loads
 * the whole list, edits it in memory and saves the whole list back. An empty list is saved as an
 * empty string, and loadItems reads that string back as an empty list.
 */
package app.dialog.dustbin

import android.text.TextUtils
import app.core.util.MmkvUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object DustbinRepository {

    @JvmStatic
    fun loadItems(): ArrayList<BinItem> {
        val dustbin = MmkvUtils.getString("dustbin")
        // This covers a key that was never written and the empty string that saveItems writes for
        // an empty list.
        if (TextUtils.isEmpty(dustbin)) {
            return ArrayList()
        }

        return Gson().fromJson(
            dustbin,
            object : TypeToken<List<BinItem>>() {}.type
        )
    }

    /**
     * Saves an empty list, so the stored value becomes an empty string.
     */
    fun clearAll(){
        val binItems = loadItems()
        val iterator = binItems.iterator()
        while (iterator.hasNext()) {
            iterator.next()
            iterator.remove()
        }

        saveItems(binItems)
    }

    fun saveItems(items: List<BinItem>) {
        if (items.isEmpty()) {
            MmkvUtils.put("dustbin", "")
            return
        }
        MmkvUtils.put("dustbin", Gson().toJson(items))
    }


    fun addItem(item: BinItem) {
        val binItems = loadItems()

        // Removes any entry with the same itemId, so each id is stored only once.
        val iterator = binItems.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.itemId == item.itemId) iterator.remove()
        }

        // The newest item goes first. For example, stored ids [3, 5] plus a new 5 give [5, 3].
        binItems.add(0, item)

        saveItems(binItems)
    }

}

/*
 * Lets the user write text, keeps an unsent draft, and stores submitted text as a new BinItem.
 * initViews picks the next id from whether any items are stored and the last id kept in MMKV,
 * restores any draft under "dustbin_history" and wires a live length counter. Cancel goes through
 * showDraftDialog, whose callback saves the draft and closes. Confirm clears the draft, stores the
 * item, records its id and notifies the listener.
 */
package app.dialog.dustbin

import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.FrameLayout
import app.app.helper.showDraftDialog
import app.core.util.MmkvUtils
import app.dialog.logout.BaseDialog
import app.util.ext.setClickListener
import app.util.ext.setupView
import com.bs.camera.fudge.R
import kotlinx.android.synthetic.main.dialog_dustbin_edit.*

/**
 * 回收站弹窗 - 编辑并保存内容
 */
class DustbinEditDialog : BaseDialog {

    private var listener: OnSubmitListener? = null
    var mContext: Context
    // Id for the item being written; it is only set in initViews, so submit relies on initViews
    // having run first.
    private var dustbinId: Int = 0

    constructor(mContext: Context) : super(mContext) {
        this.mContext = mContext
    }

    // Persists the id under "dustbin_id" instead of setting the field; getDustbinId reads it back
    // on the next open to continue from it.
    fun setDustbinId(dustbinId: Int) {
        MmkvUtils.put("dustbin_id", dustbinId)
    }

    private fun submit() {
        // Records this item's id as the latest, so the next open starts from id + 1.
        setDustbinId(dustbinId = dustbinId)
        val binItem = BinItem()
        binItem.itemId = dustbinId
        // Trimmed text is stored; the confirm handler already rejects blank input, so content is
        // never empty here.
        binItem.content = edt_content.text.toString().trim()
        DustbinRepository.addItem(item = binItem)
    }

    fun getDustbinId(): Int {
        return MmkvUtils.getInt("dustbin_id")
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_dustbin_edit
    }

    fun setListener(listener: OnSubmitListener) {
        this.listener = listener
    }

    override fun enterAnimator(): AnimatorSet? {
        return null
    }

    override fun exitAnimator(): AnimatorSet? {
        return null
    }

    override fun widthRatio(): Float {
        return 0.8f
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        (mContext as Activity).setupView(findViewById<FrameLayout>(R.id.fl_ad_delete_wardrobe), 1)
        val list = DustbinRepository.loadItems()
        // Example: with no stored items the id restarts at 1 whatever MMKV holds; otherwise, if
        // the last saved id was 4, the new item gets 5.
        if (list.size == 0) {
            dustbinId = 1
        } else {
            dustbinId = getDustbinId() + 1
        }
        // The counter is set here by hand because the watcher is only attached afterwards, so
        // restoring the draft does not trigger it.
        if (!MmkvUtils.getString("dustbin_history").isNullOrEmpty()) {
            edt_content.setText(MmkvUtils.getString("dustbin_history"))
            tv_count.setText("${edt_content.text.toString().length}/1000")
        }
        edt_content.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

            override fun afterTextChanged(s: Editable) {
                tv_count.setText("${edt_content.text.toString().length}/1000")
            }

        })
        tv_cancel.setClickListener {
            showDraftDialog(mContext as Activity
            ) {
                // The draft is saved untrimmed, so it reopens exactly as typed.
                MmkvUtils.put("dustbin_history", edt_content.text.toString())
                dismiss()
            }
        }
        tv_sure.setClickListener {
            // Whitespace-only input is ignored: the dialog stays open and nothing is saved.
            if (TextUtils.isEmpty(edt_content.text.toString().trim())) {
                return@setClickListener
            }
            // The draft is cleared before saving, so the next open starts with an empty field.
            MmkvUtils.put("dustbin_history", "")
            submit()
            if (listener != null) listener!!.onSubmit()
            dismiss()
        }
    }

    interface OnSubmitListener {
        fun onSubmit()
    }
}

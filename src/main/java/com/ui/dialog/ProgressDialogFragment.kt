/*
 * Shows a progress dialog whose text comes from a message resource and guards against adding the
 * same fragment twice. show stores the message and cancelable flag, then under a lock adds the
 * fragment only while the showing flag is false. dismiss and onDestroyView clear that flag.
 * Commits and dismissal use the state-loss-tolerant calls, so they run even after state is saved.
 */
package com.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.bs.camera.fudge.R

class ProgressDialogFragment : DialogFragment() {

    private var messageRes: Int? = null

    /**
     * Set true once the add transaction is committed; while true, show skips the add.
     */
    private var showing: Boolean = false

    /**
     * Shared by show and dismiss so that flag updates and transactions from different threads do
     * not interleave.
     */
    private val lock = Any()

    companion object Factory {
        fun newInstance(): ProgressDialogFragment {
            return ProgressDialogFragment()
        }
    }

    override fun dismiss() {
        synchronized(lock) {
            try {
                super.dismissAllowingStateLoss()
                showing = false
            } catch (e: Exception) {
                showing = true
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // messageRes is null until show runs, so the text falls back to R.string.loading.
        requireView().findViewById<TextView>(R.id.tvMessage)
            .setText(getString(messageRes ?: R.string.loading))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Back press or an outside touch closes the dialog without dismiss(), so the flag is
        // cleared here too, or the next show would never add it again.
        showing = false
    }

    fun show(fragmentManager: FragmentManager, @StringRes messageRes: Int, cancelable: Boolean) {
        this.messageRes = messageRes
        // cancelable is passed straight to isCancelable; true lets back press or outside touch
        // close the dialog.
        this.isCancelable = cancelable

        synchronized(lock) {
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            if (!showing) {
                try {
                    // dismiss takes the same lock again; JVM monitors are reentrant, so this
                    // nested call does not block.
                    if (this.isAdded()) {
                        this.dismiss()
                    }
                    // Checked again because a dismiss that threw leaves the fragment added.
                    if (!this.isAdded()) {
                        val transaction = fragmentManager.beginTransaction()
                        transaction.add(this, "progressDialogFragment")
                        transaction.commitAllowingStateLoss()
                        showing = true
                    }
                } catch (e: Exception) {
                    // A failed add leaves the flag false, so a later show tries again.
                    showing = false
                }
            }
        }
    }


    /**
     * The layout must contain tvMessage, which onViewCreated looks up with findViewById.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_progress_dialog, container, false)

}

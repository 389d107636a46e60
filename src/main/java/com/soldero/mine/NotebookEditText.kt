package com.soldero.mine

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

/**
 * Title and content field of AddNotebookActivity.
 */
class NotebookEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : EditText(context, attrs, defStyleAttr)

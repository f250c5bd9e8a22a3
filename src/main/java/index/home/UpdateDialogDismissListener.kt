/*
 * Closes the UpdateDialog given at construction when its close button is clicked.
 */
package index.home

import android.view.View
import index.home.dialog.UpdateDialog

class UpdateDialogDismissListener(private val dialog: UpdateDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}

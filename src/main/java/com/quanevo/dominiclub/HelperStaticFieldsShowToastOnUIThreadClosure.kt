/*
 * Runnable that shows a toast with the text looked up from the activity's string resource and the
 * given toast length.
 */
package com.quanevo.dominiclub

import android.app.Activity
import android.widget.Toast

internal class HelperStaticFieldsShowToastOnUIThreadClosure(
    private val activity: Activity,
    private val stringId : Int,
    private val toastLength : Int
) : Runnable {

    override fun run() {
        Toast.makeText(activity, activity.getText(stringId), toastLength).show()
    }
}

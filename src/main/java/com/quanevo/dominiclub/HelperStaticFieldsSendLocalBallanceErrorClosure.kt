/*
 * Ignores the VolleyError and runs the completion anyway, so a failed send does not stall callers.
 */
package com.quanevo.dominiclub

import com.android.volley.VolleyError

internal class HelperStaticFieldsSendLocalBallanceErrorClosure(
    private val onComplete : () -> Unit
): (VolleyError) -> Unit {

    override fun invoke(error: VolleyError) {
        onComplete.invoke()
    }

}

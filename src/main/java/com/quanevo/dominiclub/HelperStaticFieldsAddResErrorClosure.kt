/*
 * Discards the VolleyError and still runs the completion, so callers continue either way.
 */
package com.quanevo.dominiclub

import com.android.volley.VolleyError

internal class HelperStaticFieldsAddResErrorClosure(
    private val onComplete : () -> Unit
) : (VolleyError) -> Unit {
    override fun invoke(error: VolleyError) {
        onComplete.invoke()
    }
}

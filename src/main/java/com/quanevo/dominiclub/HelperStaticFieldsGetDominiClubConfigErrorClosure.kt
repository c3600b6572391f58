/*
 * Prints the error message to standard output, then runs the completion so callers proceed despite
 * the failure.
 */
package com.quanevo.dominiclub

import com.android.volley.VolleyError

internal class HelperStaticFieldsGetDominiClubConfigErrorClosure(
    private val onComplete : () -> Unit
) : (VolleyError) -> Unit {

    override fun invoke(error: VolleyError) {
        System.out.print(error.localizedMessage)
        onComplete()
    }
}

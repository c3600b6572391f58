package com.quanevo.dominiclub

import com.android.volley.VolleyError

internal class HelperStaticFieldsGetUserInfoClosure2(
    private val onComplete : () -> Unit
) : (VolleyError) -> Unit {
    override fun invoke(error: VolleyError) {
        onComplete()
    }
}

package com.quanevo.dominiclub

import com.android.volley.VolleyError

internal class HelperStaticFieldsSendLocalBallanceClosure2(
    private val onComplete : () -> Unit
): (VolleyError) -> Unit {

    override fun invoke(p1: VolleyError) {
        onComplete.invoke()
    }

}

/*
 * Ignores the response string and only runs the completion callback.
 */
package com.quanevo.dominiclub

internal class HelperStaticFieldsAddResClosure(
    private val onComplete : () -> Unit
) : (String) -> Unit {
    override fun invoke(response: String) {
        onComplete.invoke()
    }
}

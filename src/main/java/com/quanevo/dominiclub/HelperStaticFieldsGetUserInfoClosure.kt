/*
 * Parses the response into a JSONObject stored as Helper's user model. If parsing throws, the
 * previous value stays and the completion still runs.
 */
package com.quanevo.dominiclub

import org.json.JSONObject

internal class HelperStaticFieldsGetUserInfoClosure(
    private val onComplete : () -> Unit
) : (String) -> Unit {

    override fun invoke(response: String) {
        try {
            Helper.m_UserModel = JSONObject(response)
        } catch (e : Exception) {
            System.out.print(e.localizedMessage)
        } finally {
            onComplete()
        }
    }
}

/*
 * Adapts a Kotlin function to Runnable; run() just calls it.
 */
package com.quanevo.dominiclub

internal class HelperStaticFieldsRunOnMainThreadRunnableClosure(
    private val funcToRun : () -> Unit
): Runnable {
    override fun run() {
        funcToRun()
    }

}

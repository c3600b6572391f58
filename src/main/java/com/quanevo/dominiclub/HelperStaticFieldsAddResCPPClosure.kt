package com.quanevo.dominiclub

// Tells the engine that its addRes call is done
internal object HelperStaticFieldsAddResCPPClosure : () -> Unit {
    /**
     * A stateless object, so every caller shares one instance.
     */
    override fun invoke() {
        Helper.addResCallback()
    }
}

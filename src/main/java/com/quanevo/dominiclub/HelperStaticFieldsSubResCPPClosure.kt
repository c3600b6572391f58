package com.quanevo.dominiclub

// Tells the engine that its subRes call is done
internal object HelperStaticFieldsSubResCPPClosure : () -> Unit {
    /**
     * A stateless singleton, so this one instance serves every subRes call.
     */
    override fun invoke() {
        Helper.subResCallback()
    }
}

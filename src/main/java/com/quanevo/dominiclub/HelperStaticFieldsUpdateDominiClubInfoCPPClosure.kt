package com.quanevo.dominiclub

// Tells the engine that the local balance was sent and the info refreshed
internal object HelperStaticFieldsUpdateDominiClubInfoCPPClosure : () -> Unit {
    /**
     * Holds no state, so this one instance is handed over as the callback each time.
     */
    override fun invoke() {
        Helper.sendLocalBallanceCallback()
    }
}

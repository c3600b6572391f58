package com.quanevo.dominiclub

// Tells the engine that DominiClub is initialised
internal object HelperStaticFieldsInitDClubClosure : () -> Unit {
    /**
     * A stateless object, so every caller shares one instance.
     */
    override fun invoke() {
        Helper.onInitDCClub()
    }
}

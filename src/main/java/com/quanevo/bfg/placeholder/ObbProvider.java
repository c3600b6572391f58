/*
 * Reports where the main expansion archive comes from; the type string is fixed, so this always
 * resolves to GOOGLE.
 */
package com.quanevo.bfg.placeholder;

class ObbProvider {

	enum ObbProviderType {
		UNKNOWN,
		INTERNAL_APK,
		EXTERNAL,
		GOOGLE
	};

    static ObbProviderType getObbProviderType () {
	    return ObbProviderType.valueOf(getObbProviderTypeString());
    }

	static String getObbProviderTypeString () {
    	return "GOOGLE";
	}

}

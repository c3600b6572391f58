/*
 * A no-argument function whose invoke nests Helper calls, so each step starts only inside the
 * previous step's callback. It uses the game id and start balance from Helper's game info.
 */
package com.quanevo.dominiclub

import android.content.Context

internal class HelperStaticFieldsUpdateDominiClubInfoClosure(
    private val context: Context,
    private val onComplete : () -> Unit
) : () -> Unit{

    // Sends the local balance, then reloads the user info before notifying
    override fun invoke() {
        Helper.sendLocalBallance(
            context,
            Helper.m_gameInfo.m_gameId,
            Helper.m_gameInfo.m_startBallance
        ) {
            Helper.getUserInfo(context) {
                // Helper's internal update hook runs before the caller's onComplete, so Helper's
                // state is refreshed first.
                Helper.onDominiClubInfoUpdatedInternal()
                onComplete()
            }
        }
    }
}

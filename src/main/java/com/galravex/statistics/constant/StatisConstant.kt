/*
 * Raises the refresh flag before requesting, so reportFilter skips that token request once and
 * then clears the flag.
 */
package com.galravex.statistics.constant

import com.galravex.tracker.ReportDataManager

object StatisConstant {

    /**
     * Asks for the STS token again; the token URL's next report is skipped.
     */
    fun refreshStsToken() {
        val manager = ReportDataManager.get()
        manager.mIsRefreshToken = true
        manager.startStsTokenRequest()
    }
}

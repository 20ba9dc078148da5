/*
 * Checks that logoutUser persists its reset: after sign-in and filling the session, a new Session
 * on the same context must see the mobile number and Firebase token kept, the login flag and JWT
 * cleared, text fields empty, balance and credit totals "0" and both counters 0.
 */
package com.lorlatix.shareware.Libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lorlatix.shareware.AppTestBase;

import org.junit.Test;

public class SessionTest extends AppTestBase {

    @Test
    public void logoutUserKeepsMobileAndClearsTheRest() throws Exception {
        signIn("9000000005");
        session.setCredits("900", "400");
        session.setWithdrawable(1);
        session.setRedeemProcessing(1);
        session.setMyTodayRank("5");
        session.setFirebaseToken("fcm-5");
        session.logoutUser();

        // A new instance reads back from storage, so this checks what logout wrote, not fields
        // left in the old object.
        Session fresh = new Session(context);
        assertEquals("9000000005", fresh.getMobile());
        assertFalse(fresh.isLoggedIN());
        assertEquals("", fresh.getJwtToken());
        for (String s : new String[]{fresh.getUserid(), fresh.getReferralCode(), fresh.getFirstName(), fresh.getLastName(),
                fresh.getEmail(), fresh.getVpa(), fresh.getMyTodayRank()}) assertEquals("", s);
        assertEquals("0", fresh.getBalance());
        assertEquals("0", fresh.getTotalCredits());
        assertEquals(0, fresh.getWithdrawable());
        assertEquals(0, fresh.getRedeemProcessing());
        assertEquals("fcm-5", fresh.getFirebaseToken());
    }
}

/*
 * Drives the ReferralHistory screen under Robolectric for two signed-in users. The first user's
 * code was used by others, and the test checks each list row's name, mobile and time text. The
 * second user has no referrals, and the test checks for the empty-state text instead. Each test
 * signs in through open before the activity is built, then waits for the list to fill or the empty
 * view to appear, because neither is ready when setup returns.
 */
package com.lorlatix.shareware.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlatix.shareware.AppTestBase;
import com.lorlatix.shareware.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ReferralHistoryTest extends AppTestBase {

    /**
     * signIn runs first so the session is already filled when setup drives the activity through
     * create, start and resume.
     */
    private ReferralHistory open(String mobile) throws Exception {
        signIn(mobile);
        return Robolectric.buildActivity(ReferralHistory.class).setup().get();
    }

    @Test
    public void listsUsersWhoSignedUpWithMyCode() throws Exception {
        ReferralHistory screen = open("9000000001"); // SW1001: users 2, 3 and 5
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // Once the count is non-zero, idling the main looper lets pending layout run, so the view
        // holders exist for findViewHolderForAdapterPosition; without it those holders could be
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());
        // Rows are expected in adapter order, one per user in the comment above, each giving name,
        // mobile and formatted time for positions 0 to 2.
        String[][] rows = {{"Vikram Singh", "9000000002", "2024-01-09 18:40"}, {"Meera Iyer", "9000000003", "2024-02-02 09:05"},
                {"Neha Kapoor", "9000000005", "2024-03-01 12:00"}};
        for (int i = 0; i < rows.length; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(rows[i][0], text(row, R.id.referral_name));
            assertEquals(rows[i][1], text(row, R.id.referral_mobile));
            assertEquals(rows[i][2], text(row, R.id.referral_date));
        }
        // With rows present, the no_data view must be GONE.
        assertEquals(View.GONE, screen.findViewById(R.id.no_data).getVisibility());
    }

    @Test
    public void userWithoutReferralsSeesNoDataText() throws Exception {
        ReferralHistory screen = open("9000000003");
        TextView noData = screen.findViewById(R.id.no_data);
        // The test waits on visibility, not item count, because in the empty case the count never
        // rises above zero.
        waitUntil(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.referral_no_data), noData.getText().toString());
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}

/*
 * Checks the leaderboard screen: rows are ordered by balance, the signed-in user's row gets the
 * highlight card, and the header shows the user's own rank and balance, with the rank also stored
 * in the session. It then rebinds the highlighted view holder to another position to check that a
 * reused row drops the highlight.
 */
package com.lorlatix.shareware.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlatix.shareware.AppTestBase;
import com.lorlatix.shareware.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RankTest extends AppTestBase {

    @Test
    public void ranksByBalanceAndHighlightsOwnRow() throws Exception {
        signIn("9000000002"); // Vikram, 3100 coins: second
        Rank rank = Robolectric.buildActivity(Rank.class).setup().get();
        RecyclerView list = rank.findViewById(R.id.rank_recycler_view);
        // Rows come from an asynchronous reply; the extra idle lets RecyclerView lay out view
        // holders for the first positions.
        waitUntil(() -> list.getAdapter().getItemCount() >= 5);
        shadowOf(Looper.getMainLooper()).idle();

        String[][] rows = {{"1", "Asha", "5200"}, {"2", "Vikram", "3100"}, {"3", "Meera", "1800"}, {"4", "Rahul", "750"}};
        for (int i = 0; i < rows.length; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(rows[i][0], text(row, R.id.user_rank));
            assertEquals(rows[i][1], text(row, R.id.first_name));
            assertEquals(rows[i][2], text(row, R.id.user_balance));
            // getCreatedFromResId tells which drawable resource the row background came from, so
            // the highlight is checked by resource id.
            int background = shadowOf(row.getBackground()).getCreatedFromResId();
            if (i == 1) assertEquals(R.drawable.my_rank_card_border, background);
            else assertNotEquals(R.drawable.my_rank_card_border, background);
        }
        // The own row's card, reused for another user, loses the highlight.
        Rank.RankViewHolder own = (Rank.RankViewHolder) list.findViewHolderForAdapterPosition(1);
        // Row 0 belongs to another user, so its name colour is the plain one the rebound row must
        // return to.
        int plain = ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.first_name)).getCurrentTextColor();
        // Binding position 3 (Rahul) into Vikram's holder mimics RecyclerView reusing it while
        // scrolling.
        rank.myRankAdapter.onBindViewHolder(own, 3);
        assertNotEquals(R.drawable.my_rank_card_border, shadowOf(own.itemView.getBackground()).getCreatedFromResId());
        assertEquals(plain, own.first_name.getCurrentTextColor());
        assertEquals(plain, own.user_balance.getCurrentTextColor());

        assertEquals("2", text(rank.getWindow().getDecorView(), R.id.your_rank));
        assertEquals("3100", text(rank.getWindow().getDecorView(), R.id.balance_coin));
        assertEquals("2", session.getMyTodayRank());
    }
}

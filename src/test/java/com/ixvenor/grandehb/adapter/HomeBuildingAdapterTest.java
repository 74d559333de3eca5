/*
 * Drives HomeBuildingAdapter under Robolectric with rows of houses built from JSON. A row of two
 * houses fills the paired layout, and a row of one or three houses fills only the single layout
 * from its first house. One adapter, host activity and parent are shared through the whole test,
 * so views are fetched in order. A pair view is recycled into the three-house row, and dial taps
 * collect into one list that is checked once. A final appended row checks the count, the empty
 * phone text for a missing hotline, and that tapping it starts nothing.
 */
package com.ixvenor.grandehb.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixvenor.grandehb.R;
import com.ixvenor.grandehb.TestSupport;
import com.ixvenor.grandehb.activity.BuildDetailWebActivity_;
import com.ixvenor.grandehb.model.XcfcHouse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeBuildingAdapterTest {

    /**
     * Builds an XcfcHouse by passing a JsonObject through Gson, so the test depends only on the
     * JSON field names the model maps; a null hotline is stored as a JSON null property.
     */
    private static XcfcHouse house(String id, String hotline) {
        JsonObject house = new JsonObject();
        house.addProperty("id", id);
        house.addProperty("name", "楼盘" + id);
        house.addProperty("salePoint", "卖点" + id);
        house.addProperty("picsrc", "drawable://" + R.drawable.btn_like_ok);
        house.addProperty("hotline", hotline);
        return new Gson().fromJson(house, XcfcHouse.class);
    }

    /**
     * Reads a row's TextView as a plain String so it can be compared with assertEquals.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowPairsOrOneHouseAndOpenTheDetail() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<List<XcfcHouse>> rows = new ArrayList<>(Arrays.asList(
                Arrays.asList(house("1", "4001"), house("2", "4002")),
                Arrays.asList(house("3", "4003"), house("4", null), house("5", null))));
        HomeBuildingAdapter adapter = new HomeBuildingAdapter(host, rows);
        List<String> dialled = new ArrayList<>();
        adapter.setDialOnClickListener(dialled::add);
        FrameLayout parent = new FrameLayout(host);

        // Row 0 holds two houses, so the paired half is shown and the single half is hidden.
        View pair = adapter.getView(0, null, parent);
        assertEquals(View.GONE, pair.findViewById(R.id.re_one).getVisibility());
        assertEquals(View.VISIBLE, pair.findViewById(R.id.re_two).getVisibility());
        assertEquals("楼盘1", text(pair, R.id.name1));
        assertEquals("卖点2", text(pair, R.id.sale_point2));
        // The icon is filled asynchronously, so the test polls until icon2 has a drawable instead
        // of asserting at once.
        TestSupport.waitFor(() -> ((ImageView) pair.findViewById(R.id.icon2)).getDrawable() != null);

        // Tapping the second house of a pair opens BuildDetailWebActivity_ with that house's id,
        // name, sale point and picture address as extras.
        pair.findViewById(R.id.hot_two).performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(BuildDetailWebActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("id"));
        assertEquals("楼盘2", detail.getStringExtra("buildName"));
        assertEquals("卖点2", detail.getStringExtra("salePoint"));
        assertEquals("drawable://" + R.drawable.btn_like_ok, detail.getStringExtra("sharePicUrl"));
        // Tapping phone1 hands the first house's hotline, 4001, to the dial listener.
        pair.findViewById(R.id.phone1).performClick();

        // Passing the pair view as convertView checks that a recycled row switches both halves'
        // visibility back for the three-house row.
        View single = adapter.getView(1, pair, parent);
        assertEquals(View.VISIBLE, single.findViewById(R.id.re_one).getVisibility());
        assertEquals(View.GONE, single.findViewById(R.id.re_two).getVisibility());
        assertEquals("楼盘3", text(single, R.id.name));
        single.findViewById(R.id.phone).performClick();
        // Only the two phone taps were collected, in tap order: 4001 from the pair and 4003 from
        // the three-house row.
        assertEquals(Arrays.asList("4001", "4003"), dialled);

        // addData appends one row, so the count goes from 2 to 3.
        adapter.addData(Collections.singletonList(Collections.singletonList(house("6", null))));
        assertEquals(3, adapter.getCount());
        View last = adapter.getView(2, null, parent);
        // House 6 has a null hotline, which shows as empty phone text.
        assertEquals("", text(last, R.id.phone));
        // Tapping the single area of this row is expected to start no activity.
        last.findViewById(R.id.re_one).performClick();
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}

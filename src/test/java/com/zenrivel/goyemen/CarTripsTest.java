/*
 * Tests the car-trip tab of home: its featured cars, searching between two cities, paging and
 * filtering results by provider, opening a trip's details, and the behaviour when options or the
 * server are missing. carTab selects tab 1 and waits for the featured list; searchSanaaAden then
 * fills the route and waits for the list in R.id.fram to show "(2)". shown reads whichever
 * fragment R.id.fram holds, and most checks use it to tell which screen the app moved to.
 */
package com.zenrivel.goyemen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zenrivel.goyemen.activity.MainActivity;
import com.zenrivel.goyemen.adapter.RatingAdapter;
import com.zenrivel.goyemen.fragment.CarTripsFragment;
import com.zenrivel.goyemen.fragment.HomeFragment;
import com.zenrivel.goyemen.fragment.TripDetailFragment;
import com.zenrivel.goyemen.fragment.TripSearchFragment;
import com.zenrivel.goyemen.model.CarTripDetailResponse;
import com.zenrivel.goyemen.util.DateHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CarTripsTest extends AppTest {

    /** Home tab 1, the car trip search, with its featured cars loaded. */
    private static View carTab(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        waitUntil(() -> true);
        View search = main.getSupportFragmentManager().findFragmentByTag("car").getView();
        RecyclerView featured = search.findViewById(R.id.recyclerView);
        // The featured cars come from the server, so the page is returned only once the list has
        // an adapter.
        waitUntil(() -> featured.getAdapter() != null);
        return search;
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fram);
    }

    /** Waits for the car list's count to read this. */
    private static void waitCount(View list, String count) {
        waitUntil(() -> text(list, R.id.tv_count).equals(count));
    }

    /** Searches the car trips from Sanaa to Aden and returns the result list's view. */
    private static View searchSanaaAden(MainActivity main) {
        View search = carTab(main);
        pickCity(search.findViewById(R.id.from), "صنعاء");
        pickCity(search.findViewById(R.id.to), "عدن");
        click(search, R.id.btn_fetch);
        later(1500);
        assertTrue(shown(main) instanceof CarTripsFragment);
        View list = shown(main).getView();
        waitCount(list, "(2)");
        return list;
    }

    @Test
    public void searchShowsFeaturedCarsAndTripsBetweenCities() {
        MainActivity main = startApp();
        View list = searchSanaaAden(main);
        // The search sends today's date in DateHelper's today_date format as the "date" argument.
        assertEquals(new DateHelper().today_date(), shown(main).getArguments().getString("date"));
        assertEquals("صنعاء - عدن", text(row(list.findViewById(R.id.recyclerView_bus), 0), R.id.tv_phath));

        // Popping the back stack returns to home, where carTab selects tab 1 again.
        main.getSupportFragmentManager().popBackStackImmediate();
        View search = carTab(main);
        RecyclerView featured = search.findViewById(R.id.recyclerView);
        assertEquals(2, featured.getAdapter().getItemCount());
        // the rated provider's row, recycled for the unrated one's, shows no stars
        RatingBar stars = row(featured, 0).findViewById(R.id.rb_vote);
        RecyclerView.ViewHolder holder = featured.findViewHolderForAdapterPosition(0);
        // Row 0 is the provider rated 5 stars; binding the holder to row 1 must reset it to 0.
        assertEquals(5f, stars.getRating(), 0);
        featured.getAdapter().bindViewHolder(holder, 1);
        assertEquals(0f, stars.getRating(), 0);
        // Binding back to position 0 restores the row that is clicked next.
        featured.getAdapter().bindViewHolder(holder, 0);
        clickRow(featured, 0);
        waitUntil(() -> shown(main) instanceof TripDetailFragment);
        View detail = shown(main).getView();
        waitUntil(() -> text(detail, R.id.tv_phath).equals("صنعاء - تعز"));
        // The first featured car opens on the Sanaa to Taiz trip with a 2018 model.
        assertEquals("2018", text(detail, R.id.tv_model));
        // a rating row that showed a rating without text shows the text of the next one bound to it
        RecyclerView ratings = detail.findViewById(R.id.rat);
        TextView said = row(ratings, 0).findViewById(R.id.tv_contact);
        holder = ratings.findViewHolderForAdapterPosition(0);
        CarTripDetailResponse.CarTripDetail.CarTripRating rating = ((RatingAdapter) ratings.getAdapter()).currentList().get(0);
        // The rating object in the adapter's list is changed in place and rebound, first with
        // empty text, then with text, so the row must become visible again.
        rating.RatingContent = "";
        ratings.getAdapter().bindViewHolder(holder, 0);
        rating.RatingContent = "سائق محترم";
        ratings.getAdapter().bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, said.getVisibility());
        assertEquals("سائق محترم", said.getText().toString());
        click(detail, R.id.bt_back);
        assertTrue(shown(main) instanceof HomeFragment);
    }

    @Test
    public void resultsPageFilterByProviderAndOpenDetails() {
        MainActivity main = startApp();
        View list = searchSanaaAden(main);

        // Each tap on btn_more moves to the next page: from (2) to (1), then (0) with the no-trips
        // message.
        click(list, R.id.btn_more);
        waitCount(list, "(1)");
        click(list, R.id.btn_more);
        waitCount(list, "(0)");
        assertEquals("لا توجد رحلات مطابقة", text(list, R.id.msggg));

        click(list, R.id.bt_filter);
        later(1000);
        RecyclerView providers = list.findViewById(R.id.recyclerView);
        waitUntil(() -> providers.getAdapter() != null);
        // The first provider's checkbox is checked, and applying limits the list to its single
        // trip.
        View provider = row(providers, 0).findViewById(R.id.profider);
        provider.performClick();
        click(list, R.id.btn_apply);
        waitCount(list, "(1)");
        // a changed provider lists its first page again, not the page after the last result
        provider.performClick();
        provider.performClick();
        click(list, R.id.btn_apply);
        replies();
        // Unchecking and rechecking the same provider gives "(1)" again, not the empty page after
        // the last result.
        assertEquals("(1)", text(list, R.id.tv_count));
        // the checked provider's row, bound to the other provider, shows that one unchecked
        RecyclerView.ViewHolder holder = providers.findViewHolderForAdapterPosition(0);
        CheckBox box = holder.itemView.findViewById(R.id.profider);
        providers.getAdapter().bindViewHolder(holder, 1);
        // Whether a checkbox is checked follows the provider bound, not the recycled view.
        assertFalse(box.isChecked());
        providers.getAdapter().bindViewHolder(holder, 0);
        assertTrue(box.isChecked());

        RecyclerView trips = list.findViewById(R.id.recyclerView_bus);
        clickRow(trips, 0);
        waitUntil(() -> shown(main) instanceof TripDetailFragment);
        View detail = shown(main).getView();
        // Opening the filtered trip shows its 45000 price and pickup; back returns to the result
        // list, not home.
        waitUntil(() -> text(detail, R.id.tv_price).equals("45000"));
        assertEquals("صنعاء - حدة", text(detail, R.id.tv_from));
        click(detail, R.id.bt_back);
        assertTrue(shown(main) instanceof CarTripsFragment);
    }

    @Test
    public void searchRefusesSameCityAndRetriesWithoutOptions() {
        MainActivity main = startApp();
        View search = carTab(main);
        // With no city picked, both ends match, so the search is refused and no list opens.
        click(search, R.id.btn_fetch);
        later(1500);
        assertEquals("عذراً عزيزي المستخدم إختر مدينة مختلفة", dialogMessage());
        assertFalse(shown(main) instanceof CarTripsFragment);
        pickCity(search.findViewById(R.id.from), "صنعاء");
        // from is changed to Aden, so picking Sanaa for to is accepted.
        pickCity(search.findViewById(R.id.from), "عدن");
        pickCity(search.findViewById(R.id.to), "صنعاء");
        assertEquals("صنعاء", text(search, R.id.to));

        click(search, R.id.btn_fetch);
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Switching to tab 0 before the 1500 ms pass stops the result list from opening.
        tabs.getTabAt(0).select();
        later(1500);
        assertFalse(shown(main) instanceof CarTripsFragment);
        // With the shared MainActivity.options cleared, reopening tab 1 shows a sheet with a retry
        // button instead of the form.
        MainActivity.options = null;
        tabs.getTabAt(1).select();
        waitUntil(() -> true);
        Fragment fresh = main.getSupportFragmentManager().findFragmentByTag("car");
        Dialog sheet = ShadowDialog.getLatestDialog();
        View retrySheet = sheet.findViewById(R.id.btn_fetch);
        assertNotNull(fresh.getView());
        retrySheet.performClick();
        later(1000);
        // A retry while options is still null leaves the sheet showing.
        assertTrue(sheet.isShowing());
        // Restoring options from ActivitySplash.options2 lets the next retry build the form inside
        // the fresh fragment.
        MainActivity.options = ActivitySplash.options2;
        retrySheet.performClick();
        later(1000);
        assertNotNull(fresh.getView().findViewById(R.id.from));
    }

    @Test
    public void listLoadersCloseWhenTheServerIsDown() {
        MainActivity main = startApp();
        View list = searchSanaaAden(main);
        // With the server stopped, both the paging loader and the filter loader must close by
        // themselves.
        server.stop();
        click(list, R.id.btn_more);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(list, R.id.btn_apply);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}

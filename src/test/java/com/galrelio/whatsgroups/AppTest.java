/*
 * Robolectric runs the app's three screens, Dashboard, LinkDetail and NewGroup, and checks
 * categories, group cards, invite-link checks, share and rate intents, the drawer, billing and
 * ads. The private helpers do the shared steps: start builds an activity and drains the main
 * looper, openedFrom and toast consume what a screen started or showed, and save writes a group
 * through FirebaseHelper into the in-memory database that LinkDetail's list reads. pay and paid
 * set and read the isPurchase preference that decides whether ads show. RecordingBilling is put
 * into Dashboard's bp field after setup, so the billing tests can compare the exact calls that
 * follow.
 */
package com.galrelio.whatsgroups;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.galrelio.whatsgroups.m_FireBase.FirebaseHelper;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.FirebaseDatabase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The http store page that the share text ends with and that rate falls back to when nothing
     * takes the market: link.
     */
    private static final String STORE_LINK = "http://play.google.com/store/apps/details?id=com.galrelio.whatsgroups";

    /** Records what Dashboard asks of the billing library, and hands each call on to it. */
    static class RecordingBilling extends BillingProcessor {
        /**
         * Kept in call order, so the tests compare the whole list and catch both a missing call
         * and an extra one.
         */
        final List<String> calls = new ArrayList<>();

        RecordingBilling(Dashboard dashboard) {
            // The dashboard serves as both the context and the handler of billing answers, so
            // answers still reach Dashboard as they would with its own processor.
            super(dashboard, "no key", dashboard);
        }

        @Override
        public boolean purchase(Activity activity, String productId) {
            calls.add("purchase " + productId);
            // Each override records first and then delegates, so Dashboard still gets the
            // library's behaviour while the call is logged.
            return super.purchase(activity, productId);
        }

        @Override
        public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
            // Only the request code is logged; the billing test expects "result 0" for the screen
            // it opens.
            calls.add("result " + requestCode);
            return super.handleActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void release() {
            calls.add("release");
            super.release();
        }
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static void pay() {
        // commit writes synchronously, so an activity started right after already reads the flag
        // as paid.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("isPurchase", true).commit();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume; the idle then runs tasks
        // posted during setup, such as the stub banner's onAdLoaded.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static Intent openedFrom(Activity activity) {
        // Takes the next started intent off Robolectric's queue, so a second call gives the one
        // after it, and null means nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static boolean paid() {
        // Defaults to false, so a user counts as unpaid until pay or a purchase callback sets the
        // flag.
        return PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("isPurchase", false);
    }

    private static String toast() {
        String text = ShadowToast.getTextOfLatestToast();
        // The reset makes each call report only a toast shown since the previous call, and never a
        // stale one from an earlier step.
        ShadowToast.reset();
        return text;
    }

    private static void save(String category, String title, String url) {
        ModelClass group = new ModelClass();
        group.setTitle(title);
        group.setUrl(url);
        // Goes through the real helper to category/pushedKey under the root; each push key sorts
        // after the last, so a later save lands after an earlier one in the list.
        new FirebaseHelper(FirebaseDatabase.getInstance().getReference()).save(group, category);
    }

    private static Intent category(String group, String name) {
        // Builds the intent the dashboard sends; "group" names the database child whose saves the
        // screen lists, as the save-then-open tests rely on.
        return new Intent(context(), LinkDetail.class).putExtra("group", group).putExtra("myname", name);
    }

    private static RecyclerView groupsOn(LinkDetail detail) {
        RecyclerView groups = detail.findViewById(R.id.recyclerGroups);
        // The list gets no layout pass in this host unless asked; without measure and layout no
        // view holders exist and card would find none. The 2000-pixel height leaves room for the
        // few cards a test makes.
        groups.measure(0, 0);
        groups.layout(0, 0, 320, 2000);
        return groups;
    }

    private static View card(RecyclerView groups, int fromNewest) {
        // Newest is the last adapter position because pushed keys sort in save order. With two
        // cards, fromNewest 0 gives position 1 and fromNewest 1 gives position 0.
        return groups.findViewHolderForAdapterPosition(groups.getAdapter().getItemCount() - 1 - fromNewest).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void tapCategory(Dashboard dashboard, int row) {
        ListView list = dashboard.findViewById(R.id.list);
        // getChildAt counts from the first visible row, which is row 0 on a fresh screen; row 1 is
        // the category that the save under "Buy and Sell" is read from.
        list.performItemClick(list.getChildAt(row), row, row);
    }

    private static void select(Dashboard dashboard, int item) {
        NavigationView navigation = dashboard.findViewById(R.id.navigation_menu);
        // Fires the navigation listener as a tap on that menu item would, and the idle runs
        // whatever the handler posted.
        navigation.getMenu().performIdentifierAction(item, 0);
        shadowOf(getMainLooper()).idle();
    }

    private static void submit(NewGroup form, String name, String link) {
        ((TextView) form.findViewById(R.id.nameEditText)).setText(name);
        ((TextView) form.findViewById(R.id.editText11)).setText(link);
        form.findViewById(R.id.saveBtn).performClick();
    }

    /** Lets the drawer's slide run to its end, as the frames that draw it would. */
    private static void settle(DrawerLayout drawer) {
        // The drawer slides through its scroller; advancing the clock and then calling
        // computeScroll moves it to its end position, without which isDrawerOpen would still see
        // it mid-slide.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(getMainLooper()).idle();
    }

    private static InterstitialAd interstitial(Dashboard dashboard) {
        // Read by field name through reflection, so renaming that field in Dashboard breaks the ad
        // tests.
        return ReflectionHelpers.getField(dashboard, "mInterstitialAd");
    }

    @Test
    public void launcherOpensDashboardWithTitleCategoriesAndDrawer() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // The manifest's launcher must be Dashboard.
        assertEquals(Dashboard.class.getName(), launch.getComponent().getClassName());
        Dashboard dashboard = start(Dashboard.class, launch);
        assertEquals("Group Links", ((Toolbar) dashboard.findViewById(R.id.toolbar)).getTitle());
        ListView list = dashboard.findViewById(R.id.list);
        // Fourteen categories are listed, with Others last at index 13.
        assertEquals(14, list.getAdapter().getCount());
        assertEquals("Others", text(list.getAdapter().getView(13, null, list), R.id.textView1));
        NavigationView navigation = dashboard.findViewById(R.id.navigation_menu);
        assertNotNull(navigation.getMenu().findItem(R.id.nav_support));
    }

    @Test
    public void categoryTapOpensItsGroups() {
        save("Buy and Sell", "Bikes for sale", "https://chat.whatsapp.com/bikes");
        Dashboard dashboard = start(Dashboard.class, null);
        tapCategory(dashboard, 1);
        Intent opened = openedFrom(dashboard);
        assertEquals(LinkDetail.class.getName(), opened.getComponent().getClassName());
        View newest = card(groupsOn(start(LinkDetail.class, opened)), 0);
        assertEquals("Bikes for sale", text(newest, R.id.textViewTitle));
        // The card is expected to show "Buy & Sell" although the group was saved under "Buy and
        // Sell".
        assertEquals("Buy & Sell", text(newest, R.id.group_name));
    }

    @Test
    public void cardOpensItsInviteLink() {
        save("Funny", "Jokes", "https://chat.whatsapp.com/jokes");
        LinkDetail detail = start(LinkDetail.class, category("Funny", "Funny"));
        card(groupsOn(detail), 0).performClick();
        Intent opened = openedFrom(detail);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://chat.whatsapp.com/jokes", opened.getDataString());
    }

    @Test
    public void cardWithoutInviteLinkOpensNothing() {
        // The link is not on chat.whatsapp.com, so the tap is expected to toast and to start
        // nothing.
        save("Funny", "Elsewhere", "https://chat.example.com/jokes");
        LinkDetail detail = start(LinkDetail.class, category("Funny", "Funny"));
        card(groupsOn(detail), 0).performClick();
        assertEquals("Invalid Group Link", toast());
        assertNull(openedFrom(detail));
    }

    @Test
    public void addedGroupsShowInTheirCategoryNewestOnTop() {
        Dashboard dashboard = start(Dashboard.class, null);
        dashboard.findViewById(R.id.add_group).performClick();
        NewGroup form = start(NewGroup.class, openedFrom(dashboard));
        ((Spinner) form.findViewById(R.id.choose_catagory_spinner)).setSelection(7);
        submit(form, "Chess club", "https://chat.whatsapp.com/chess");
        assertEquals("Added Successfully", toast());
        // A successful save is expected to clear both fields for the next group.
        assertEquals("", text(form.getWindow().getDecorView(), R.id.nameEditText));
        assertEquals("", text(form.getWindow().getDecorView(), R.id.editText11));
        submit(form, "Card games", "https://chat.whatsapp.com/cards");
        RecyclerView games = groupsOn(start(LinkDetail.class, category("Games", "Games")));
        View newest = card(games, 0);
        View older = card(games, 1);
        assertEquals("Card games", text(newest, R.id.textViewTitle));
        assertEquals("Games", text(newest, R.id.group_name));
        assertEquals("Chess club", text(older, R.id.textViewTitle));
        // The newest card has the higher adapter position yet is expected to sit above the older
        // one, so the list must be laid out newest first.
        assertTrue(newest.getTop() < older.getTop());
        // Sports stays empty, showing that saves land only under the chosen category.
        assertEquals(0, groupsOn(start(LinkDetail.class, category("Sports", "Sports"))).getAdapter().getItemCount());
    }

    @Test
    public void newGroupSavesNothingWithoutNameOrInviteLink() {
        NewGroup form = start(NewGroup.class, null);
        ((Spinner) form.findViewById(R.id.choose_catagory_spinner)).setSelection(3);
        submit(form, "", "https://chat.whatsapp.com/street");
        assertEquals("Empty Group Name", toast());
        // A host one letter short and a truncated link must both be rejected like an empty name.
        submit(form, "Street", "https://chat.whatsapp.co/street");
        assertEquals("Invalid Group Link", toast());
        submit(form, "Street", "https://chat.whats");
        assertEquals("Invalid Group Link", toast());
        // A rejected save keeps what was typed.
        assertEquals("Street", text(form.getWindow().getDecorView(), R.id.nameEditText));
        assertEquals(0, groupsOn(start(LinkDetail.class, category("Community", "Community"))).getAdapter().getItemCount());
    }

    @Test
    public void shareSendsAppNameAndStoreLink() {
        Dashboard dashboard = start(Dashboard.class, null);
        select(dashboard, R.id.nav_share);
        Intent chooser = openedFrom(dashboard);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Group Links\n\n" + STORE_LINK, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensTheMarketLink() {
        Dashboard dashboard = start(Dashboard.class, null);
        select(dashboard, R.id.nav_rate);
        // The market: link is started directly while unmatched intents still succeed in this host.
        assertEquals("market://details?id=com.galrelio.whatsgroups", openedFrom(dashboard).getDataString());
    }

    @Test
    public void rateOpensTheStoreLinkWhenNoAppTakesMarket() {
        Dashboard dashboard = start(Dashboard.class, null);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(browser, web);
        // With checks on, starting an intent no activity takes throws, so the market: link fails
        // and Dashboard is expected to open STORE_LINK, which the added browser handles.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        select(dashboard, R.id.nav_rate);
        assertEquals(STORE_LINK, openedFrom(dashboard).getDataString());
    }

    @Test
    public void removeAdsAsksToBuyNoAdsAndStaysUnpaid() {
        Dashboard dashboard = start(Dashboard.class, null);
        RecordingBilling billing = new RecordingBilling(dashboard);
        // Swapped in after setup, so only calls from here on are recorded, not those made in
        // onCreate.
        dashboard.bp = billing;
        select(dashboard, R.id.nav_support);
        assertEquals(List.of("purchase com.galrelio.whatsgroups.noads"), billing.calls);
        // Asking to buy alone must not set the paid flag; only onProductPurchased does.
        assertFalse(paid());
    }

    @Test
    public void billingAnswersShowAndPurchaseEndsAds() {
        Dashboard dashboard = start(Dashboard.class, null);
        dashboard.onBillingError(1, null);
        assertEquals("Purchasing Error", toast());
        assertFalse(paid());
        dashboard.onProductPurchased("com.galrelio.whatsgroups.noads", null);
        assertEquals("Purchased", toast());
        // The purchase callback is expected to hide the banner straight away, not only on the next
        // start.
        assertEquals(View.GONE, dashboard.mAdView.getVisibility());
        assertTrue(paid());
        dashboard.findViewById(R.id.add_group).performClick();
        // The stub interstitial stays loaded until show, so true here means no full-screen ad was
        // shown to a paid user.
        assertTrue(interstitial(dashboard).isLoaded());
    }

    @Test
    public void unpaidUserSeesBannersAndInterstitials() {
        Dashboard dashboard = start(Dashboard.class, null);
        assertEquals(View.VISIBLE, dashboard.mAdView.getVisibility());
        tapCategory(dashboard, 0);
        // An unpaid user's category tap is expected to leave no loaded interstitial.
        assertFalse(interstitial(dashboard).isLoaded());
        // A fresh dashboard is used because the first one's interstitial was already used by the
        // tap.
        Dashboard again = start(Dashboard.class, null);
        again.findViewById(R.id.add_group).performClick();
        assertFalse(interstitial(again).isLoaded());
        assertEquals(View.VISIBLE, start(LinkDetail.class, category("Health", "Health and Tips")).adView.getVisibility());
        assertEquals(View.VISIBLE, start(NewGroup.class, null).findViewById(R.id.adViewNew).getVisibility());
    }

    @Test
    public void paidUserSeesNoAdsOnAnyScreen() {
        pay();
        Dashboard dashboard = start(Dashboard.class, null);
        assertEquals(View.GONE, dashboard.mAdView.getVisibility());
        tapCategory(dashboard, 0);
        dashboard.findViewById(R.id.add_group).performClick();
        // Still loaded after both taps, so neither tap showed an interstitial.
        assertTrue(interstitial(dashboard).isLoaded());
        assertEquals(View.GONE, start(LinkDetail.class, category("Health", "Health and Tips")).adView.getVisibility());
        assertEquals(View.GONE, start(NewGroup.class, null).findViewById(R.id.adViewNew).getVisibility());
    }

    @Test
    public void toggleOpensDrawerBackClosesItThenLeaves() {
        Dashboard dashboard = start(Dashboard.class, null);
        DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);
        Toolbar toolbar = dashboard.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The drawer toggle is the toolbar's image button, so clicking every ImageButton child
            // opens the drawer.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        dashboard.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // Back with the drawer open closes it and keeps the screen.
        assertFalse(dashboard.isFinishing());
        drawer.openDrawer(Gravity.START);
        settle(drawer);
        select(dashboard, R.id.nav_rate);
        settle(drawer);
        // Choosing a menu item is expected to close the drawer as well.
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        dashboard.onBackPressed();
        // With the drawer closed, back leaves the screen.
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void billingGetsActivityResultsAndIsReleasedOnDestroy() {
        // The controller is kept so the test can destroy the activity itself later.
        ActivityController<Dashboard> controller = Robolectric.buildActivity(Dashboard.class).setup();
        Dashboard dashboard = controller.get();
        RecordingBilling billing = new RecordingBilling(dashboard);
        dashboard.bp = billing;
        tapCategory(dashboard, 2);
        // Delivers a result for the intent the category tap started; Dashboard is expected to pass
        // it on to bp.
        shadowOf(dashboard).receiveResult(openedFrom(dashboard), Activity.RESULT_OK, null);
        controller.destroy();
        // Exactly one result, then release on destroy, in that order.
        assertEquals(List.of("result 0", "release"), billing.calls);
    }
}

/*
 * Shows a fixed list of fourteen group categories and opens LinkDetail for the tapped one, or
 * NewGroup from the add button. Both paths show an interstitial ad afterwards unless isPremium is
 * set. The navigation drawer can share the app, open its store page, or start the no-ads purchase
 * through BillingProcessor. A successful purchase writes "isPurchase" to the default
 * SharedPreferences. That flag is read here in onCreate and also by LinkDetail and NewGroup when
 * they decide whether to hide their banners. Billing results reach the processor only because
 * onActivityResult forwards them.
 */
package com.galrelio.whatsgroups;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class Dashboard extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    /**
     * Default preferences; the "isPurchase" key is the ad-free flag shared with the other screens.
     */
    SharedPreferences sharedPref;
    /**
     * Created in onCreate and released in onDestroy; it needs every activity result passed to it
     * to finish a purchase.
     */
    BillingProcessor bp;
    Toolbar toolbar;
    ListView listView;
    AdView mAdView ;
    /**
     * Boxed flag that starts false; it serves as the default for preference reads and becomes true
     * only in onProductPurchased.
     */
    Boolean isPurchase = false;
    /**
     * Snapshot of the stored flag taken in onCreate and updated on purchase; it alone decides
     * whether interstitials are shown.
     */
    boolean isPremium;
    NavigationView navigationView;
    private DrawerLayout myDrawer;
    private ActionBarDrawerToggle myToggle;
    private InterstitialAd mInterstitialAd;
    /**
     * Row labels in display order; onItemClick maps positions 0 to 13 to these same fourteen
     * entries, so the two must change together.
     */
    String [] values = { "Business & Earning",
            "Buy and Sell",
            "Community",
            "School & Education",
            "Food & Drinks",
            "Funny",
            "Games",
            "Health",
            "News & Politics",
            "Social",
            "Spiritual",
            "Sports",
            "Technology & Science",
            "Others",
                };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        // Initialises the ads SDK before either ad below is requested.
        MobileAds.initialize(this, "YOUR_APP_ID");
        // This activity is the billing handler, so purchase outcomes arrive in onProductPurchased
        // and onBillingError.
        bp=new BillingProcessor(this,
                "YOUR_BILLING_LICENSE_KEY"
                ,this);
        // Must be assigned before the banner callback and checkIsPurchased read it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        mAdView = findViewById(R.id.adView);
        // Hidden until a load succeeds, so an empty or failed banner never takes space and
        // purchasers never see it.
        mAdView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Keep the banner hidden for users who bought the ad-free version
                if (!sharedPref.getBoolean("isPurchase", false)) {
                    mAdView.setVisibility(View.VISIBLE);
                }

            }
        });
        // Only hides, so it cannot undo the GONE set above; isPremium is then read with the
        // still-false isPurchase field as default.
        checkIsPurchased();
        isPremium = sharedPref.getBoolean("isPurchase",isPurchase);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad));
        // Loaded once here; the click handlers below show it only if loading has finished by then.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        findViewById(R.id.add_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new screen is started first and the interstitial is shown over it
                // afterwards.
                Intent intent = new Intent(Dashboard.this, NewGroup.class);
                startActivity(intent);
                if (!isPremium) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
            }
        });

        listView = findViewById(R.id.list);
        // The adapter reads values directly, so the list always has values.length rows.
        CustomAdapter customAdapter = new CustomAdapter();
        listView.setAdapter(customAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Each position sends "group", which LinkDetail uses as the database path, and
                // "myname", which becomes its toolbar title; for example, i = 7 sends path
                // "Health" and title "Health and Tips". The two can differ, as at positions 1, 3
                // and 7.
                if (i == 0) {
                    Intent intent = new Intent(view.getContext(), LinkDetail.class);
                    intent.putExtra("group","Business & Earning");
                    intent.putExtra("myname","Business & Earning");
                    // Request code 0 returns through onActivityResult, where the billing processor
                    // gets the result first and passes it on if unhandled.
                    startActivityForResult(intent, 0);
                }
                if (i == 1) {
                    Intent intent = new Intent(view.getContext(), LinkDetail.class);
                    intent.putExtra("group","Buy and Sell");
                    intent.putExtra("myname","Buy & Sell");
                    startActivityForResult(intent, 0);
                }
                if (i == 2) {
                    Intent intent = new Intent(view.getContext(), LinkDetail.class);
                    intent.putExtra("group","Community");
                    intent.putExtra("myname","Community");
                    startActivityForResult(intent, 0);
                }
                if (i == 3) {
                    Intent intent = new Intent(view.getContext(), LinkDetail.class);
                    intent.putExtra("group","School & Education");
                    intent.putExtra("myname","Education");
                    startActivityForResult(intent, 0);
                }
                if (i == 4) {
                    Intent intent = new Intent(view.getContext(), LinkDetail.class);
                    intent.putExtra("group","Food & Drinks");
                    intent.putExtra("myname","Food & Drinks");
                    startActivityForResult(intent, 0);
                }
                if (i == 5) {
                    Intent intent = new Intent(view.getContext(), LinkDetail.class);
                    intent.putExtra("group","Funny");
                    intent.putExtra("myname","Funny");
                    startActivityForResult(intent, 0);
                }
                if (i == 6) {
                    Intent intent = new Intent(view.getContext(), LinkDetail.class);
                    intent.putExtra("group","Games");
                    intent.putExtra("myname","Games");
                    startActivityForResult(intent, 0);
                }
                if (i == 7) {
                    Intent intent = new Intent(view.getContext(), LinkDetail.class);
                    intent.putExtra("group","Health");
                    intent.putExtra("myname","Health and Tips");
                    startActivityForResult(intent, 0);
                }
                if (i == 8) {
                    Intent intent = new Intent(view.getContext(), LinkDetail.class);
                    intent.putExtra("group","News & Politics");
                    intent.putExtra("myname","News & Politics");
                    startActivityForResult(intent, 0);
                }
                if (i == 9) {
                    Intent intent = new Intent(view.getContext(), LinkDetail.class);
                    intent.putExtra("group","Social");
                    intent.putExtra("myname","Social");
                    startActivityForResult(intent, 0);
                }
                if (i == 10) {
                    Intent intent = new Intent(view.getContext(), LinkDetail.class);
                    intent.putExtra("group","Spiritual");
                    intent.putExtra("myname","Spiritual");
                    startActivityForResult(intent, 0);
                }
                if (i == 11) {
                    Intent intent = new Intent(view.getContext(), LinkDetail.class);
                    intent.putExtra("group","Sports");
                    intent.putExtra("myname","Sports");
                    startActivityForResult(intent, 0);
                }
                if (i == 12) {
                    Intent intent = new Intent(view.getContext(), LinkDetail.class);
                    intent.putExtra("group","Technology & Science");
                    intent.putExtra("myname","Technology & Science");
                    startActivityForResult(intent, 0);
                }
                if (i == 13) {
                    Intent intent = new Intent(view.getContext(), LinkDetail.class);
                    intent.putExtra("group","Others");
                    intent.putExtra("myname","Others");
                    startActivityForResult(intent, 0);
                }

                // Reached after any row tap, so a non-premium user gets the interstitial for every
                // category opened.
                if (!isPremium) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
            }
        });
        myDrawer = findViewById(R.id.drawer_layout);
        // Links the drawer to the toolbar's navigation button; syncState sets the button icon to
        // match the drawer's current state.
        myToggle = new ActionBarDrawerToggle(this, myDrawer, toolbar, R.string.app_name, R.string.app_name);
        myDrawer.setDrawerListener(myToggle);
        myToggle.syncState();
        navigationView = findViewById(R.id.navigation_menu);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.nav_share:
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        // Shared text is the app name, a blank line, then a store web URL built
                        // from the running package name.
                        shareIntent.putExtra(Intent.EXTRA_TEXT,getString(R.string.app_name) + "\n\n" + "http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()  );
                        startActivity(Intent.createChooser(shareIntent, "Share to Friends!"));
                        break;
                    case R.id.nav_rate:

                        // Tries the market scheme first; if no installed app handles it, the catch
                        // opens the same listing as a web URL instead.
                        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                        }

                        break;
                    case R.id.nav_support:
                        // Starts the no-ads purchase flow. Its result comes back through
                        // onActivityResult into bp, which then calls onProductPurchased or
                        // onBillingError.
                        bp.purchase(Dashboard.this,"com.galrelio.whatsgroups.noads");
                        break;
                    default:
                        break;
                }
                // The drawer closes after every item, including unknown ones, and returning true
                // marks the item as handled.
                myDrawer.closeDrawer(Gravity.START);
                return true;
            }
        });
    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        // Sets both flags at once so interstitials stop for the rest of this session. It hides the
        // banner and saves the flag with apply, an asynchronous write that later onCreate calls
        // read.
        Toast.makeText(Dashboard.this,"Purchased",Toast.LENGTH_SHORT).show();
        isPurchase = true;
        isPremium = isPurchase;
        mAdView.setVisibility(View.GONE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("isPurchase", isPurchase);
        editor.apply();

    }

    /**
     * Restored purchases do not touch the preference; only onProductPurchased writes "isPurchase".
     */
    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        // Gives the user a short notice only; the flags and banner are left as they were.
        Toast.makeText(Dashboard.this,"Purchasing Error",Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onBillingInitialized() {

    }

    /**
     * Fixed-size adapter over values; clicks use the row position, not getItem or getItemId.
     */
    public class CustomAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // Always fourteen rows, one per entry in values.
            return values.length;
        }
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a fresh list_item row on every call and fills textView1 with values[i].
            view = getLayoutInflater().inflate(R.layout.list_item,null);
            TextView textView = view.findViewById(R.id.textView1);
            textView.setText(values[i]);
            return view;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true for billing results; only other results reach the
        // superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onDestroy() {
        // Guarded because the processor may not exist if onCreate did not reach its creation.
        if (bp != null)
            bp.release();
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the toolbar's drawer button; other items fall through.
        if (myToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when it is already closed.
        if (myDrawer.isDrawerOpen(Gravity.START)) {
            myDrawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hides the banner when the stored flag is true. The isPurchase field is the default, so
     * before any purchase a missing key reads as false.
     */
    public void checkIsPurchased(){
        if(sharedPref.getBoolean("isPurchase",isPurchase)){
            mAdView.setVisibility(View.GONE);
        }
    }
}

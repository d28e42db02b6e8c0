/*
 * Lists the groups stored under the database node named by the "group" extra, using "myname" as
 * the toolbar title. Each onStart builds a FirebaseRecyclerAdapter that binds ModelClass children
 * of that node into group_item cards. Tapping a card opens its URL only when it has the group-link
 * prefix. onStop cleans the adapter up, and the banner follows the same "isPurchase" rule as
 * Dashboard.
 */
package com.galrelio.whatsgroups;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class LinkDetail extends AppCompatActivity {
    /**
     * Same prefix NewGroup requires before saving, so stored links are checked again before
     * opening.
     */
    private static final String GROUP_LINK_PREFIX = "https://chat.whatsapp.com/";
    private RecyclerView mBlogList;
    FirebaseDatabase database;
    DatabaseReference myRef;
    String gName;
    SharedPreferences sharedPref;
    AdView adView;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        gName = getIntent().getStringExtra("myname");
        toolbar.setTitle(gName);
        MobileAds.initialize(this, "YOUR_APP_ID");
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        mBlogList = findViewById(R.id.recyclerGroups);
        mBlogList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Reverse layout with stack-from-end draws the last child first, at the top of the list.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        mBlogList.setLayoutManager(linearLayoutManager);
        database = FirebaseDatabase.getInstance();
        // The path comes straight from the caller's "group" extra, for example "Buy and Sell" from
        // Dashboard row 1.
        myRef=database.getReference(getIntent().getStringExtra("group"));
        adView = findViewById(R.id.adView);
        // Hidden until loaded; the listener shows it only when the stored purchase flag is false.
        adView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Keep the banner hidden for users who bought the ad-free version
                if (!sharedPref.getBoolean("isPurchase", false)) {
                    adView.setVisibility(View.VISIBLE);
                }
            }
        });
        checkIsPurchased();

    }

    /**
     * Public and static with a single View constructor because the adapter builds holders from the
     * class itself.
     */
    public static class BlogViewHolder extends RecyclerView.ViewHolder {
        View mView;
        TextView title_text;
        RelativeLayout cardView;
        TextView group_name;
        TextView group_url;
        public BlogViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            title_text = mView.findViewById(R.id.textViewTitle);
            cardView = mView.findViewById(R.id.card_view);
            group_url = mView.findViewById(R.id.group_url);
            group_name = mView.findViewById(R.id.group_name);
        }

        public void setTitle(String title) {
            title_text.setText(title);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new adapter is attached on each start and observes myRef until onStop cleans it up.
        FirebaseRecyclerAdapter<ModelClass,BlogViewHolder> firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<ModelClass, BlogViewHolder>(
                ModelClass.class,
                R.layout.group_item,
                BlogViewHolder.class,
                myRef
        ) {
            @Override
            protected void populateViewHolder(BlogViewHolder viewHolder, final ModelClass model, int position) {
                viewHolder.setTitle(model.getTitle());
                // Every card shows the category title from "myname", not a value stored in the
                // entry.
                viewHolder.group_name.setText(gName);
                viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String link = model.getUrl();
                        if (link == null || !link.startsWith(GROUP_LINK_PREFIX)) {
                            Toast.makeText(LinkDetail.this, "Invalid Group Link", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Uri uri = Uri.parse(link);
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(intent);

                    }
                });

            }
        };
        mBlogList.setAdapter(firebaseRecyclerAdapter);

    }

    @Override
    protected void onStop() {
        // Stops the adapter's database listening, matching the adapter created in onStart.
        super.onStop();
        ((FirebaseRecyclerAdapter) mBlogList.getAdapter()).cleanup();
    }
    /**
     * Hides the banner only when the stored flag is true; a missing key reads as false.
     */
    public void checkIsPurchased(){
        Boolean isPurchase = false;
        isPurchase = sharedPref.getBoolean("isPurchase",isPurchase);
        if(isPurchase){
            adView.setVisibility(View.GONE);
        }
    }
}

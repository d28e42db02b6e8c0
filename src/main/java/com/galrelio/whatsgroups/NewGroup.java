/*
 * Collects a group name, an invite URL and a category for a new group, then hands them to
 * FirebaseHelper.save at the database root. Save runs only if the name is non-empty and the URL
 * starts with the required prefix, and it clears the form only when save returns true. The spinner
 * mirrors the chosen category into listName. The banner loads visible and is hidden only when
 * "isPurchase" is stored as true.
 */
package com.galrelio.whatsgroups;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.galrelio.whatsgroups.m_FireBase.FirebaseHelper;

public class NewGroup extends AppCompatActivity {
   SharedPreferences sharedPref;
    private AdView mAdView ;
    String url;
    /**
     * Required link prefix, compared character by character in the save handler.
     */
    String check="https://chat.whatsapp.com/";
    /**
     * Result of the prefix check: 0 when every prefix character matched, -1 on the first mismatch.
     */
    int flag=0;

    DatabaseReference db;
    FirebaseHelper helper;
    EditText nameEdit,urlEdit;
    TextView listName;
    Spinner chooseCatagorySpinner;

    /**
     * Fifteen labels, "Latest" first; the remaining fourteen match the "group" paths Dashboard
     * passes to LinkDetail.
     */
    String [] categories = { "Latest",
                             "Business & Earning",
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
        setContentView(R.layout.activity_new_group);
        Toolbar toolbar = findViewById(R.id.toolbarnew);
        toolbar.setTitle("Add New Group");
        MobileAds.initialize(this, "YOUR_APP_ID");
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        mAdView = findViewById(R.id.adViewNew);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Unlike the other screens, this banner is not hidden before loading; the call below hides
        // it for purchasers.
        mAdView.loadAd(adRequest);
        checkIsPurchased();
        db = FirebaseDatabase.getInstance().getReference();
        // The helper receives the root reference; the category label is passed separately on each
        // save.
        helper=new FirebaseHelper(db);
        nameEdit=findViewById(R.id.nameEditText);
        urlEdit=findViewById(R.id.editText11);
        final Button saveBtn=findViewById(R.id.saveBtn);
        chooseCatagorySpinner = findViewById(R.id.choose_catagory_spinner);
        listName=findViewById(R.id.list_name);
        ArrayAdapter spinner_adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, categories);
        chooseCatagorySpinner.setAdapter(spinner_adapter);
        chooseCatagorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Echoes categories[i] into listName; for example, i = 8 shows "Health". Other
                // positions leave the text unchanged.
                switch (i) {
                    case 0:
                        listName.setText("Latest");
                        break;
                    case 1:
                        listName.setText("Business & Earning");
                        break;
                    case 2:
                        listName.setText("Buy and Sell");
                        break;
                    case 3:
                        listName.setText("Community");
                        break;
                    case 4:
                        listName.setText("School & Education");
                        break;
                    case 5:
                        listName.setText("Food & Drinks");
                        break;
                    case 6:
                        listName.setText("Funny");
                        break;
                    case 7:
                        listName.setText("Games");
                        break;
                    case 8:
                        listName.setText("Health");
                        break;
                    case 9:
                        listName.setText("News & Politics");
                        break;
                    case 10:
                        listName.setText("Social");
                        break;
                    case 11:
                        listName.setText("Spiritual");
                        break;
                    case 12:
                        listName.setText("Sports");
                        break;
                    case 13:
                        listName.setText("Technology & Science");
                        break;
                    case 14:
                        listName.setText("Others");
                        break;
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Falls back to the first label when the selection is cleared.
                listName.setText("Latest");
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name=nameEdit.getText().toString();
                // Reads the label string from the categories array, which is what gets passed to
                // save.
                String group_catagory = chooseCatagorySpinner.getSelectedItem().toString();
                url=urlEdit.getText().toString();
                // The model is built before validation but is only saved if both checks below
                // pass.
                ModelClass modelClass=new ModelClass();
                modelClass.setTitle(name);
                modelClass.setUrl(url);
                // The link must start with the WhatsApp group invite prefix
                flag=0;
                for(int i = 0; i<check.length(); i++){
                    if(i >= url.length() || url.charAt(i) != check.charAt(i))
                    {
                        flag=-1;
                        break;
                    }
                }
                // The name is checked before the link, so an empty name reports only "Empty Group
                // Name".
                if(name.length()>0){
                    if(flag==0) {
                        // Fields are cleared and success is shown only when save returns true; a
                        // false result gives no message.
                        if (helper.save(modelClass,group_catagory)) {
                            nameEdit.setText("");
                            urlEdit.setText("");
                            Toast.makeText(NewGroup.this, "Added Successfully", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(NewGroup.this, "Invalid Group Link", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(NewGroup.this,"Empty Group Name",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }



    /**
     * Hides the already-loaded banner when the stored flag is true; a missing key reads as false.
     */
    public void checkIsPurchased(){
        Boolean isPurchase = false;
        isPurchase = sharedPref.getBoolean("isPurchase",isPurchase);
        if(isPurchase){
            mAdView.setVisibility(View.GONE);
        }
    }
}

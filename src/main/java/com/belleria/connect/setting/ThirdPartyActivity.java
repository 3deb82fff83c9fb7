/*
 * Shows a list of third-party service entries stored in a local database table and seeds that
 * table when it has no rows. When rows exist, `init` adds any of three named entries whose name
 * lookup comes back null, both to the shown list and to the database. When the table is missing or
 * empty, `init` inserts five default entries and then reloads the list from the database. After
 * that, `onResume` refills the adapter from the database on every return to the screen. The
 * toolbar title goes through the overridden `setTitle` methods into a separate `TextView`.
 */
package com.belleria.connect.setting;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.belleria.connect.R;
import com.belleria.connect.adapter.PartyAdapter;
import com.belleria.connect.data.PartyData;
import com.belleria.connect.db.DataBaseHelper;
import com.belleria.connect.db.DataBaseUtils;

import java.util.ArrayList;
import java.util.List;

public class ThirdPartyActivity extends AppCompatActivity {
    public static final String TAG = "ThirdPartyActivity";

    static {
        // Runs once when the class loads, before any instance exists. It lets compat widgets draw
        // vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Assigned in `findContentView`, which must run before `init` because `init` sets the adapter
     * on it.
     */
    private ListView exteasionsList;
    /**
     * Filled by `init`. `onResume` only uses it as a non-empty guard; the refreshed rows go to the
     * adapter, not to this field.
     */
    List<PartyData> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thirdparty);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The up arrow enabled here arrives as `android.R.id.home` in `onOptionsItemSelected`.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        findContentView();
        setViewListener();
        init();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uninit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(R.string.setting_third_party);
        // `onResume` also runs right after the first `onCreate`, so the list is reloaded once
        // immediately. Later resumes pick up rows changed by other screens.
        if (list != null && list.size() > 0) {
            if (exteasionsList != null && exteasionsList.getAdapter() != null) {
                PartyAdapter partyAdapter = (PartyAdapter) exteasionsList.getAdapter();
                // Hands a fresh query result to the adapter and redraws. The guard above skips
                // this when `init` left the list null or empty.
                partyAdapter.setList(DataBaseUtils.queryAllParty(this));
                partyAdapter.notifyDataSetChanged();
            }
        }
    }


    private void findContentView() {
        exteasionsList = (ListView) findViewById(R.id.extensions_list);
    }

    @Override
    public void setTitle(int titleId) {
        TextView titleTv =(TextView)findViewById(R.id.tvToolbarTitle);
        titleTv.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView titleTv =(TextView)findViewById(R.id.tvToolbarTitle);
        titleTv.setText(title);
    }

    private void setViewListener() {
    }

    private void init() {
        Resources resource = this.getResources();
        List<PartyData> partyList = null;
        DataBaseHelper helper = new DataBaseHelper(this);
        // If the table is missing, `partyList` stays null and the seeding branch below runs.
        boolean isTabelExist = helper.tabIsExist("Table_Party");
        if (isTabelExist) {
            partyList = DataBaseUtils.queryAllParty(this);
        }
        // Each named entry is added only when a lookup by that name returns null. That keeps later
        // launches from adding it again once it is stored.
        if (partyList != null && partyList.size() > 0) {
            list = partyList;
            if (DataBaseUtils.queryParty_name(this, resource.getString(R.string.thirdparty_TrainingPeaks)) == null) {
                PartyData trainingpeak = new PartyData();
                trainingpeak.setPartyName(resource.getString(R.string.thirdparty_TrainingPeaks));
                // Also appended to the list already on screen, so it shows without another query.
                list.add(trainingpeak);
                DataBaseUtils.insertParty(this, trainingpeak);
            }
            if (DataBaseUtils.queryParty_name(this, resource.getString(R.string.thirdparty_BelleriaCN)) == null) {
                PartyData CNPeak = new PartyData();
                CNPeak.setPartyName(resource.getString(R.string.thirdparty_BelleriaCN));
                list.add(CNPeak);
                DataBaseUtils.insertParty(this, CNPeak);
            }

            // A literal name, not a resource, so the name is the same in every locale; the lookup
            // and the insert must use the same literal.
            if (DataBaseUtils.queryParty_name(this, "Xingzhe") == null) {
                PartyData xingzhe = new PartyData();
                xingzhe.setPartyName("Xingzhe");
                list.add(xingzhe);
                DataBaseUtils.insertParty(this, xingzhe);
            }
        } else {
            PartyData party_x5e1 = new PartyData();
            PartyData party_strava = new PartyData();
            PartyData party_trainingPeak = new PartyData();
            PartyData party_BelleriaCN = new PartyData();
            PartyData party_xingzhe = new PartyData();

            party_x5e1.setPartyName(resource.getString(R.string.thirdparty_Belleria));
            party_strava.setPartyName(resource.getString(R.string.thirdparty_Strava));
            party_trainingPeak.setPartyName(resource.getString(R.string.thirdparty_TrainingPeaks));
            party_BelleriaCN.setPartyName(resource.getString(R.string.thirdparty_BelleriaCN));
            party_xingzhe.setPartyName("Xingzhe");

            // The order added here is not what gets shown, because the list is replaced below by
            // whatever order `queryAllParty` returns.
            list = new ArrayList<>();
            list.add(party_strava);
            list.add(party_x5e1);
            list.add(party_BelleriaCN);
            list.add(party_trainingPeak);
            list.add(party_xingzhe);

            for (PartyData aList : list) {
                DataBaseUtils.insertParty(this, aList);
            }
            // Re-reading from the database makes the shown list hold the stored rows rather than
            // these unsaved objects.
            list = DataBaseUtils.queryAllParty(this);
        }

        PartyAdapter mPartyAdapter = new PartyAdapter(this, list);
        exteasionsList.setAdapter(mPartyAdapter);
    }

    private void uninit() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow finishes the screen like the back key, then still falls through to the
        // superclass handler.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


}

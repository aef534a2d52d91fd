/*
 * Main screen: on first launch it seeds the database through DbHelper, then shows a master on/off
 * switch bound to the "enabled" preference and the stored records in a RecyclerView through
 * RecordsAdapter. The add button opens NewRecordDialogFragment. onNewItemCreated and
 * onItemModified forward a record to the adapter, so they rely on initView having run. A banner ad
 * is loaded after the views are set up.
 */
package org.nortavik.just_silence.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gc.materialdesign.views.Switch;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.splunk.mint.Mint;

import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

import org.nortavik.just_silence.R;
import org.nortavik.just_silence.model.Record;
import org.nortavik.just_silence.ui.adapter.RecordsAdapter;
import org.nortavik.just_silence.ui.fragment.NewRecordDialogFragment;
import org.nortavik.just_silence.ui.view.CustomSwitch;
import org.nortavik.just_silence.util.DbHelper;

public class MainActivity extends AppCompatActivity {

    /**
     * This field is set in initView; both public callbacks dereference it.
     */
    private RecordsAdapter recordsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");

        // setNavigationBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.primary));
        }

        // first_run defaults to true. It is cleared with a synchronous commit() before seeding, so
        // seeding is not repeated on later launches even if it fails.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("first_run", true)) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("first_run", false).commit();
            DbHelper.initDbWithData();
        }

        // The layout must be set before initView and the ad lookup call findViewById.
        setContentView(R.layout.activity_main);
        initView();

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void initView() {
        final TextView onOffText = (TextView) findViewById(R.id.on_off_text);
        final CustomSwitch onOffSwitch = (CustomSwitch) findViewById(R.id.on_off);
        onOffSwitch.setOncheckListener(new Switch.OnCheckListener() {
            @Override
            public void onCheck(Switch aSwitch, boolean isChecked) {
                // AlarmReceiver reads this key on every alarm with the same default of true. While
                // it is off, the receiver still re-arms next week's alarms but changes no volumes.
                PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putBoolean("enabled", isChecked).apply();
                onOffText.setText(isChecked ? R.string.on : R.string.off);
                onOffText.setTextColor(isChecked ? getResources().getColor(R.color.icons) : getResources().getColor(R.color.secondary_text));
            }
        });
        // The label starts from the stored value, using the same default of true as the receiver.
        onOffText.setText(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("enabled", true) ? R.string.on : R.string.off);
        onOffText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label toggles the switch to the inverse of its current state.
                onOffSwitch.setChecked(!onOffSwitch.isCheck());
            }
        });
        // The switch starts from the stored value, so it matches the label set above.
        onOffSwitch.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("enabled", true));


        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new SlideInLeftAnimator());
        // Slide-in animations last 300 ms for both added and removed items.
        recyclerView.getItemAnimator().setAddDuration(300);
        recyclerView.getItemAnimator().setRemoveDuration(300);

        // The adapter receives every record once here; later changes reach it only through the two
        // callbacks below.
        recordsAdapter = new RecordsAdapter(this, DbHelper.getAllRecords());
        recyclerView.setAdapter(recordsAdapter);
        findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewRecordDialogFragment.newInstance().show(getSupportFragmentManager(), "NewRecordDialogFragment");
            }
        });
    }

    /**
     * Called with a newly created record, which is forwarded to the adapter so the list shows it.
     */
    public void onNewItemCreated(Record record) {
        recordsAdapter.addNewItem(record);
    }

    /**
     * Called after a record has been edited, so the adapter can refresh the matching row.
     */
    public void onItemModified(Record record) {
        recordsAdapter.itemModified(record);
    }
}

package com.belleria.connect.setting;

import android.app.Fragment;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belleria.connect.R;

/**
 * Hosts LogFragment, the history of files sent to the devices (Settings "history").
 */
public class LogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        init(savedInstanceState);
    }

    /**
     * LogFragment sets the title in its onResume; it goes to the toolbar's own TextView.
     */
    @Override
    public void setTitle(int titleId) {
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText(title);
    }

    /**
     * Only on first creation: after recreation the fragment manager restores the existing
     * LogFragment.
     */
    private void init(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Fragment fm = new LogFragment();
            fm.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(R.id.container, fm, LogFragment.TAG).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}

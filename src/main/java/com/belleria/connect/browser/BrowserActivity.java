/*
 * Hosts BrowserFragment under a toolbar with an up arrow and passes the launching intent's extras
 * on as the fragment's arguments. Titles are written to a separate toolbar TextView, and the
 * toolbar's own title is blanked.
 */
package com.belleria.connect.browser;

import android.app.Fragment;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belleria.connect.R;

public class BrowserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        findContentView();
        setViewListener();
        init(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uninit();
    }

    @Override
    public void setTitle(int titleId) {
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText(title);
    }

    private void init(Bundle savedInstanceState) {
        // After a recreation the fragment manager restores the existing fragment, so adding one
        // only on first creation avoids a second copy in the container.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            Fragment fm = new BrowserFragment();
            fm.setArguments(bundle);
            getFragmentManager().beginTransaction().add(R.id.container, fm, BrowserFragment.TAG).commit();
        }
    }

    private void findContentView() {

    }

    private void setViewListener() {
    }

    private void uninit() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}

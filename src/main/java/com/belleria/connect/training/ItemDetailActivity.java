/*
 * Shows a detail screen by putting one fragment into R.id.container under a toolbar whose visible
 * title is a separate TextView. The setTitle overrides send any title to that view, and the Up
 * arrow acts as the Back key.
 */
package com.belleria.connect.training;

import android.app.Fragment;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belleria.connect.R;

/**
 * Hosts ItemDetailFragment. The intent extras ("plan_" and, for a plan with weeks, "StepsId")
 * become the fragment's arguments.
 */
public class ItemDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The visible title is tvToolbarTitle, set through the setTitle overrides.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // getSupportActionBar is set only by the setSupportActionBar call above, so these calls
        // must come after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The fragment is added only on a fresh start. After a recreation the FragmentManager
        // restores the one already added, and adding it again would stack a second copy in the
        // container.
        if (savedInstanceState == null) {
            Fragment fragment = new ItemDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, ItemDetailFragment.TAG)
                    .commit();
        }
    }

    /**
     * Both overloads write to tvToolbarTitle and assume the layout holds that view.
     */
    @Override
    public void setTitle(int resId) {
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // home is the Up arrow enabled in onCreate; it closes the screen like Back, and returning
        // true consumes the event.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

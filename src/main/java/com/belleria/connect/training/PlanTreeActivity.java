/*
 * Hosts TopicsTreeFragment under a toolbar whose title text scrolls as a marquee, passing the
 * launching intent's extras to the fragment as its arguments. Back presses, including the toolbar
 * home button, go to the fragment first, and it may consume them.
 */
package com.belleria.connect.training;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belleria.connect.R;

public class PlanTreeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's built-in title is blanked; titles are shown in tvToolbarTitle through the
        // setTitle overrides.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        TextView title = ((TextView) findViewById(R.id.tvToolbarTitle));
        title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        title.setFocusable(true);
        title.setFocusableInTouchMode(true);
        // A marquee scrolls only when the view is single-line and focused or selected; a repeat
        // limit of -1 makes it repeat forever.
        title.requestFocus();
        title.setSingleLine(true);
        title.setSelected(true);
        title.setMarqueeRepeatLimit(-1);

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
    public void setTitle(int resId) {

        TextView title = ((TextView) findViewById(R.id.tvToolbarTitle));
        title.setText(resId);

    }

    @Override
    public void setTitle(CharSequence title) {

        TextView titleTV = ((TextView) findViewById(R.id.tvToolbarTitle));
        titleTV.setText(title);

    }

    private void findContentView() {

    }

    private void setViewListener() {

    }

    private void init() {

        Bundle bundle = getIntent().getExtras();
        bundle.getSerializable("plan_");

        Fragment topicsTreeFragment = new  TopicsTreeFragment();
        // The extras, including "plan_", are handed to the fragment unchanged as its arguments.
        topicsTreeFragment.setArguments(bundle);

        getFragmentManager().beginTransaction()
                .add(R.id.container, topicsTreeFragment, TopicsTreeFragment.TAG)
                .commit();
    }

    private void uninit() {

    }

    @Override
    public void onBackPressed() {

        TopicsTreeFragment fragment;
        fragment = (TopicsTreeFragment) getFragmentManager().findFragmentByTag(TopicsTreeFragment.TAG);
        if (fragment != null) {
            // A true return means the fragment handled the press itself, so the activity is not
            // closed.
            if (fragment.onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // Home is routed through onBackPressed, so the up arrow behaves exactly like the back
            // key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}

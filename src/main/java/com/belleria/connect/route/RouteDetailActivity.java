/*
 * Hosts a RouteDetailFragment in the container, passing it the launching intent's extras. Titles
 * appear in a custom marquee TextView in the toolbar. Back presses, including the home arrow, are
 * offered to the fragment before the default handling runs.
 */
package com.belleria.connect.route;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belleria.connect.R;

public class RouteDetailActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);		
		// Clears the toolbar's built-in title so it does not show beside the custom TextView.
		toolbar.setTitle("");
	
		setSupportActionBar(toolbar);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		
		TextView mToolbarTextView = (TextView) findViewById(R.id.tvToolbarTitle);
		mToolbarTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		mToolbarTextView.setFocusable(true);
		mToolbarTextView.setFocusableInTouchMode(true);
		mToolbarTextView.requestFocus();
		mToolbarTextView.setSingleLine(true);
		mToolbarTextView.setSelected(true);
		// Selection and single-line mode are both needed for the marquee to scroll, and -1 repeats
		// it without limit.
		mToolbarTextView.setMarqueeRepeatLimit(-1);

		findContentView();
		setViewListener();
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		uninit();
	}

	private void findContentView() {

	}

	/**
	 * Both overloads redirect titles to the custom TextView, so any setTitle call on this
	 * activity, including one from a hosted fragment, changes the toolbar text.
	 */
	@Override
	public void setTitle(int titleId) {
		((TextView) findViewById(R.id.tvToolbarTitle)).setText(titleId);
	}

	@Override
	public void setTitle(CharSequence title) {
		((TextView) findViewById(R.id.tvToolbarTitle)).setText(title);
	}

	private void setViewListener() {
		
	}

	private void init() {
		// On recreation the tagged fragment is already restored, so returning here avoids adding a
		// second copy.
		if (getFragmentManager().findFragmentByTag(RouteDetailFragment.TAG) != null) return;
		Bundle arguments =getIntent().getExtras();
		RouteDetailFragment fragment = new RouteDetailFragment();
		fragment.setArguments(arguments);
		getFragmentManager().beginTransaction()
				.add(R.id.container, fragment, RouteDetailFragment.TAG).commit();
	}
	
	@Override
	public void onBackPressed() {
		final RouteDetailFragment f = (RouteDetailFragment) getFragmentManager()
				.findFragmentByTag(RouteDetailFragment.TAG);
		// A true result means the fragment handled back itself, so the activity's default back
		// handling is skipped. If no fragment is found, the default runs.
		if (f != null && f.onBackPressed()) {
			return;
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// With no break, control continues to the super call, and its result is what this
				// method returns.
				onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	private void uninit() {
	}
}

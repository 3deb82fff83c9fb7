/*
 * Hosts a RouteFragment in the container, giving it the launching intent's extras. Titles appear
 * in a custom scrolling toolbar TextView rather than the standard action bar title. Back presses,
 * including the toolbar's home arrow, go to the fragment first and reach the default handling only
 * when it does not consume them.
 */
package com.belleria.connect.route;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belleria.connect.R;

public class RouteActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);		
		// Blanks the toolbar's own title so only the custom TextView shows text.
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
		// A marquee scrolls only while the view is selected and single-line, and a repeat limit of
		// -1 makes it repeat indefinitely.
		mToolbarTextView.setSelected(true);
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
	 * Both setTitle overloads write to the custom TextView instead of the activity title, so
	 * fragments calling getActivity().setTitle change the toolbar text.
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
		// After recreation the fragment manager restores the tagged fragment itself, and adding
		// another would stack a duplicate.
		if (getFragmentManager().findFragmentByTag(RouteFragment.TAG) != null) {
			return;
		}
		Bundle arguments =getIntent().getExtras();
		RouteFragment fragment = new RouteFragment();
		fragment.setArguments(arguments);
		getFragmentManager().beginTransaction()
				.add(R.id.container, fragment, RouteFragment.TAG).commit();
	}
	
	@Override
	public void onBackPressed() {
		final RouteFragment f = (RouteFragment) getFragmentManager()
				.findFragmentByTag(RouteFragment.TAG);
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
				// There is no break, but as the only case it falls through to the super call,
				// whose result is returned.
				onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	private void uninit() {
	}
}

package com.belleria.connect.route;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belleria.connect.R;

/**
 * Hosts AllRouteDetailFragment for a route from the server or Strava. AllRouteFragment starts it
 * with the route as the Serializable extra "route"; the extras are passed on as the fragment's
 * arguments.
 */
public class AllRouteDetailActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The title shows in tvToolbarTitle, so the toolbar's built-in title is cleared.
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setDisplayShowHomeEnabled(true);

		if (savedInstanceState == null) {
			AllRouteDetailFragment fragment = new AllRouteDetailFragment();
			fragment.setArguments(getIntent().getExtras());
			getFragmentManager().beginTransaction()
					.add(R.id.container, fragment, AllRouteDetailFragment.TAG).commit();
		}
	}

	@Override
	public void setTitle(int titleId) {
		((TextView) findViewById(R.id.tvToolbarTitle)).setText(titleId);
	}

	@Override
	public void setTitle(CharSequence title) {
		((TextView) findViewById(R.id.tvToolbarTitle)).setText(title);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

package com.belleria.connect.route;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belleria.connect.R;

/**
 * Hosts DirectionFragment (route planning). It passes the intent extras ("_id"/"_type" of a route
 * to edit, or none for a new one) on as the fragment's arguments and lets the fragment handle back
 * presses first.
 */
public class DirectionActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The visible title is tvToolbarTitle, set through the setTitle overrides.
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setDisplayShowHomeEnabled(true);

		if (savedInstanceState == null) {
			DirectionFragment fragment = new DirectionFragment();
			fragment.setArguments(getIntent().getExtras());
			getFragmentManager().beginTransaction()
					.add(R.id.container, fragment, DirectionFragment.TAG).commit();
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
	public void onBackPressed() {
		final DirectionFragment f = (DirectionFragment) getFragmentManager()
				.findFragmentByTag(DirectionFragment.TAG);
		// A true result means the fragment handled back itself, so the activity stays open.
		if (f != null && f.onBackPressed()) {
			return;
		}
		super.onBackPressed();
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

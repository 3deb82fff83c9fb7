/*
 * Lets the user type a place query and pick a result. Each text change is passed to the adapter's
 * search. A tapped row's key/value place map goes to the DirectionFragment found under its tag,
 * and then this fragment hides the keyboard, restores the direction title and removes itself.
 * Views are looked up in onViewCreated and wired only in onActivityCreated, so the adapter and
 * listeners are attached after the list and search view exist.
 */
package com.belleria.connect.route;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.belleria.connect.R;
import com.belleria.connect.adapter.MMapSearchAdapter;

import java.util.HashMap;

public class MMapSearchFragment extends Fragment implements AdapterView.OnItemClickListener{

	public static final String TAG = "MMapSearchFragment";
	// View
    private ListView mlvSearch;
	private SearchView msearchView;
	//Model
	private MMapSearchAdapter mMMapSearchAdapter;
	

	@Override
 	public View onCreateView(LayoutInflater inflater, ViewGroup container,
 			Bundle savedInstanceState) {
 		return inflater.inflate(R.layout.fragment_mmapsearch, container, false);
 	}

 	@Override
 	public void onViewCreated(View view, Bundle savedInstanceState) {
 		super.onViewCreated(view, savedInstanceState);
 		findContentView();
 	}

 	@Override
 	public void onActivityCreated(Bundle savedInstanceState) {
 		super.onActivityCreated(savedInstanceState);
 		// Retaining the instance keeps this fragment object across configuration changes, but its
 		// views are still rebuilt, which is why they are looked up again in onViewCreated.
 		setRetainInstance(true);
 		setViewListener();
 		init();
 	}

 	private void findContentView() {
 		mlvSearch = (ListView)getView().findViewById(R.id.list);
		msearchView =(SearchView)getView().findViewById(R.id.searchView);
 	}

 	@Override
 	public void onResume() {
 		super.onResume();
 		getActivity().setTitle(R.string.search_place);
 	}

 	@Override
 	public void onDestroyView() {
 		super.onDestroyView();
 		uninit();
 	}


 	private void setViewListener() {
		
	}
 	private void init() {
		mMMapSearchAdapter = new MMapSearchAdapter(getActivity());
		mlvSearch.setAdapter(mMMapSearchAdapter);
 		mlvSearch.setOnItemClickListener(this);
		msearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves submit to the SearchView's default handling, since
				// filtering already happens on every change below.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				Log.d("penny", "onQueryTextChange="+newText);
				// Every keystroke triggers a new adapter search, including clearing the field,
				// which passes an empty string.
				mMMapSearchAdapter.search(newText);
				return false;
			}
		});
		// Opens the search field already expanded so the user can type at once.
		msearchView.onActionViewExpanded();
 	}

 	private void uninit() {
	}
	


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, String> place = mMMapSearchAdapter.getItem(position);
		DirectionFragment fragment = (DirectionFragment) (getFragmentManager().findFragmentByTag(DirectionFragment.TAG));
		// If no DirectionFragment is found, the chosen place is dropped, but the keyboard is still
		// hidden and this fragment is still removed.
		if (fragment != null){
			fragment.onMMapSearchPlace(place);
		}
		hideKeyboardFrom(getActivity(), msearchView);
		getActivity().setTitle(R.string.title_direction);
		getFragmentManager().beginTransaction().remove(this).commit();
	}

	public static void hideKeyboardFrom(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}

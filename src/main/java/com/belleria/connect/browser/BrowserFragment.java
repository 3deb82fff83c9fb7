/*
 * Lists the importable files in the app's external "import" folder and sends a tapped file to
 * ImportActivity, deleting the file once the import reports one of the handled results. Setup is
 * spread across lifecycle callbacks in order. onCreate enables the menu, onViewCreated finds the
 * list view, and onActivityCreated attaches the click listener and builds the list and adapter.
 * Each onResume then rescans the folder into that list. When no matching files exist, the empty
 * view shows the storage path, which the info menu item also shows in a dialog.
 */
package com.belleria.connect.browser;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belleria.connect.ImportActivity;
import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.adapter.BrowserAdapter;
import com.belleria.connect.uiComp.MyDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class BrowserFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    public final static String TAG = "BrowserFragment";

    private BrowserAdapter mAdapter;
    private ArrayList<File> mlist;
    private String storageDirectory;
    private String browserFolderPath;
    private ListView mlistView;
    private File selectedFile;

    public BrowserFragment() {
        // The folder path comes from the application-wide context, not from an attached activity.
        this.browserFolderPath = MainApplication.mContext.getExternalFilesDir("import").getPath();
    }

    public static BrowserFragment newInstance(Bundle bundle) {
        BrowserFragment fragment = new BrowserFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findContentView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 儲存
        setRetainInstance(true);
        setViewListener();
        init();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    private void findContentView() {
        mlistView = (ListView) getView().findViewById(R.id.list);
    }

    private void setViewListener() {
        mlistView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshData();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        uninit();
    }

    private void init() {
        // Keeps the part of the path from "/Android/" onward for display. For example,
        // "/storage/emulated/0/Android/data/pkg/files/import" becomes
        // "/Android/data/pkg/files/import".
        storageDirectory = browserFolderPath.substring(browserFolderPath.indexOf("/Android/"));

        mlist = new ArrayList<File>();
        View emptyView = getView().findViewById(R.id.layoutEmpty);
        TextView tvMsg = (TextView) emptyView.findViewById(R.id.tvMsg);
        tvMsg.setText(getString(R.string.storage_directory) + "\n" + storageDirectory);
        tvMsg.setVisibility(View.VISIBLE);
        tvMsg.setTextColor(getActivity().getResources().getColor(R.color.colorGray));
        mlistView.setEmptyView(emptyView);

        mAdapter = new BrowserAdapter(getActivity(), mlist);
        mlistView.setAdapter(mAdapter);
    }

    /**
     * Builds the new list first, then refills the same list object that init gave the adapter and
     * notifies the adapter. Subdirectories, and names for which ImportActivity.getFileType returns
     * null, are left out.
     */
    public void refreshData() {
        ArrayList<File> newFileList = new ArrayList<>();
        for (File file : getBrowserDirectory().listFiles()) {
            if (!file.isDirectory()) {
                ImportActivity.FileType type = ImportActivity.getFileType(file.getName());
                if (type != null) {
                    newFileList.add(file);
                }
            }
        }
        mlist.clear();
        mlist.addAll(newFileList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_browser, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The info item shows the storage path in a one-button dialog whose callback does nothing.
        if (id == R.id.action_info) {
            MyDialogFragment.OneBtnDialogCallback callback = new MyDialogFragment.OneBtnDialogCallback() {

                @Override
                public void clickButton() {
                    //do nothing
                }
            };
            HashMap<String, String> arguments = new HashMap<String, String>();
            arguments.put("pos_btn_text", MainApplication.mContext.getString(R.string.ok));
            arguments.put("msg_text", MainApplication.mContext.getString(R.string.storage_directory) + "\n" + storageDirectory);
            new MyDialogFragment(callback, arguments).show(getFragmentManager(), "Prompt");

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Stored in a field so onActivityResult knows which file to delete after the import
        // returns under request code 456.
        selectedFile = mAdapter.getItem(position);
        Uri uri = Uri.fromFile(selectedFile);
        Intent intent = new Intent(BrowserFragment.this.getActivity(), ImportActivity.class);
        intent.setData(uri);
        startActivityForResult(intent, 456);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 456) {
            // Result codes 1 to 4 all delete the file and rescan the folder. Any other code, such
            // as a cancel, keeps the file listed.
            if (resultCode == 1) {
                boolean delete = selectedFile.delete();
                Log.d(TAG, "delete file~" + selectedFile.getPath() + "(" + String.valueOf(delete) + ")");
                refreshData();
            } else if (resultCode == 2 || resultCode == 3 || resultCode == 4) {
                boolean delete = selectedFile.delete();
                Log.d(TAG, "delete file~" + selectedFile.getPath() + "(" + String.valueOf(delete) + ")");
                refreshData();
            }
        }
    }

    private File getBrowserDirectory() {
        File dir = new File(browserFolderPath);
        // Creates the folder on demand so that refreshData's listFiles scans an existing
        // directory.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    @Override
    public void onClick(View v) {

    }

    private void uninit() {
    }

}

/*
 * An Android screen for editing one page of a connected X2 device: its name, its layout and the
 * fields the layout shows. onCreate binds to X2HandleService. Once the service connects, the
 * screen loads the page at the "position" extra and fills a horizontally snapping RecyclerView
 * with the candidate layouts. Each change to the name, the layout or a field is written into mPage
 * and also sent to the service while bound. Field editing goes through FieldSettingActivity via
 * startActivityForResult. Deletion is left to the caller, which receives RESULT_OK. mPage stays
 * null until onServiceConnected, so every handler that touches it depends on the service having
 * connected first.
 */
package com.belleria.connect.device.x2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.device.ble.x2.X2Page;
import com.belleria.connect.device.ble.x2.X2PageField;
import com.belleria.connect.device.ble.x2.X2Utility;
import com.belleria.connect.uiComp.CirclePagerIndicatorDecoration;
import com.belleria.connect.uiComp.MyDialogFragment;
import com.belleria.connect.uiComp.SnapPagerScrollListener;
import com.belleria.connect.view.EditTextBackEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Implements FieldSelectedListener so that a field tapped inside any layout item of the adapter
 * reaches onEdit with its index in mFieldlist.
 */
public class PageSettingActivity extends AppCompatActivity implements FieldAdapter.FieldSelectedListener {

    private static final String TAG = PageSettingActivity.class.getSimpleName();
    private Context mContext;
    private EditTextBackEvent metName;
    private RecyclerView mRecyclerView;
    private LayoutAdapter mLayoutAdapter;
    private boolean mbBindService = false;
    private X2Page mPage;
    /**
     * Index of the edited page inside the service, taken from the "position" extra (-1 when
     * absent). It is passed to getPage and to every service setter.
     */
    private int mPosition;
    /**
     * One entry per pager item, so a snapped adapter position maps directly to a PAGE_TYPE through
     * this list.
     */
    private ArrayList<X2Page.PAGE_TYPE> mLayoutlist = new ArrayList<>();
    /**
     * Working field list shared with the adapter: the page's own fields first, then default fields
     * not yet present. The page itself keeps only a prefix of this list, sized by its layout.
     */
    private ArrayList<X2PageField> mFieldlist = new ArrayList<>();
    /**
     * Made clickable only while the name field has focus, so it can take taps outside the field
     * during editing.
     */
    private View mview_null;
    private X2HandleService mService;
    /**
     * Request code for FieldSettingActivity; onActivityResult accepts results only for this code.
     */
    public static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up before init binds the service, because the connection callback
        // (refreshData) uses metName, mRecyclerView and mview_null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pagesetting);
        mContext = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        findContentView();
        setViewListener();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the listener and the binding so the service no longer calls back into a destroyed
        // activity.
        uninit();
    }

    private void findContentView() {
        metName = findViewById(R.id.etName);
        mRecyclerView = findViewById(R.id.recycler_view);
        mview_null = findViewById(R.id.view_null);
    }

    private void setViewListener() {
        metName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Clearing focus on DONE fires onFocusChange, which saves the name. Returning
                // false leaves the default DONE handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.d(TAG, "onEditorAction IME_ACTION_DONE");
                    metName.clearFocus();
                    return false;//hide keyboard
                }
                return false;
            }
        });
        metName.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener() {

            @Override
            public void onImeBack(EditTextBackEvent ctrl, String text) {
                Log.d(TAG, "onImeBack: " + text);
                // Leaving the keyboard with the back key also clears focus, so the name is saved
                // on this path too.
                metName.clearFocus();
            }
        });
        metName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d(TAG, "onFocusChange: " + Boolean.toString(hasFocus));
                // Losing focus is the one point where the typed name is committed to the page and
                // the service.
                if (!hasFocus) {
                    refreshPageName();
                    mview_null.setClickable(false);
                } else {
                    mview_null.setClickable(true);
                }
            }
        });
        mview_null.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick mview_null");
                // A tap here only switches the overlay off once the name field has already lost
                // focus; while it still has focus, the overlay stays clickable.
                if (!metName.hasFocus()) {
                    mview_null.setClickable(false);
                }
            }
        });
    }

    /**
     * Moves focus to the settings container, which takes it away from the name field.
     */
    private void clearFocus(){
        ((LinearLayout) findViewById(R.id.layoutSetting)).requestFocus();
    }

    //touch keyboard esc
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch events are inspected here before any child view handles them, so a tap anywhere
        // can end name editing.
        View v = getCurrentFocus();

        if (v instanceof EditTextBackEvent) {
            View view = getCurrentFocus();
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Converts screen coordinates into the focused view's parent coordinates. For example,
            // with a view at screen x 100 and left 20, a touch at raw x 90 gives 90+20-100 = 10,
            // which is below left 20 and so falls outside the view.
            float x = ev.getRawX() + view.getLeft() - location[0];
            float y = ev.getRawY() + view.getTop() - location[1];
            // Only the release of a touch outside the view counts. The right edge is exclusive and
            // the bottom edge inclusive.
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < view.getLeft() || x >= view.getRight()
                    || y < view.getTop() || y > view.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                if( v.equals(metName)){
                    metName.clearFocus();
                }
            }

        }
        // The event is always passed on, so ending the edit never swallows the tap.
        return super.dispatchTouchEvent(ev);
    }

    private void refreshPageName() {
        Log.d(TAG, "refreshPageName");
        // The text is trimmed, so a name of only spaces is stored as an empty name. It is always
        // saved into mPage, which therefore must already be loaded, but it reaches the service
        // only while bound.
        String name = metName.getText().toString().trim();
        mPage.setName(name);
        if (mbBindService) {
            mService.setPageName(mPosition, mPage.getName());
        }
    }

    @Override
    public void setTitle(int titleId) {
        // The toolbar's own title is blanked in onCreate, so both setTitle overloads write to this
        // custom TextView instead.
        TextView tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText(title);
    }

    private void init() {
        Intent intent = getIntent();
        // getExtras() is read directly, so the launching intent must carry extras. A missing
        // position yields -1.
        mPosition = intent.getExtras().getInt("position", -1);
        // BIND_AUTO_CREATE starts the service if needed. The result arrives asynchronously in
        // mConnection.
        bindService(new Intent(PageSettingActivity.this, X2HandleService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    private void prepareFieldlist() {
        // Tops mFieldlist up to the size of the default list. Defaults whose id is already present
        // are removed, and the first "missing count" of the remaining ones are appended.
        ArrayList<X2PageField> totallist = X2Utility.getDefaultFieldList();
        // Example: with 8 defaults (ids 1..8) and page fields 3 and 5, subposition is 6. The
        // remaining defaults are 1,2,4,6,7,8, and all six are appended, giving 8 fields.
        int subposition = totallist.size() - mFieldlist.size();
        if (subposition > 0) {
            ArrayList<Integer> currentPagelist = new ArrayList<>();
            for (final X2PageField f : mFieldlist) {
                currentPagelist.add(f.id);
            }
            Iterator<X2PageField> it = totallist.iterator();
            while (it.hasNext()) {
                X2PageField f = it.next();
                if (currentPagelist.contains(f.id)) {
                    it.remove();
                }
            }
            // If the page holds an id that is not among the defaults, fewer defaults are removed
            // than counted. For example, page fields 3 and 9 leave 7 remaining, and only the first
            // 6 (1,2,4,5,6,7) are appended, so 8 is left out.
            mFieldlist.addAll(totallist.subList(0, subposition)); //add not exist field list
            Log.d(TAG, "mFieldlist---");
            for (X2PageField field : mFieldlist) {
                Log.d(TAG, " " + getString(field.nameID) + "/" + field.id);
            }
        }
    }

    /**
     * Returns the height available for a layout item: display height minus status bar, default
     * action bar and nav_header_height. Each platform resource counts as 0 when it is not found.
     */
    private int getLayoutViewHeight() {
        int statusBarHeight = 0;
        int actionBarHeight = 0;

        int statusBarResourceId = getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarResourceId > 0) {
            statusBarHeight = getApplicationContext().getResources().getDimensionPixelSize(statusBarResourceId);
        }

        int actionBarResourceId = getApplicationContext().getResources().getIdentifier("action_bar_default_height", "dimen", "android");
        if (actionBarResourceId > 0) {
            actionBarHeight = getApplicationContext().getResources().getDimensionPixelSize(actionBarResourceId);
        }

        Log.d(TAG, "status_bar_height=" + statusBarHeight);
        Log.d(TAG, "action_bar_default_height=" + actionBarHeight);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        Log.d(TAG, "width=" + width);
        Log.d(TAG, "height=" + height);

        float nav_header_height = getResources().getDimension(R.dimen.nav_header_height);
        Log.d(TAG, "nav_header_height=" + nav_header_height);
        // The header height is truncated to an int. For example, 2000 - 63 - 0 - (int)168.5 gives
        // 1769.
        return height - statusBarHeight - actionBarHeight - (int) nav_header_height;
    }

    private void uninit() {
        // The listener is removed before unbinding, while mService is still reachable. mService is
        // null only if the service never connected.
        if (mService != null) {
            mService.unRegisterX2ServiceListener(mlistener);
        }
        unbindService(mConnection);
        mbBindService = false;
        Log.d(TAG, "X2HandleService unbindService");
    }

    private void refreshData() {
        Log.d(TAG, "refreshData");
        // With no page loaded, nothing is built; only the overlay is disabled below.
        if (mPage != null) {
            Log.d(TAG, mPage.getName());
            Log.d(TAG, mPage.getType().name());
            ArrayList<X2PageField> fieldlist = mPage.getFieldList();
            Log.d(TAG, "FieldList---");
            for (X2PageField field : fieldlist) {
                Log.d(TAG, " " + getString(field.nameID) + "/" + field.id);
            }

            //set title
            metName.setText(mPage.getName());

            mLayoutlist.clear();
            mFieldlist.clear();

            //set initial layout list
            Layout.PageType pageType = Layout.getPageType(mPage.getType());

            // The name editor is hidden whenever a page loads, so name editing cannot be reached
            // from this screen.
            metName.setVisibility(View.GONE);
            // The page's category decides the candidates: three layouts each for altimeter,
            // navigation and training pages, and ten data layouts for everything else.
            if (pageType == Layout.PageType.Altimeter) {
                mLayoutlist.add(X2Page.PAGE_TYPE.ELEVATION_0);
                mLayoutlist.add(X2Page.PAGE_TYPE.ELEVATION_1);
                mLayoutlist.add(X2Page.PAGE_TYPE.ELEVATION_2);
            } else if (pageType == Layout.PageType.Navigation) {
                mLayoutlist.add(X2Page.PAGE_TYPE.MAP_0);
                mLayoutlist.add(X2Page.PAGE_TYPE.MAP_1);
                mLayoutlist.add(X2Page.PAGE_TYPE.MAP_2);
            } else if (pageType == Layout.PageType.Training) {
                mLayoutlist.add(X2Page.PAGE_TYPE.TRAINING_0);
                mLayoutlist.add(X2Page.PAGE_TYPE.TRAINING_1);
                mLayoutlist.add(X2Page.PAGE_TYPE.TRAINING_2);
            } else {
                mLayoutlist.add(X2Page.PAGE_TYPE.DATA_1);
                mLayoutlist.add(X2Page.PAGE_TYPE.DATA_11);
                mLayoutlist.add(X2Page.PAGE_TYPE.DATA_111);
                mLayoutlist.add(X2Page.PAGE_TYPE.DATA_1111);
                mLayoutlist.add(X2Page.PAGE_TYPE.DATA_1112);
                mLayoutlist.add(X2Page.PAGE_TYPE.DATA_212);
                mLayoutlist.add(X2Page.PAGE_TYPE.DATA_1122);
                mLayoutlist.add(X2Page.PAGE_TYPE.DATA_2112);
                mLayoutlist.add(X2Page.PAGE_TYPE.DATA_1222);
                mLayoutlist.add(X2Page.PAGE_TYPE.DATA_2222);
            }

            //layout list
            final int currentmItem = mLayoutlist.indexOf(mPage.getType());

            //field list
            mFieldlist.addAll(mPage.getFieldList());
            // The page's fields come first, so the prefix that each layout shows starts with what
            // the page already had.
            prepareFieldlist();

            mLayoutAdapter = new LayoutAdapter(this, mLayoutlist);
            mLayoutAdapter.setPageType(Layout.getPageType(mPage.getType()));
            // Every layout item draws from this same list, so a field edit shows in all candidate
            // layouts.
            mLayoutAdapter.setFieldlist(mFieldlist);
            mLayoutAdapter.setFieldSelectedListener(this);
            int height = getLayoutViewHeight();
            mLayoutAdapter.setLayoutViewHeight(height);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecyclerView.setLayoutManager(mLayoutManager);

            //pager
            PagerSnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(mRecyclerView);
            mRecyclerView.addItemDecoration(new CirclePagerIndicatorDecoration());
            // Fires when the pager settles on an item. Only a real layout change updates the page.
            SnapPagerScrollListener.OnChangeListener listener = new SnapPagerScrollListener.OnChangeListener() {
                @Override
                public void onSnapped(int position) {
                    Log.d(TAG, "onSnapped~" + position);
                    X2Page.PAGE_TYPE type = mLayoutlist.get(position);
                    Log.d(TAG, "layout~" + type.name());
                    if (mPage.getType() != type) {
                        Log.d(TAG, " change layout~" + type.name());
                        mPage.setType(type);
                        // The page keeps the first N entries of mFieldlist, where N is the new
                        // layout's field count. mFieldlist itself is never shortened, so switching
                        // back to a larger layout brings the other fields back.
                        mPage.setFieldList(getFieldlist(mPage.getType()));
                        if (mbBindService) {
                            mService.setPageTypeAndFieldList(mPosition, type, mPage.getFieldList());
                        }
                    }
                }
            };

            mRecyclerView.addOnScrollListener(new SnapPagerScrollListener(snapHelper, 1, false, listener));
            mRecyclerView.setAdapter(mLayoutAdapter);

            //set position
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.scrollToPosition(currentmItem);
                }
            });
        }

        mview_null.setClickable(false);

    }

    /**
     * Binding callbacks. On connect, the service is stored, the flag is set, the listener is
     * registered, the page is loaded and the UI is built. On disconnect, only the flag is cleared
     * and mService keeps its reference.
     */
    private ServiceConnection mConnection = new ServiceConnection() {


        @Override
        public void onServiceConnected(ComponentName className, IBinder merssage) {

            X2HandleService.LocalBinder binder = (X2HandleService.LocalBinder) merssage;
            mService = binder.getService();
            mbBindService = true;
            Log.d(TAG, "X2HandleService onServiceConnected");
            mService.registerX2ServiceListener(mlistener);

            mPage = mService.getPage(mPosition);

            refreshData();
            // Rebuilds the menu, so onCreateOptionsMenu can now apply the "deletable" extra.
            invalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mbBindService = false;
        }

    };


    /**
     * Reports results of page writes and device errors. Success toasts are posted with
     * runOnUiThread; errors go straight to Utils.showErrorDialog.
     */
    private X2HandleService.X2ServiceListener mlistener = new X2HandleService.X2ServiceListener() {

        @Override
        public void onPageWrite(final boolean success) {
            super.onPageWrite(success);
            if (!success) {
                Utils.showErrorDialog((Activity) mContext, getString(R.string.x2_command_fail));
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            Toast.makeText(mContext, R.string.page_write_success, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }

        @Override
        public void onDeviceDisconnected(String address) {
            super.onDeviceDisconnected(address);
            Utils.showErrorDialog((Activity) mContext, getString(R.string.x2_device_disconnected));
        }


        @Override
        public void onError(String errorMessage, int errorCode) {
            super.onError(errorMessage, errorCode);
            Utils.showErrorDialog((Activity) mContext, getString(R.string.x2_error));
        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_page_setting, menu);
        // The add action is always hidden on this screen.
        menu.findItem(R.id.action_add).setVisible(false);
        // The delete item's visibility follows the "deletable" extra only once the page is loaded.
        // Before that it keeps the visibility given in the menu resource; onServiceConnected
        // rebuilds the menu once the page is loaded.
        if (mPage != null) {
            Intent intent = getIntent();
            boolean deletable = intent.getBooleanExtra("deletable", false);
            menu.findItem(R.id.action_delete).setVisible(deletable);
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false reports any touch that no view handled as unhandled.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_delete) {

            MyDialogFragment.TwoBtnDialogCallback listener = new MyDialogFragment.TwoBtnDialogCallback() {
                @Override
                public void clickPositiveButton() {
                    Intent intent = new Intent();
                    // Copies the incoming extras, including position, into the result so the
                    // caller can identify and delete the page. The dialog's cancel button does
                    // nothing.
                    intent.putExtras(getIntent());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                @Override
                public void clickNegativeButton() {
                }
            };

            HashMap<String, String> options = new HashMap<>();
            options.put("title_text", MainApplication.mContext.getString(R.string.prompt));
            options.put("pos_btn_text", MainApplication.mContext.getString(R.string.ok));
            options.put("neg_btn_text", MainApplication.mContext.getString(R.string.cancel));
            options.put("msg_text", MainApplication.mContext.getString(R.string.delete_page));
            MyDialogFragment fragment = new MyDialogFragment(listener, options);
            fragment.show(getFragmentManager(), "Delete");
        }

        // Every item, including handled ones, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEdit(int position) {
        Log.d(TAG, "onEdit");
        X2PageField field = mFieldlist.get(position);
        Intent intent = new Intent(this, FieldSettingActivity.class);
        intent.putExtra("X2PageField", field);
        intent.putExtra("position", position);
        this.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // A null field or a missing position (-1) leaves everything unchanged.
            X2PageField field = (X2PageField) data.getSerializableExtra("X2PageField");
            int position = data.getIntExtra("position", -1);
            if (field != null && position != -1) {
                Log.d(TAG, "X2PageField~" + getString(field.nameID) + "/" + field.id);
                Log.d(TAG, "position~" + position);
                // The adapter is fully redrawn because all layout items share mFieldlist. The
                // page's prefix is then rebuilt for its current layout.
                mFieldlist.set(position, field);
                mLayoutAdapter.notifyDataSetChanged();
                mPage.setFieldList(getFieldlist(mPage.getType()));
                if (mbBindService) {
                    mService.setPageTypeAndFieldList(mPosition, mPage.getType(), mPage.getFieldList());
                }
            }
        }
    }

    /**
     * Returns the first N entries of mFieldlist, where N is the layout's field count. For example,
     * N=4 with 8 entries returns the first four. If N is 0 or less, the result is empty; if
     * mFieldlist is shorter than N, the whole list is returned.
     */
    private ArrayList<X2PageField> getFieldlist(X2Page.PAGE_TYPE type) {
        ArrayList<X2PageField> fieldlist = new ArrayList<>();
        int num = Layout.getFieldNum(type);
        if (num > 0) {
            for (final X2PageField f : mFieldlist) {
                fieldlist.add(f);
                num--;
                if (num == 0) {
                    break;
                }
            }
        }
        return fieldlist;
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // Back only logs and finishes. No result is set here, so the caller sees RESULT_CANCELED
        // and nothing is deleted.
        super.onBackPressed();
    }
}

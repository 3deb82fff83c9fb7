/*
 * Lists the pages of a connected X2 device so the user can reorder, hide, add and edit them, with
 * every change forwarded to a bound X2HandleService. Binding starts in onCreate. Once connected,
 * the activity registers a listener, asks the service to read the language pack and the page list,
 * and builds a PageAdapter over the service's list. Service callbacks arrive on a non-UI path and
 * are posted back with runOnUiThread before views are touched. The Add menu item stays hidden
 * until the language pack arrives, because new page names are built from that language.
 */
package com.belleria.connect.device.x2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnevel.blelib.bean.Config;
import com.belleria.connect.R;
import com.belleria.connect.device.ble.x2.X2Page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PageActivity extends AppCompatActivity{

    private static final String TAG = "PageActivity";

    /**
     * Set in onCreateOptionsMenu and used later by onLanguagePackRead to reveal the Add item.
     */
    private Menu mMenu;

    public static final int REQUEST_CODE = 1;

    private Context mContext;

    private RecyclerView mRecyclerPage;
    private PageAdapter mAdapter;

    private X2HandleService mService;
    /**
     * True only between onServiceConnected and disconnect or unbind; every service call below is
     * guarded by it, because mService stays non-null after unbinding.
     */
    private boolean mbBindService = false;
    /**
     * Stays null until onLanguagePackRead; getNewPageName passes it to Utils to build the name
     * prefix.
     */
    private Config.LANGUAGE_TYPE mlanguage_type;

    /**
     * Every callback calls the super implementation first, then reacts; error, disconnect and
     * failed-write callbacks each show a modal error dialog on this activity.
     */
    private X2HandleService.X2ServiceListener mlistener = new X2HandleService.X2ServiceListener() {
        @Override
        public void onRefreshPageList(ArrayList<X2Page> list) {
            super.onRefreshPageList(list);
            Log.d(TAG,"onRefreshPageList");
            PageActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The adapter reads its rows from the service's list, so a full notify is
                    // enough to show the refreshed pages.
                    refreshData(list);
                }
            });
        }
        @Override
        public void onLanguagePackRead(Config.language_msg languagePack) {
            super.onLanguagePackRead(languagePack);
            mlanguage_type = languagePack.getCurLanguage();
            // The adapter language is set before the menu change is posted; rows use it the next
            // time they are bound.
            mAdapter.setLANGUAGE_TYPE(mlanguage_type);
            Log.d(TAG,"onLanguagePackRead mlanguage_type:"+mlanguage_type.name());
            PageActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMenu.findItem(R.id.action_add).setVisible(true);
                }
            });
        }

        @Override
        public void onPageWrite(boolean isSuccess) {
            super.onPageWrite(isSuccess);
            if(!isSuccess){
                Utils.showErrorDialog((Activity)mContext,getString(R.string.x2_command_fail));
                return;
            }

        }

        @Override
        public void onDeviceDisconnected(String address) {
            super.onDeviceDisconnected(address);
            Utils.showErrorDialog((Activity)mContext,getString(R.string.x2_device_disconnected));
        }

        @Override
        public void onError(String msg, int errorCode) {
            super.onError(msg, errorCode);
            Utils.showErrorDialog((Activity)mContext,getString(R.string.x2_error));
        }


    };
    /**
     * Wires the UI only after binding completes, because the adapter needs the service's page
     * list.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            X2HandleService.LocalBinder binder = (X2HandleService.LocalBinder) service;
            mService = binder.getService();
            mbBindService = true;
            Log.d(TAG,"X2HandleService onServiceConnected");
            // The listener is registered before the reads are requested so that their results
            // reach this activity.
            mService.registerX2ServiceListener(mlistener);
            mService.readLanguagePack();
            mService.readPage();
            mAdapter = new PageAdapter(mContext,mService.getPageList());
            mAdapter.setPageSelectedListener(mPageSelectedListener);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            mRecyclerPage.setLayoutManager(layoutManager);
            mRecyclerPage.setAdapter(mAdapter);

        }

        public void onServiceDisconnected(ComponentName arg0) {
            mbBindService = false;

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        mContext = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The home arrow is handled in onOptionsItemSelected, which maps it to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // This must run before init, because init attaches the drag helper to mRecyclerPage and
        // the connection callback installs the adapter on it.
        findContentView();
        setViewListener();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws every row each time the activity returns to the foreground; the adapter is null
        // until the service first connects.
        if(mAdapter!=null) { mAdapter.notifyDataSetChanged();}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uninit();
    }

    private void findContentView() {
        mRecyclerPage = findViewById(R.id.recycler_page);

    }

    /**
     * Both setTitle overrides write to the custom toolbar TextView, because onCreate blanks the
     * Toolbar's own title.
     */
    @Override
    public void setTitle(int titleId) {
        TextView tv = findViewById(R.id.tvToolbarTitle);
        tv.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView tv = findViewById(R.id.tvToolbarTitle);
        tv.setText(title);
    }


    private void init(){
        Intent intent = new Intent(this,X2HandleService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        // Enables long-press dragging to reorder rows; swiping is turned off by always passing a
        // swipe flag of 0.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
                int swipeFlag = 0;
                int dragFlag;
                // View types are PageType ordinals from PageAdapter.getItemViewType.
                int tt = holder.getItemViewType();
                // training pages stay fixed, all other pages can be dragged up and down
                dragFlag = tt == Layout.PageType.Training.ordinal() ? 0 :
                        (ItemTouchHelper.UP | ItemTouchHelper.DOWN);

                return makeMovementFlags(dragFlag, swipeFlag);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                // A move is refused when either the dragged row or the target row is a Training
                // page, so Training rows keep their positions even when another row is dragged
                // past them.
                int froms = from.getItemViewType();
                if(froms == Layout.PageType.Training.ordinal())
                {
                    return false;
                }
                int tos = to.getItemViewType();
                if(tos == Layout.PageType.Training.ordinal())
                {
                    return false;
                }
                if(mbBindService){
                    // The service list is swapped first, then the adapter is told about the move,
                    // so the rows match the data. Each step of a drag calls this, which moves a
                    // row one slot at a time.
                    mService.swapPage(from.getAdapterPosition(),to.getAdapterPosition());
                    mAdapter.notifyItemMoved(from.getAdapterPosition(), to.getAdapterPosition());
                }
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

            }

            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                // In the idle state the holder can be null, so it is only read for drag or swipe
                // states.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {

                    if(viewHolder.getItemViewType() != Layout.PageType.Training.ordinal()) {
                        viewHolder.itemView.setBackgroundColor(0xFFCCCCCC);
                    }
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setBackgroundColor(0);
                if(mbBindService){
                    mService.movePageFinish();
                }
            }
        });
        touchHelper.attachToRecyclerView(mRecyclerPage);

    }
    private void setViewListener(){

    }

    private void uninit(){
        // The listener is removed before unbinding.
        if (mService != null) {
            // mService is null if the activity is destroyed before the service ever connected.
            mService.unRegisterX2ServiceListener(mlistener);
        }
        unbindService(mConnection);
        mbBindService = false;
        Log.d(TAG,"X2HandleService unbindService");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_page_setting, menu);
        mMenu = menu;
        // Delete is never shown here. Add stays hidden until onLanguagePackRead makes it visible.
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_add).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        else if (item.getItemId() == R.id.action_add){
            // Adding is refused when the service is not bound or when 8 normal pages already
            // exist; the same toast is shown in both cases.
            if(!mbBindService || mService.getNormalPages() >= 8)
            {
                Toast.makeText(this, R.string.up_to_8_pages, Toast.LENGTH_SHORT).show();
                return super.onOptionsItemSelected(item);
            }
            addPage(getNewPageName());

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles row clicks and switch toggles that PageAdapter forwards by adapter position.
     */
    private PageAdapter.PageSelectedListener mPageSelectedListener = new PageAdapter.PageSelectedListener(){
        @Override
        public void onEdit(int position) {
            X2Page page =mAdapter.getItem(position);
            if(mbBindService) {
                // A page may be deleted only if it is Normal and at least one other normal page
                // would remain. For example, with 2 normal pages editing one gives true, and with
                // 1 it gives false.
                boolean isDeletable = (Layout.getPageType(page.getType()) == Layout.PageType.Normal)
                        && (mService.getNormalPages() > 1);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("position",position);
                bundle.putBoolean("deletable",isDeletable);
                intent.putExtras(bundle);
                intent.setClass(mContext, PageSettingActivity.class);
                // The result returns through onActivityResult under REQUEST_CODE.
                startActivityForResult(intent, REQUEST_CODE);
            }
        }

        @Override
        public void onChecked(int position, boolean checked) {
            Log.d(TAG,"onChecked "+position);

            X2Page page =mAdapter.getItem(position);
            Log.d(TAG," "+page.getName());
            Log.d(TAG," "+((Boolean)(!page.isHide())).toString());
            // The adapter has already set the page's hide flag from the switch before this runs,
            // so the page's current flag is what goes to the service.
            if(mbBindService) mService.setPageHide(position,page.isHide());
        }
    };

    // picks the lowest page number 1..9 not yet used as the last digit of an existing page name
    private String getNewPageName(){
        // Example: pages named "Page1", "Page3" and "Road" leave candidates 2,4,5,...,9, so the
        // new name is the language prefix followed by 2. A name ending in a non-digit fails to
        // parse and leaves num at 0, and a name ending in "0" also gives 0. Neither removes a
        // candidate.
        Log.d(TAG,"getNewPageName");
        List<Integer> numbers = new ArrayList<>(
                Arrays.asList(
                        1, 2, 3, 4, 5, 6, 7, 8, 9));
        for(X2Page page: mService.getPageList()){
            int num = 0;
            try {
                num = Integer.parseInt(page.getName().substring(page.getName().length()-1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(num!=0){
                Log.d(TAG," number="+num);
                Iterator<Integer> iter = numbers.iterator();
                while(iter.hasNext())
                {
                    // Unboxing makes this a comparison of values, not of Integer identity.
                    if(iter.next() == num){
                        iter.remove();
                        Log.d(TAG," remove!");
                        break;
                    }
                }
            }

        }
        String name = Utils.getNewPageName(mlanguage_type)+numbers.get(0);
        Log.d(TAG," name="+name);
        return name;
    }

    /**
     * Returns false only for these six exact, case-sensitive names.
     */
    private boolean isValidInput(String name){
        if(name.contentEquals("road")
        ||name.contentEquals("commute")
        ||name.contentEquals("tour")
        ||name.contentEquals("climbing")
        ||name.contentEquals("navigation")
        ||name.contentEquals("workouts"))
        {
            return false;
        }
        else{
            return true;
        }
    }

    private void refreshData(ArrayList<X2Page> pagelist){
        mAdapter.notifyDataSetChanged();

    }

    private void addPage(String name){
        if(mbBindService)
        {
            // The service adds to the same list the adapter reads, so a full notify shows the new
            // row.
            mService.addPage(name);
            mAdapter.notifyDataSetChanged();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG,"onActivityResult");
        if(requestCode == REQUEST_CODE){
            if(resultCode == RESULT_OK)
            {
                // -1 is the fallback when no position extra was returned, and it leaves the list
                // unchanged.
                int position = data.getIntExtra("position",-1);
                if(position != -1)
                {
                    if(mbBindService){
                        // The page is removed from the service first, then the adapter is notified
                        // with the same position.
                        mService.removePage(position);
                        mAdapter.notifyItemRemoved(position);
                    }
                }
            }
            else if(resultCode == 100)
            {
                PageActivity.this.finish();
            }
        }
    }
}

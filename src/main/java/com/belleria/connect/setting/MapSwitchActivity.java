/*
 * Lets the user choose the map provider from two radio-style rows, Google and OSM, and saves the
 * choice with Utils.setMapSwitchType. The row order in mlistMap fixes the mapping: position 0
 * stores "Google" and position 1 stores "OSM". On start, the saved type is read and a click on the
 * matching row is posted. That click runs the same listener as a user tap, so the row is checked
 * and the same value is written back. The adapter reads the outer selectPosition to decide which
 * row's radio button is checked.
 */
package com.belleria.connect.setting;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belleria.connect.R;
import com.belleria.connect.common.Utils;

import java.util.ArrayList;
import java.util.List;

public class MapSwitchActivity extends AppCompatActivity {

    public static final String TAG = MapSwitchActivity.class.getSimpleName();
    private List<String> mlistMap;
    private ListView mlistview;
    /**
     * The value -1 means no row is checked; it stays -1 if the saved type matches neither string.
     */
    private int selectPosition = -1; // 選中位置
    private String selectMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapswitch);
        Toolbar toolbar =(Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        // A custom toolbar becomes the action bar with an empty title, so the visible title comes
        // only from tvToolbarTitle in setTitle. The home-as-up arrow is handled in
        // onOptionsItemSelected.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        findContentView();
        setViewListener();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(R.string.setting_map_switch);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uninit();
    }

    private void findContentView() {
        mlistview = (ListView) findViewById(R.id.list);

    }

    private void init() {
        mlistMap = new ArrayList<>();
        mlistMap.add(getString(R.string.map_google));
        mlistMap.add(getString(R.string.map_osm));

        final MyAdapter myAdapter = new MyAdapter(this, mlistMap);

        mlistview.setAdapter(myAdapter);

        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position is stored before notifyDataSetChanged, so the redraw checks exactly
                // this row and unchecks the other.
                selectPosition = position; // 数据保存
                myAdapter.notifyDataSetChanged();
                selectMap = mlistMap.get(position);
                Log.d(TAG, "Map: " + selectMap);

                // Positions must stay in step with the order in which init adds the map names;
                // reordering mlistMap without changing these branches would save the wrong type.
                if(selectPosition == 0){
                    Utils.setMapSwitchType(MapSwitchActivity.this,"Google");
                }else if(selectPosition == 1){
                    Utils.setMapSwitchType(MapSwitchActivity.this,"OSM");
                }

            }
        });

        final String mapType = Utils.getMapSwitchType(this);
        // The simulated click is posted to the list's queue, so it runs after the current onCreate
        // work rather than inside it.
        mlistview.post(new Runnable() {
            @Override
            public void run() {
                // Only the exact strings "Google" and "OSM" restore a selection. For example, a
                // stored "OSM" clicks position 1, which sets selectPosition to 1 and writes "OSM"
                // again.
                if(mapType.contentEquals("Google")){
                    mlistview.performItemClick(mlistview,0,0);
                }else if(mapType.contentEquals("OSM")){
                    mlistview.performItemClick(mlistview,1,0);
                }
            }
        });
    }

    public void setTitle(int title) {
        TextView tvTitle = (TextView) findViewById(R.id.tvToolbarTitle);
        tvTitle.setText(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back key. The item is still passed to super, so the method
        // returns the framework's result rather than true.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setViewListener() {

    }

    private void uninit() {

    }

    public class MyAdapter extends BaseAdapter {
        Context mContext;
        LayoutInflater mInflater;
        List<String> mlist;

        public MyAdapter(Context context, List<String> list) {
            mContext = context;
            mlist = list;
            // The inflater is taken from the context's system service; it is equivalent to
            // LayoutInflater.from(context).
            mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return mlist.size();
        }

        public String getItem(int position) {
            return mlist.get(position);
        }

        public long getItemId(int position) {
            // Every row reports id 0; nothing in this file depends on item ids, and the posted
            // clicks pass 0 as well.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled, so a new row is inflated only when no old one is offered. Its
            // child views are cached in a ViewHolder stored as the row's tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_map, parent, false);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.id_name);
                holder.select = (RadioButton) convertView.findViewById(R.id.id_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(mlist.get(position));
            // Checked state is set on every bind because a recycled row keeps the radio state of
            // the position it last showed.
            if (selectPosition == position) {
                holder.select.setChecked(true);
            } else {
                holder.select.setChecked(false);
            }
            return convertView;
        }

    }

    /**
     * This holder is an inner class of the activity and only caches a row's two child views
     * between getView calls.
     */
    public class ViewHolder {
        TextView name;
        RadioButton select;
    }
}

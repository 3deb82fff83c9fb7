/*
 * Lets the user choose a distance unit from two radio rows and stores the choice with
 * `Utils.setUnitSwitchType` as "Kilometers" or "Miles". The field `selectPosition` is shared by
 * the click listener and the inner adapter. Each click sets it and redraws, so only the matching
 * row's radio is checked. On opening, the stored value is read and a posted task simulates a click
 * on the matching row, which marks it and stores the same value again. A stored value matching
 * neither string leaves no row selected.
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

public class UnitSwitchActivity extends AppCompatActivity {
    public static final String TAG = "UnitSwitchActivity";

    /**
     * -1 means nothing is selected; no row position equals it, so every radio starts unchecked.
     */
    private int selectPosition = -1;
    /**
     * The label text of the chosen row; it is used only for the debug log.
     */
    private String selectUnit;

    private ListView mlistview;

    /**
     * Index 0 is kilometers and 1 is miles. The click handler maps these positions to stored
     * strings, so the order must stay as added in `init`.
     */
    private List<String> mlistUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unitswitch);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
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
        setTitle(R.string.setting_unit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uninit();
    }

    @Override
    public void setTitle(int titleId) {
        TextView titleTv =(TextView)findViewById(R.id.tvToolbarTitle);
        titleTv.setText(titleId);
    }

    private void findContentView() {
        mlistview = (ListView) findViewById(R.id.list);
    }

    private void setViewListener() {

    }

    private void init() {
        mlistUnit = new ArrayList<String>();
        mlistUnit.add(this.getString(R.string.unit_Kilometers));
        mlistUnit.add(this.getString(R.string.unit_Miles));

        final MyAdapter myAdapter = new MyAdapter(this,mlistUnit);
        mlistview.setAdapter(myAdapter);
        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectPosition = position;
                // Redrawing makes `getView` re-read `selectPosition` for each visible row, which
                // moves the checked radio.
                myAdapter.notifyDataSetChanged();

                selectUnit = mlistUnit.get(position);
                Log.d(TAG,"Unit: " + selectUnit);


                // The stored values are fixed English literals, independent of the localized
                // labels, and the preselect code at 466 compares against the same literals.
                if(selectPosition == 0) {
                    Utils.setUnitSwitchType(UnitSwitchActivity.this,"Kilometers");
                }else if(selectPosition == 1){
                    Utils.setUnitSwitchType(UnitSwitchActivity.this,"Miles");
                }


            }
        });

        // Preselect the stored unit once the list is laid out
        final String unitType = Utils.getUnitSwitchType(this);
        // Posting delays the task until the list has been attached and laid out.
        // `performItemClick` then calls the listener above with the given position.
        mlistview.post(new Runnable() {
            @Override
            public void run() {
                // For example, a stored "Miles" simulates a tap on position 1, which sets
                // `selectPosition` to 1 and writes "Miles" again.
                if(unitType.contentEquals("Kilometers")){
                    mlistview.performItemClick(mlistview, 0, 0);
                }else if(unitType.contentEquals("Miles")){
                    mlistview.performItemClick(mlistview, 1, 0);
                }
            }
        });



    }

    private void uninit() {

    }

    /**
     * An inner, non-static class, so `getView` reads the enclosing activity's current
     * `selectPosition`.
     */
    public class MyAdapter extends BaseAdapter{

        List<String> mlist;
        Context mContext;
        LayoutInflater mInflater;

        public MyAdapter(Context mContext,List<String> mlist){
            this.mContext = mContext;
            this.mlist = mlist;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public String getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. Nothing here reads ids; the click handler uses the position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Reuses recycled row views; the holder stored as the tag saves repeating
            // `findViewById`.
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.item_unit, parent, false);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.id_name);
                holder.select = (RadioButton) convertView.findViewById(R.id.id_select);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(mlist.get(position));

            // The checked state is set in both directions because a recycled row keeps whatever
            // state it last showed.
            if(selectPosition == position){
                holder.select.setChecked(true);
            }else{
                holder.select.setChecked(false);
            }

            return convertView;
        }
    }

    /**
     * Caches one row's label and radio button for reuse through the view tag.
     */
    public class ViewHolder{
        TextView name;
        RadioButton select;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow finishes the screen like the back key, then still falls through to the
        // superclass handler.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}

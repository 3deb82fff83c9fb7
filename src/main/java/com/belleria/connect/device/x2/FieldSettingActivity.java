/*
 * Lets the user pick a replacement for one X2 page field from a two-level list: first the
 * categories that key X2Utility.getFieldList, then the fields of the chosen category. The field
 * being replaced arrives as the "X2PageField" intent extra. Picking a different field returns
 * RESULT_OK with the launching extras plus the chosen field under that key. Back or the toolbar
 * arrow at field level returns to the categories instead of closing. Each level change swaps the
 * adapter's list in place and calls notifyDataSetChanged.
 */
package com.belleria.connect.device.x2;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belleria.connect.R;
import com.belleria.connect.device.ble.x2.X2PageField;
import com.belleria.connect.device.ble.x2.X2Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FieldSettingActivity extends AppCompatActivity {
    private static final String TAG = FieldSettingActivity.class.getSimpleName();

    private RecyclerView mRecycler;
    private FieldSettingAdapter mFieldSettingAdapter;
    private X2PageField mFieldModified;
    /**
     * Category key to its fields; insertion order sets the category order, and the keys are string
     * resource IDs, since FieldSettingAdapter shows them with getString.
     */
    private LinkedHashMap<Integer, Object> mFieldSettinglist = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fieldsetting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // findContentView must run before init, which attaches the adapter to mRecycler.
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
        mRecycler = findViewById(R.id.recycler);
    }

    @Override
    public void setTitle(int titleId) {
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText(title);
    }

    private void setViewListener() {}

    private void init() {
        // Read before the adapter is built, because the adapter marks the listed field whose id
        // matches this one.
        mFieldModified = (X2PageField) getIntent().getSerializableExtra("X2PageField");
        LinkedHashMap<Integer, ArrayList<X2PageField>> list = X2Utility.getFieldList();
        mFieldSettinglist.putAll(list);
        // The first level lists only the keys; onSelected swaps in a key's fields.
        ArrayList<Object> controlList = new ArrayList<>(mFieldSettinglist.keySet());
        mFieldSettingAdapter = new FieldSettingAdapter(this);
        mFieldSettingAdapter.setFieldModified(mFieldModified);
        mFieldSettingAdapter.setList(controlList);
        mFieldSettingAdapter.setFieldSettingListener(mFieldSettingListener);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mRecycler.setAdapter(mFieldSettingAdapter);
    }

    private void uninit() {}

    @Override
    public void onBackPressed() {
        // The level is told by the first item's type: an X2PageField means fields are showing, so
        // back restores the categories and stays here; an empty list or categories fall through to
        // the default back.
        if (mFieldSettingAdapter.getItemCount() != 0 &&
                mFieldSettingAdapter.getItem(0) instanceof X2PageField) {
            ArrayList<Object> controlList = new ArrayList<>(mFieldSettinglist.keySet());
            mFieldSettingAdapter.setList(controlList);
            mFieldSettingAdapter.notifyDataSetChanged();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 左上bar返回键
        switch (item.getItemId()) {
            case android.R.id.home:
                // Routed through onBackPressed so the toolbar arrow also steps back one level at a
                // time.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private FieldSettingAdapter.FieldSettingListener mFieldSettingListener = new FieldSettingAdapter.FieldSettingListener() {
        @Override
        public void onSelected(int position, Object object) {
            if (object instanceof Integer) {
                // The category's field list is passed as a list of objects; setList copies its
                // items, so the adapter never changes the map's lists.
                ArrayList<Object> list = (ArrayList<Object>) mFieldSettinglist.get((Integer) object);
                mFieldSettingAdapter.setList(list);
                mFieldSettingAdapter.notifyDataSetChanged();
            } else if (object instanceof X2PageField) {
                if (mFieldModified.id == ((X2PageField) object).id)
                    finish();
                // Copies every extra of the launching intent, then replaces the "X2PageField"
                // entry with the chosen field.
                Intent intent = new Intent();
                intent.putExtras(getIntent());
                intent.putExtra("X2PageField", (X2PageField)object);
                FieldSettingActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

}

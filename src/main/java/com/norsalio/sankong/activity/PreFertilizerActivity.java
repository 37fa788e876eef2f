/*
 * Lets the user pick a fertilizer from names loaded from the database under type filter "1",
 * either by tapping a grid cell or by choosing an auto-complete suggestion. A grid tap puts the
 * name at the top of a list of picked names and reloads both pickers. An auto-complete choice
 * reads that row's n, p and k values, builds a FertilizerObject with weight 0, returns it with its
 * name, id and type through setResult, and finishes. The right title button opens
 * FertilizerCustomActivity with a "state" extra chosen by the fertilizerFlag extra. onCreate must
 * run initView before setListener and initData, because both use the views it finds.
 */
package com.norsalio.sankong.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsalio.sankong.action.DBOperate;
import com.norsalio.sankong.adapter.SearchAdapter;
import com.norsalio.sankong.model.FertilizerObject;
import com.norsalio.sankong.widget.CustomGrid;
import com.norsalio.sankong.widget.DatabaseContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreFertilizerActivity extends Activity {
    private Button right_btn, left_btn;
    private TextView title;
    private ListView selectedFertilizer;
    /**
     * Names shown in the selectedFertilizer list, newest first and without repeats; MyAdapter
     * reads this list directly.
     */
    private List<String> fertilizerNames = new ArrayList<>();
    MyAdapter adapter = new MyAdapter();
    /**
     * Read from the launching intent; the only thing it changes is the "state" extra sent by the
     * right button.
     */
    private int fertilizerFlag;
    DBOperate db;
    private CustomGrid preFertilizerGrid;
    private AutoCompleteTextView autoCompleteTextViewPre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prefertilizer_info);
        // The DBOperate singleton is built over a DatabaseContext wrapping this activity and
        // serves every query on this screen.
        db = DBOperate.getInstance(new DatabaseContext(this));

        initView();
        setListener();
        initData();
    }


    private void initView() {
        left_btn = (Button) findViewById(R.id.titlebar_left_btn);
        left_btn.setBackgroundResource(R.drawable.backbutton);
        right_btn = (Button) findViewById(R.id.titlebar_right_btn);
        right_btn.setBackgroundResource(R.drawable.edit_up);
        title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.textView_fertilizer);

        autoCompleteTextViewPre = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewPre);
        selectedFertilizer = (ListView) findViewById(R.id.selectedFertilizer);
        preFertilizerGrid = (CustomGrid) findViewById(R.id.prefertilizer_gridview);
        // The adapter is attached once, and later changes to fertilizerNames reach the list
        // through notifyDataSetChanged.
        selectedFertilizer.setAdapter(adapter);

    }

    private void setListener() {
       left_btn.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               finish();
           }
       });
        right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PreFertilizerActivity.this, FertilizerCustomActivity.class);
                // Example: a flag of 1 sends state "0"; a flag of 0, the default, or any other
                // value sends state "1".
                if (fertilizerFlag == 1) {
                    intent.putExtra("state", "0");
                } else {
                    intent.putExtra("state", "1");
                }
                startActivityForResult(intent, 100);
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent, which makes the right button send state "1".
        this.fertilizerFlag = intent.getIntExtra("fertilizerFlag", 0);

        fertilizerShow(fertilizerFlag);

    }


    private void fertilizerShow(int fertilizerFlag) {
        // The type filter is always {"1"}, whatever fertilizerFlag is. fertilizerFlag only affects the state sent by the
        // right button.
        String type[] = {"1"};
        title.setText(R.string.textView_fertilizer);
        initFertilizerView(preFertilizerGrid, type, 0);
        // The auto-complete runs its own query with the same filter, so every refresh queries the
        // names twice.
        autoComplete(type);
    }

    private void initFertilizerView(GridView grid, String[] type, int fertilizerType) {
        Cursor cursor = db.getManureNameCursor(type);
        // The cursor is tied to the activity lifecycle, so the activity handles it on stop and
        // destroy while the grid adapter reads it.
        startManagingCursor(cursor);
        // Each grid cell shows the row's "name" column in fertilizeName; SimpleCursorAdapter also
        // needs the cursor to carry an "_id" column.
        SimpleCursorAdapter sa = new SimpleCursorAdapter(
                PreFertilizerActivity.this, R.layout.adapter_fertilizerpro_item,
                cursor,
                new String[]{
                        "name"},
                new int[]{
                        R.id.fertilizeName});
        grid.setAdapter(sa);
        // A new listener is set on each reload, replacing the previous one.
        grid.setOnItemClickListener(new ItemClickListener());
    }

    private void autoComplete(String[] type) {
        //自动补全
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Cursor cursor = db.getManureNameCursor(type);
        int nameColumnIndex = cursor.getColumnIndex("name");
        int idColumnIndex = cursor.getColumnIndex("_id");

        // The cursor starts before the first row, so this loop copies every row into a map; an
        // empty result leaves the list empty and the field shows no suggestions.
        while (cursor.moveToNext()) {
            String id = cursor.getString(idColumnIndex);
            String name = cursor.getString(nameColumnIndex);
            String fer_Type = cursor.getString(cursor.getColumnIndex("fer_type"));
            Map<String, String> map = new HashMap<String, String>();
            map.put("id", id);
            map.put("name", name);
            map.put("fer_Type", fer_Type);
            list.add(map);
        }

        startManagingCursor(cursor);
        SearchAdapter<Map<String, String>> adapter = new SearchAdapter<Map<String, String>>(
                PreFertilizerActivity.this, R.layout.adapter_search_item,
                list, -1);

        // Suggestions appear after the first typed character.
        autoCompleteTextViewPre.setThreshold(1);
        autoCompleteTextViewPre.setAdapter(adapter);
        autoCompleteTextViewPre.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Each item is one of the maps built above, keyed "id", "name" and "fer_Type".
                Map<String, String> map = (Map<String, String>) arg0.getItemAtPosition(arg2);
                String name = map.get("name");
                String id = map.get("id");
                String fer_Type = map.get("fer_Type");
                // getFertilizer calls finish, which only schedules closing, so the field is still
                // cleared and the pickers reloaded after it.
                getFertilizer(id, name, fer_Type);
                autoCompleteTextViewPre.setText("");
                fertilizerShow(fertilizerFlag);
            }
        });
    }

    /**
     * Builds the activity result for one fertilizer: n, p and k come from the "fertilizer" table
     * row with this id and feed caculateNPK, and the weight and the "count" extra are both 0;
     * String.valueOf(0f) stores count as "0.0".
     */
    private void getFertilizer(String id, String name, String fer_Type) {
        FertilizerObject fertilizer = new FertilizerObject();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        float count = 0;
        bundle.putString("count", String.valueOf(count));
        // The columns are read at the cursor's current row as queryDataById returns it, with no
        // move call here.
        Cursor cur = db.queryDataById("fertilizer", id);
        FertilizerObject.UnitNPK unitNPK = fertilizer.getUnitNPK();
        unitNPK.setN(cur.getFloat(cur.getColumnIndex("n")));
        unitNPK.setP(cur.getFloat(cur.getColumnIndex("p")));
        unitNPK.setK(cur.getFloat(cur.getColumnIndex("k")));
        fertilizer.caculateNPK();
        fertilizer.setNAME(name);
        fertilizer.setWeight(count);
        // The cursor is closed once the three values are copied, before anything is bundled.
        cur.close();
        bundle.putSerializable("fertilizer", fertilizer);
        bundle.putString("name", name);
        bundle.putString("id", id);
        bundle.putString("fer_Type",fer_Type);
        intent.putExtras(bundle);
        // The caller receives RESULT_OK with the keys "fertilizer", "name", "id", "fer_Type" and
        // "count".
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Handles grid taps; the grid's item is its cursor moved to the tapped row.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Cursor cursor = (Cursor) parent.getItemAtPosition(position);
            int nameIndex = cursor.getColumnIndex("name");
            String name = cursor.getString(nameIndex);
            int idIndex = cursor.getColumnIndex("_id");
            cursor.getString(idIndex);
            if (cursor.getColumnIndex("fer_type") != -1) {
                int ferTypeIndex = cursor.getColumnIndex("fer_type");
                cursor.getString(ferTypeIndex);
            }
            name = cursor.getString(cursor.getColumnIndex("name"));
            // Tapping the same name twice adds it once; new names go in at index 0, so the latest
            // pick is shown first.
            if (!fertilizerNames.contains(name)) {
                fertilizerNames.add(0, name);
                adapter.notifyDataSetChanged();
            }
            // Rebuilds the grid and the auto-complete from fresh cursors. The old grid cursor is
            // then let go by the activity and closed.
            initData();
            // The cursor leaves the activity's management before it is closed, so the lifecycle no
            // longer handles it.
            stopManagingCursor(cursor);
            cursor.close();
        }
    }

    /**
     * Renders fertilizerNames as rows; getItem gives null and getItemId gives 0, so list clicks
     * carry no item data.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fertilizerNames.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated for every position and convertView is not reused.
            View view = View.inflate(getApplicationContext(), R.layout.item_fertilizertype_num, null);
            TextView tView = (TextView) view.findViewById(R.id.fertilizerType);
            tView.setText(fertilizerNames.get(position));
            return view;
        }
    }
}

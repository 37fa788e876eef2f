/*
 * Lets the user pick a province, city and district from three chained spinners fed by database
 * cursors, type a town and village, and returns the joined address to the caller. Each lower list
 * is queried by the _id of the row selected in the list above it. So onCreate fills province, then
 * city, then district in that order, and the item-selected listeners repeat that chain whenever a
 * selection changes. The last submitted values live in the "addressItem" preferences: when a list
 * is built, its saved name is looked up and preselected, and the town and village fields are
 * refilled from the same store. Submitting writes the five parts back to that store before
 * finishing with the address.
 */
package com.norsalio.sankong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.norsalio.sankong.action.DBOperate;
import com.norsalio.sankong.widget.DatabaseContext;

public class AddressActivity extends Activity {
    /**
     * Database helper obtained once in onCreate; every list query and every restore query goes
     * through it.
     */
    DBOperate db;
    private Spinner address_province;
    private Spinner address_city;
    private Spinner address_district;
    private EditText address_town;
    private EditText address_village;
    private Button add_address;
    private Button back_btn;
    private Button right_btn;
    /**
     * Reused by several methods for the latest adapter cursor, a restore query or a selected item,
     * so what it holds depends on which method ran last.
     */
    private Cursor cursor;

    /**
     * Preferences store "addressItem" holding the last submitted province, city, district, town
     * and village, each read with an empty-string default.
     */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_select);
        db = DBOperate.getInstance(new DatabaseContext(this));
        sp = getSharedPreferences("addressItem", Context.MODE_PRIVATE);
        initView();
        // Order matters: the city list reads the province spinner's selection and the district
        // list reads the city spinner's, so each list must have its adapter and any restored
        // selection before the next one is built; listeners are attached only afterwards.
        initProvinceList();
        initCityList();
        initDistrictList();
        setListener();
        echoAnotherData();
    }

    //初始化视图
    private void initView() {
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("选择地址");
        back_btn = (Button) findViewById(R.id.titlebar_left_btn);
        back_btn.setBackgroundResource(R.drawable.backbutton);
        right_btn = (Button) findViewById(R.id.titlebar_right_btn);
        right_btn.setVisibility(View.GONE);
        address_province = (Spinner) findViewById(R.id.address_province);
        address_city = (Spinner) findViewById(R.id.address_city);
        address_district = (Spinner) findViewById(R.id.address_district);
        address_town = (EditText) findViewById(R.id.address_town);
        address_village = (EditText) findViewById(R.id.address_village);
        add_address = (Button) findViewById(R.id.add_address);
    }

    //回显省市区的字段
    private void echoProvinceData() {
        String province = sp.getString("province", "");
        // With no saved province the spinner keeps its default first row.
        if (!province.isEmpty()) {
            // A separate query walks the same province rows in adapter order, so the count reached
            // at a match equals the spinner position; this cursor is closed below while the
            // adapter keeps its own.
            cursor = db.getProvinceListCursor();
            // Starts at -1 so the first row counted becomes position 0; a match on the third row
            // selects position 2. If no name matches, the selection is left unchanged.
            int provinceIndex = -1;
            while (cursor.moveToNext()) {
                provinceIndex++;
                String province_str = cursor.getString(cursor.getColumnIndex("province_name"));
                if (province_str.equals(province)) {
                    address_province.setSelection(provinceIndex, true);
                    break;
                }
            }
            cursor.close();
        }
    }
    private void echoCityData() {
        String city = sp.getString("city", "");
        if (!city.isEmpty()) {
            // getSelectedItem returns the adapter's cursor moved to the selected province, whose
            // _id keys the same city query that fills the city spinner, so positions line up.
            cursor = (Cursor) address_province.getSelectedItem();
            String province_id = cursor.getString(cursor.getColumnIndex("_id"));
            Cursor cursor_city = db.getCityListCursor(province_id);
            int cityIndex = -1;
            while (cursor_city.moveToNext()) {
                cityIndex++;
                String city_str = cursor_city.getString(cursor_city.getColumnIndex("city_name"));
                if (city_str.equals(city)) {
                    address_city.setSelection(cityIndex, true);
                    break;
                }
            }
            cursor_city.close();
        }
    }
    private void echoDistrictData() {
        String district = sp.getString("district", "");
        if (!district.isEmpty()) {
            // Same matching as for cities, keyed by the selected city's _id and compared against
            // the district column.
            cursor = (Cursor) address_city.getSelectedItem();
            String city_id = cursor.getString(cursor.getColumnIndex("_id"));
            Cursor cursor_district = db.getDistrictListCursor(city_id);
            int districtIndex = -1;
            while (cursor_district.moveToNext()) {
                districtIndex++;
                String district_str = cursor_district.getString(cursor_district.getColumnIndex("district"));
                if (district_str.equals(district)) {
                    address_district.setSelection(districtIndex, true);
                    break;
                }
            }
            cursor_district.close();
        }
    }
    /**
     * Town and village are free text, so they are put back directly; missing keys yield empty
     * fields.
     */
    private void echoAnotherData() {
        String town = sp.getString("town", "");
        String village = sp.getString("village", "");
        address_town.setText(town);
        address_village.setText(village);
    }

    //处理省市区的填充
    private void initProvinceList() {
        // The adapter shows the province_name column and needs an _id column, which the later
        // lookups also read.
        cursor = db.getProvinceListCursor();
        SimpleCursorAdapter scAdapter = new SimpleCursorAdapter(this,
                android.R.layout.simple_spinner_item, cursor,
                new String[]{"province_name"},
                new int[]{android.R.id.text1});
        // Hands the cursor's lifecycle to the activity; it is not closed here because the adapter
        // keeps reading from it.
        startManagingCursor(cursor);
        scAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        address_province.setAdapter(scAdapter);
        //回显省
        echoProvinceData();
    }

    private void initCityList() {
        // Requires a selected province row; the returned cursor is positioned on it by the
        // adapter.
        Cursor province_cursor = (Cursor) address_province.getSelectedItem();
        String province_id = province_cursor.getString(province_cursor.getColumnIndex("_id"));
        // Runs again on each province change, replacing the city adapter and its cursor with rows
        // for the new province.
        cursor = db.getCityListCursor(province_id);
        SimpleCursorAdapter scAdapter = new SimpleCursorAdapter(this,
                android.R.layout.simple_spinner_item, cursor,
                new String[]{"city_name"},
                new int[]{android.R.id.text1});
        startManagingCursor(cursor);
        scAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        address_city.setAdapter(scAdapter);
        // Reapplies the saved city, which only matches if it belongs to the province now selected.
        echoCityData();
    }

    private void initDistrictList() {
        // Requires a selected city row; rebuilt on every city change just as cities are on
        // province changes.
        Cursor city_cursor = (Cursor) address_city.getSelectedItem();
        String city_id = city_cursor.getString(city_cursor.getColumnIndex("_id"));
        cursor = db.getDistrictListCursor(city_id);
        SimpleCursorAdapter scAdapter = new SimpleCursorAdapter(this,
                android.R.layout.simple_spinner_item, cursor,
                new String[]{"district"},
                new int[]{android.R.id.text1});
        startManagingCursor(cursor);
        scAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        address_district.setAdapter(scAdapter);
        //回显区县
        echoDistrictData();
    }

    private void setListener() {
        address_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new province invalidates the city list, so it is rebuilt from that province's
                // _id.
                initCityList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        address_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Likewise, a new city rebuilds the district list.
                initDistrictList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //组装address
                Cursor cursor_province = (Cursor) address_province.getSelectedItem();
                // Province is read without a null check, while city and district fall back to an
                // empty string when their spinner has no selection, such as a province with no
                // cities.
                String province = cursor_province.getString(cursor_province.getColumnIndex("province_name"));
                Cursor cursor_city = (Cursor) address_city.getSelectedItem();
                String city = "";
                if (cursor_city != null) {
                    city = cursor_city.getString(cursor_city.getColumnIndex("city_name"));
                }
                Cursor cursor_district = (Cursor) address_district.getSelectedItem();
                String district = "";
                if (cursor_district != null) {
                    district = cursor_district.getString(cursor_district.getColumnIndex("district"));
                }
                final String town = address_town.getText().toString().trim();
                final String village = address_village.getText().toString().trim();
                //记录本次地址填写的数据进入偏好设置
                sp = getSharedPreferences("addressItem", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("province", province).
                        putString("city", city).
                        putString("district", district).
                        putString("town", town).
                        putString("village", village);
                // commit writes synchronously before the result is returned and the activity
                // finishes.
                editor.commit();
                //组装地址
                StringBuffer cpdts = new StringBuffer();
                // Parts are joined with no separator; with town "T" and village "V" the address
                // ends in "TV", and empty parts simply disappear.
                cpdts.append(province).append(city).append(district).append(town).append(village);
                String address = cpdts.toString();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("address", address);
                intent.putExtras(bundle);
                // The caller receives the joined string under the "address" key with RESULT_OK.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set, so the caller gets RESULT_CANCELED and the saved values stay
                // as they were.
                finish();
            }
        });
    }
}

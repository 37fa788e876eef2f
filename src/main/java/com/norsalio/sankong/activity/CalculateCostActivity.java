/*
 * Builds a price-entry table from the launching intent's extras, one row per key with that key as
 * its label, and computes a fertilizer cost per mu from the prices typed in. Every extra must be a
 * Float amount, which both the rows and the sum read. The EditText made for each key is kept in
 * edtList under the same key. On calculate, each entered price is multiplied by its amount and
 * summed, and the formatted total goes back as "cost" with result code 101; the back button
 * returns the same code with a cost of 0.
 */
package com.norsalio.sankong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.norsalio.sankong.action.DataProcess;

import java.util.HashMap;
import java.util.Map;

public class CalculateCostActivity extends Activity {

    private TextView tvResultOutput;
    private TableLayout tblCostCount;
    private Button calculate_money;
    private Bundle bundle;
    /**
     * Maps each extra key to the price field created for it, so the listener can pair a price with
     * its amount.
     */
    private Map<String,Object> edtList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculate_cost);
        tvResultOutput = (TextView) findViewById(R.id.tvResultOutput);
        edtList = new HashMap<String,Object>();
        initView();
    }
    private void initView(){
        Intent i = getIntent();
        bundle = i.getExtras();

        /*
         * TableLayout
         */
        tblCostCount = (TableLayout) findViewById(R.id.tblCostCount);
        // Rows follow the Bundle's key iteration order, which Bundle does not define. An extra
        // that is not a Float fails the cast here.
        for (String key : bundle.keySet()) {
                EditText edt = appendNewRow(tblCostCount, key,
                        (Float) bundle.get(key));
                edtList.put(key, edt);
        }
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("成本核算表");
        Button left_btn = (Button) findViewById(R.id.titlebar_left_btn);
        left_btn.setBackgroundResource(R.drawable.backbutton);
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_back = new Intent();
                Bundle bundle = new Bundle();
                // Leaving without calculating reports a cost of 0 under the same result code 101
                // used for a real result.
                bundle.putFloat("cost", 0);
                intent_back.putExtras(bundle);
                setResult(101, intent_back);
                finish();
                // Called after finish to set the exit animation.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        Button right_btn = (Button) findViewById(R.id.titlebar_right_btn);
        right_btn.setVisibility(View.INVISIBLE);

        calculate_money = (Button) findViewById(R.id.calculate_money);
        calculate_money.setOnClickListener(new CostClickListener());


    }

    /**
     * Appends one row of label, price field and unit text to the table and returns the price field
     * so the listener can read it later.
     */
    private EditText appendNewRow(TableLayout table, String label, float amount) {

        // 宣告 TableRow
        TableRow row = new TableRow(this);

        row.setId(0);

        // 宣告 TextView
        TextView tvLabelCtl = new TextView(this);

        // 設定顯示文字
        tvLabelCtl.setText(label + " : ");

        tvLabelCtl.setTextAppearance(this, R.style.calculate_tv_style);

        // 設定Padding: 左, 上, 右, 下
        tvLabelCtl.setPadding(5, 0, 0, 0);



        // The number, signed and decimal flags set below let negative and fractional prices be
        // typed; they are separate bits, so adding them equals or-ing them.
        EditText edtPrice = new EditText(this);

        // 設定顯示文字
        edtPrice.setText("");

        // 設定鍵盤型態
        edtPrice.setInputType(InputType.TYPE_CLASS_NUMBER
                + InputType.TYPE_NUMBER_FLAG_SIGNED
                + InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // 提示訊息
        edtPrice.setHint("请输单价");

        // 設定欄位寬度與對齊方式
        edtPrice.setWidth(300);
        edtPrice.setGravity(Gravity.RIGHT);

        TextView tvPriceUnit = new TextView(this);
        tvPriceUnit.setText("元/公斤");
        tvPriceUnit.setTextAppearance(this, R.style.calculate_tv_style);
        // 設定Padding: 左, 上, 右, 下
        tvPriceUnit.setPadding(5, 0, 10, 0);

        // 將欄位放入 TableRow
        row.addView(tvLabelCtl);
        row.addView(edtPrice);
        row.addView(tvPriceUnit);
        table.addView(row);
        return edtPrice;
    }

    private class CostClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            float sumCost = 0;
            for (String key : bundle.keySet()) {
                    if (edtList.containsKey(key)){
                        // A blank or unparsable price stays 0 because the exception is swallowed,
                        // so that row adds nothing; prices 2.5 and blank with amounts 4 and 3 give
                        // 2.5*4 + 0*3 = 10.
                        float fPrice = 0f;
                        try {
                           EditText mytxt = (EditText) edtList.get(key);

                            fPrice = Float.parseFloat(mytxt.getText().toString()) ;
                        } catch (Exception e) {
                        }
                        // The amount comes from the same Bundle field that built the rows in
                        // initView.
                        float amount = (float) bundle.get(key);
                        sumCost += fPrice * amount;

                    }

            }

            tvResultOutput.setVisibility(View.VISIBLE);
            // The total goes through DataProcess.subFloat_Two; the returned string is shown and
            // parsed back, so the returned cost matches the displayed text.
            String sumMoney =  DataProcess.subFloat_Two(sumCost);
            sumCost = Float.valueOf(sumMoney);

            tvResultOutput.setText("肥料成本：" + sumMoney + " 元/亩。" );
            Intent intent_back = new Intent();
            // This local Bundle hides the field, so the result carries only the new "cost" entry.
            Bundle bundle = new Bundle();
            bundle.putFloat("cost", sumCost);
            intent_back.putExtras(bundle);
            setResult(101, intent_back);
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        }
    }
}

/*
 * Shows a fixed list of six daily statistic rows, each pairing a label and left icon from
 * itemResIds with a value string from a SparseArray keyed by row position. setValues replaces the
 * values and redraws. getView fills each row: it substitutes "0" for a missing value, shows the
 * kilocalorie unit only on rows 2 and 5 when the value is not "0", and blanks row 5 entirely when
 * it has no value.
 */
package com.yf.smart.weloopx.module.statistic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.base.widget.OutstandingNumberTextView;

public class StatisticsDataAdapter extends BaseAdapter {

    //@formatter:off
    private int itemResIds[][] = {
            {
                R.string.standard_reaching_days,      //达标天数
                R.string.steps_daily,                 //每日步数
                R.string.calorie_daily_consumption,   //每日热量消耗
                R.string.sport_times,                 //运动次数
                R.string.sport_time,                  //运动时间
                R.string.calorie_sport_consumption    //运动消耗
            },

            {
                R.drawable.get_icon,
                R.drawable.step_icon,
                R.drawable.cal_icon,
                R.drawable.sport_icon,
                R.drawable.time_icon,
                R.drawable.cal_icon
            },

            {
                0,
                0,
                0,
                0,
                0,
                0
            }
    };

    private LayoutInflater inflater;
    private SparseArray<String> values;
    private Context context;
    private String unit;

    public StatisticsDataAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // The unit text is read once here and reused for every calorie row.
        unit = context.getString(R.string.unit_k_calorie);
    }

    /**
     * Keys are row positions 0 to 5; a missing key makes getValue return null, which getView
     * treats like an empty string.
     */
    public void setValues(SparseArray<String> values) {
        this.values = values;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Fixed at six to match the six columns of each itemResIds row, so values stored under
        // other keys never show.
        return 6;
    }

    @Override
    public Object getItem(int position) {
        return getValue(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled convertView keeps what its previous row set, so every path below rewrites
            // the text of the fields it uses.
            convertView = inflater.inflate(R.layout.view_statis_data, null);
        }

        TextView tvParam = (TextView) convertView.findViewById(R.id.tvParam);
        OutstandingNumberTextView tvValue = (OutstandingNumberTextView) convertView.findViewById(R.id.tvValue);
        OutstandingNumberTextView tvUnit = (OutstandingNumberTextView) convertView.findViewById(R.id.tvUnit);

        String value = getValue(position);

        boolean isEmpty = TextUtils.isEmpty(value);
        // Row 5 with no value is cleared, icon included, instead of showing "0" like the other
        // rows.
        if (position == 5 && isEmpty) {
            tvParam.setCompoundDrawables(null, null, null, null);

            tvParam.setText("");
            tvValue.setText("");
            tvUnit.setText("");
            return convertView;
        }

        if (isEmpty) {
            value = "0";
        }

        //热量消耗需要设置单位
        if (position == 2 || position == 5) {
            //值为0不显示单位
            if (value.equals("0")) {
                // A value of "0" hides the unit, while "350" shows as "350" followed by the
                // kilocalorie unit.
                tvUnit.setVisibility(View.GONE);
            } else {
                tvUnit.setText(unit);
                tvUnit.setVisibility(View.VISIBLE);
            }
        } else {
            tvUnit.setVisibility(View.GONE);
        }
        tvValue.setText(value);
        // Row 0 of itemResIds holds the label strings and row 1 the icon drawables, both indexed
        // by position.
        tvParam.setText(context.getString(itemResIds[0][position]));
        // Setting the icon here also restores one that the empty row-5 branch removed from a
        // recycled view.
        tvParam.setCompoundDrawablesWithIntrinsicBounds(itemResIds[1][position], 0, 0, 0);

        return convertView;
    }

    /**
     * Returns "" before any setValues call, and null for an absent key.
     */
    public String getValue(int position) {
        if(values == null)
            return "";

        return values.get(position);
    }
}

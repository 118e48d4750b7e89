/*
 * Binds a list of pace-circle entities to rows built in code, each a horizontal LinearLayout
 * holding a distance text, a value text and a coloured bar. The adapter keeps the list it was
 * given, not a copy, so when the caller changes that list it must call refresh for the rows to
 * rebind. The mode decides, for every row, whether the value is shown as a speed or as a pace.
 */
package com.yf.smart.weloopx.module.sport.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yf.smart.weloopx.core.model.entity.sport.PaceCircleEntity;
import com.yf.smart.weloopx.util.PaceFormatter;

import java.util.List;

/**
 * Rows of pace circles: the distance reached, the lap's pace (km/h for mode 9) and a bar as long
 * as its share of the best lap.
 */
public class PaceCircleAdapter extends RecyclerView.Adapter<PaceCircleAdapter.Holder> {

    /**
     * Holder finds its views by child index, so it relies on onCreateViewHolder adding them in the
     * order distance, value, bar.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView distanceView;
        final TextView valueView;
        final TextView barView;

        Holder(LinearLayout row) {
            super(row);
            distanceView = (TextView) row.getChildAt(0);
            valueView = (TextView) row.getChildAt(1);
            barView = (TextView) row.getChildAt(2);
        }
    }

    private final List<PaceCircleEntity> circles;
    private final int mode;

    public PaceCircleAdapter(List<PaceCircleEntity> circles, int mode) {
        this.circles = circles;
        this.mode = mode;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The two text columns take weight 1 each; the bar starts at weight 2, and
        // onBindViewHolder resets that weight for each row.
        for (int i = 0; i < 2; i++) {
            row.addView(new TextView(parent.getContext()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        TextView bar = new TextView(parent.getContext());
        bar.setBackgroundColor(Color.rgb(0x5d, 0x88, 0xf9));
        row.addView(bar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        PaceCircleEntity circle = circles.get(position);
        // Metres are shown as km with two decimals, e.g. 12340 gives "12.34km".
        holder.distanceView.setText(String.format("%.2fkm", circle.getDistance() / 1000f));
        // In mode 9 paceSpeed is read as tenths of km/h, so 123 gives "12.3km/h"; any other mode
        // formats it through PaceFormatter and appends "/km".
        holder.valueView.setText(mode == 9
                ? String.format("%.1fkm/h", circle.getPaceSpeed() / 10f)
                : PaceFormatter.format(circle.getPaceSpeed()) + "/km");
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.barView.getLayoutParams();
        // The bar weight is twice the percent, with a floor of 0.05 so even a zero lap shows a
        // sliver. Against the text columns' total weight of 2, percent 1 gives weight 2 and half
        // the row, percent 0.5 gives weight 1, and percent 0 gives weight 0.1.
        lp.weight = 2 * Math.max(0.05f, circle.getPercent());
        holder.barView.setLayoutParams(lp);
    }

    @Override
    public int getItemCount() {
        return circles.size();
    }
}

/*
 * Feeds a sticky-header city list: each city is a row, rows are grouped under the uppercase first
 * letter of getFirstChar, and a section bar can jump to a letter. The constructor builds indexMap
 * once from the list order, mapping each letter to a jump position that getPositionForSection
 * returns. getHeaderId supplies the grouping key that both the sticky headers and the per-row
 * divider logic in getView compare. The list is expected to be sorted by first letter already,
 * because only the first index of each letter is recorded and header ids are compared only between
 * neighbouring rows.
 */
package com.yf.smart.weloopx.module.base.address;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yf.lib.log.Logger;
import com.yf.lib.ui.views.stickylistheaders.SectionIndexer;
import com.yf.lib.ui.views.stickylistheaders.StickyListHeadersAdapter;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.address.ChinaCityEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Content :城市列表适配器
 */

public class CitySelectorAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    private String tag = "CitySelectorAdapter";

    /**
     * Replaced in the constructor by the caller's list reference, so the adapter reads the same
     * list object the caller holds.
     */
    private List<ChinaCityEntity> cities = new ArrayList<>();

    private final LayoutInflater inflater;

    /**
     * Maps a section letter to a list position; "#" always maps to 0.
     */
    private HashMap<String, Integer> indexMap = new HashMap<>();

    /**
     * Fixed at construction; getCount and the last-row check in getView use it.
     */
    private int count;

    public CitySelectorAdapter(Context context, List<ChinaCityEntity> cities) {
        this.cities.clear();
        this.cities = cities;
        inflater = LayoutInflater.from(context);
        indexMap.put("#", 0);
        count = this.cities.size();
        Logger.info(tag, "城市列表中数据数量 = " + count);
        // Cities with an empty first char are skipped, so they get no section entry.
        for (int i = 0; i < count; i++) {
            String pinyin = this.cities.get(i).getFirstChar();

            if (TextUtils.isEmpty(pinyin)) {
                continue;
            }

            String PY = pinyin.toUpperCase().substring(0, 1);

            // 存储拼音的开始下标
            if (!indexMap.containsKey(PY)) {
                // Stores the first index of each letter plus one, e.g. cities at 0..2 starting
                // with "a" and at 3 with "b" give A→1, B→4; later cities with the same letter
                // leave the entry unchanged.
                indexMap.put(PY, i + 1);
            }
        }
        Logger.info(tag, "CitySelectorAdapter: indexMap = " + indexMap);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int i) {
        return cities.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the hash of getAllChar, so two cities with equal getAllChar share an id.
        return cities.get(i).getAllChar().hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // Views are reused: a recycled view keeps its ItemHolder in its tag, so findViewById runs
        // only when a row is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.city_list_item_city,parent, false);
            holder = new ItemHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.dividerView = convertView.findViewById(R.id.divider_line);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        ChinaCityEntity city = cities.get(position);
        holder.nameView.setText(city.getCity());

        long curId = getHeaderId(position);
        // The divider shows only between two rows with the same header id; it is hidden before a
        // section change and on the last row.
        if (position + 1 < count) {
            long nextHeaderId = getHeaderId(position + 1);
            if (nextHeaderId != curId) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getPositionForSection(String sectionName) {
        if (cities.size() == 0) {
            return -1;
        }
        // Returns the position stored by the constructor, or -1 when the list is empty or the
        // letter never occurs.
        if (indexMap.containsKey(sectionName)) {
            return indexMap.get(sectionName);
        }
        return -1;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = inflater.inflate(R.layout.city_list_header, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.tvSection);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        ChinaCityEntity city = cities.get(position);
        // set header text as first char in name
        String headerStr = city.getFirstChar().toUpperCase();
        // Only the first character is shown, e.g. "shanghai" becomes "S".
        if (!TextUtils.isEmpty(headerStr)) {
            headerStr = headerStr.substring(0, 1);
        }
        holder.title.setText(headerStr);

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Out-of-range positions still get an id: negatives give 0 and positions past the end give
        // size - 1.
        if (position < 0) {
            return 0;
        }

        if (position >= cities.size()) {
            return cities.size() - 1;
        }
        ChinaCityEntity city = cities.get(position);
        if (city == null) {
            return 0;
        }

        String modelName = city.getFirstChar();
        if (TextUtils.isEmpty(modelName)) {
            return 0;
        }

        // The id is the char code of the uppercase first letter, e.g. "beijing" gives 'B' = 66;
        // null cities and empty first chars share id 0.
        return modelName.toUpperCase().charAt(0);
    }

    private class HeaderHolder {
        TextView title;
    }

    private class ItemHolder {
        TextView nameView;
        View dividerView;
    }
}

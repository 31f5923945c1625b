package com.beltezo.rfidlock.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * The countries served by one server region, shown under the region's row. The rows are a plain
 * list: the region itself is chosen through its header row, not here.
 */
public class RegionAdapter extends RecyclerView.Adapter<RegionAdapter.RegionHolder> {

    private final Context context;
    private final List<String> regions;

    public RegionAdapter(Context context, List<String> regions) {
        this.context = context;
        this.regions = regions;
    }

    @Override
    public RegionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        return new RegionHolder(view);
    }

    @Override
    public void onBindViewHolder(RegionHolder holder, int position) {
        holder.tvName.setText(regions.get(position));
    }

    @Override
    public int getItemCount() {
        return regions == null ? 0 : regions.size();
    }

    public static class RegionHolder extends RecyclerView.ViewHolder {
        final TextView tvName;

        RegionHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}

/*
 * Binds a list of InfoItem rows into a RecyclerView. onCreateViewHolder inflates main_line_view
 * and wraps it in an InfoViewHolder that caches the label, result and icon views. onBindViewHolder
 * then fills them from the item at the same position, resolving the icon by name each time. Every
 * bind first resets the result colour to the label's, and only the first row may then be
 * recoloured by its outcome.
 */
package com.jalmetra.rootchecker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public final class InfoAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * The caller's list is stored, not copied, so the row count and contents follow that list.
     */
    private final List<InfoItem> itemList;

    public InfoAdapter(List<InfoItem> listItems, Context context) {
        this.itemList = listItems;
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        // This size sets how many rows exist and so the range of positions passed to
        // onBindViewHolder.
        return this.itemList.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates InfoViewHolder.
        InfoViewHolder holder = (InfoViewHolder) viewHolder;
        final InfoItem info = this.itemList.get(position);
        holder.infoTypeView.setText(info.infoType);
        holder.infoResultView.setText(info.infoResult);
        Context iconContext = holder.iconView.getContext();
        Resources resources = iconContext.getResources();
        // The icon is looked up by its drawable resource name
        int iconID = resources.getIdentifier(info.iconName, "drawable", iconContext.getPackageName());
        holder.iconView.setImageResource(iconID);
        // A recycled row may still carry a result colour, so start from the label's colour.
        holder.infoResultView.setTextColor(holder.infoTypeView.getTextColors());
        // The first row holds the root check result; color it by outcome
        if (position == 0) {
            // infoResult is compared with the localized strings, so it must come from the same
            // resources; a result matching none of the three keeps the label colour set above.
            if (iconContext.getString(R.string.tx_root_result_ok).equals(info.infoResult)) {
                holder.infoResultView.setTextColor(Color.parseColor("#4CAF50"));
            } else if (iconContext.getString(R.string.tx_root_result_failed).equals(info.infoResult) || iconContext.getString(R.string.tx_root_not_avl).equals(info.infoResult)) {
                holder.infoResultView.setTextColor(Color.parseColor("#F44336"));
            }
        }

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent applies its layout params, while attachToRoot false leaves
        // attaching the row to the RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_line_view, parent, false);
        return new InfoViewHolder(v);
    }

    public final class InfoViewHolder extends RecyclerView.ViewHolder {

        TextView infoTypeView;
        TextView infoResultView;
        ImageView iconView;

        public InfoViewHolder(View itemView) {
            super(itemView);
            // findViewById returns null if main_line_view lacks these IDs, and binding would then
            // fail.
            this.infoTypeView = itemView.findViewById(R.id.info_type);
            this.infoResultView = itemView.findViewById(R.id.info_result);
            this.iconView = itemView.findViewById(R.id.info_icon);
        }
    }
}

/*
 * Shows an image and a name per row and passes taps and long taps, with the row's current
 * position, to one optional listener.
 */
package com.brivanix.weather.weatherproject.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.weather.weatherproject.R;

/**
 * Widget style previews: drawableIds[i] and names[i] make row i.
 */
public class WidgetAdapter extends RecyclerView.Adapter<WidgetAdapter.ViewHolder> {

    /**
     * Receives the tapped row's view and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int pos);

        void onItemLongClick(View view, int pos);
    }

    private Context mContext;
    /**
     * drawableIds sets the row count, so names must have at least as many entries.
     */
    private int[] mDrawableIds;
    private String[] mNames;
    private OnItemClickListener mOnItemClickListener;

    public WidgetAdapter(Context context, int[] drawableIds, String[] names) {
        mContext = context;
        mDrawableIds = drawableIds;
        mNames = names;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_widget, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.img.setImageResource(mDrawableIds[position]);
        holder.name.setText(mNames[position]);
        // Listeners are set anew on every bind, replacing those of the row this holder showed
        // before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, taps do nothing.
                if (mOnItemClickListener != null) {
                    // The position is read from the holder at tap time rather than captured at
                    // bind time, so it stays right after rows move without a rebind.
                    mOnItemClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                }
                // Returning true consumes the long press, so the plain click is not also
                // delivered.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDrawableIds.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused across binds.
            img = (ImageView) itemView.findViewById(R.id.iv_widget);
            name = (TextView) itemView.findViewById(R.id.tv_widget_name);
        }
    }
}

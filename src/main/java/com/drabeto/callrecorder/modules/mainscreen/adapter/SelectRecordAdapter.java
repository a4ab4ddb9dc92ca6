/*
 * Binds call records to selectable rows. Each row shows a name or number, time, duration,
 * direction icon, and a tick drawn from the record's isSelected flag. A tap reports the row
 * position from the view tag to an OnItemCheckListener. The adapter never changes isSelected
 * itself, so the listener must update the record and call refresh before the tick changes.
 */
package com.drabeto.callrecorder.modules.mainscreen.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.call.record.R;
import com.drabeto.callrecorder.utils.AppContext;
import com.drabeto.callrecorder.utils.AppLogger;
import com.drabeto.callrecorder.utils.CommonUtils;
import com.drabeto.callrecorder.database.RecordBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SelectRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        View.OnClickListener{

    private final Context context;
    private List<RecordBean> records;
    /**
     * Formats recordTime epoch milliseconds in the default time zone, with English locale symbols.
     */
    private SimpleDateFormat dateFormat;

    private OnItemCheckListener itemClickListener = null;

    private Drawable outcallIcon;
    private Drawable incallIcon;
    /**
     * Tick drawables are shared by all rows. Selection lives in each RecordBean rather than in the
     * views, so a recycled row is redrawn from its new record.
     */
    private Drawable tickActiveIcon;
    private Drawable tickDefaultIcon;

    public SelectRecordAdapter(Context context, List<RecordBean> records) {
        this.context = context;
        this.records = records;
        this.dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
        tickActiveIcon = ContextCompat.getDrawable(AppContext.getContext(),
                R.drawable.tick_active_ico);
        tickDefaultIcon = ContextCompat.getDrawable(AppContext.getContext(),
                R.drawable.tick_default_ico);
        this.incallIcon = ContextCompat.getDrawable(AppContext.getContext(),
                R.drawable.incall_ico);
        this.outcallIcon = ContextCompat.getDrawable(AppContext.getContext(),
                R.drawable.outcall_ico);
    }

    public void setOnItemCheckListener(OnItemCheckListener itemClickListener) {this.itemClickListener = itemClickListener;}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_select_record_item, parent, false);
        // Only plain clicks are handled here; rows get no long-click listener.
        v.setOnClickListener(this);
        return new SelectViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelectViewHolder recordHolder = (SelectViewHolder) holder;

        // Rewritten on every bind so a recycled view reports its current position. onClick casts
        // it back to int.
        recordHolder.itemView.setTag(position);
        // With a contact name, the name is the title and the number the subtitle. Otherwise the
        // number moves up and the subtitle shows the unknown-number string.
        if (!TextUtils.isEmpty(records.get(position).contactName)){
            recordHolder.contactText.setText(records.get(position).contactName);
            recordHolder.phoneText.setText(records.get(position).phoneNumber);
        } else {
            recordHolder.contactText.setText(records.get(position).phoneNumber);
            recordHolder.phoneText.setText(AppContext.getContext().getText(R.string.unknown_number));
        }
        // The last row hides its divider, and every other row sets it visible again for recycled
        // views.
        if (position == records.size()-1) {
            recordHolder.dividerLayout.setVisibility(View.GONE);
        } else {
            recordHolder.dividerLayout.setVisibility(View.VISIBLE);
        }


        recordHolder.timeText.setText(dateFormat.format(new Date(records.get(position).recordTime)));
        // Shows minutes and seconds, so 125000 ms reads 02:05.
        recordHolder.intervalText.setText(CommonUtils.formatTime(records.get(position).recordInterval));

        // Both branches set a drawable, so a recycled row never keeps another record's tick.
        if (records.get(position).isSelected){
            recordHolder.selectButton.setImageDrawable(tickActiveIcon);
        } else {
            recordHolder.selectButton.setImageDrawable(tickDefaultIcon);
        }
        // recordType 0 shows the outgoing icon and 1 the incoming one. Other values leave the
        // recycled row's previous icon.
        if (records.get(position).recordType == 0){
            recordHolder.typeIcon.setImageDrawable(outcallIcon);
        } else if (records.get(position).recordType == 1){
            recordHolder.typeIcon.setImageDrawable(incallIcon);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return records != null ? records.size() : 0 ;
    }

    /**
     * Redraws every row from the list the adapter holds.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Looks up each row view once when the holder is created. Its itemView field shadows the base
     * class field and holds the same view.
     */
    public static class SelectViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public TextView contactText;
        public TextView phoneText;
        public TextView timeText;
        public TextView intervalText;
        public LinearLayout dividerLayout;
        public ImageView selectButton;
        public ImageView typeIcon;

        public SelectViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            contactText = itemView.findViewById(R.id.record_contact_text);
            phoneText = itemView.findViewById(R.id.record_phone_text);
            timeText = itemView.findViewById(R.id.record_time_text);
            intervalText = itemView.findViewById(R.id.record_interval_text);
            dividerLayout = itemView.findViewById(R.id.divider_layout);
            selectButton = itemView.findViewById(R.id.is_select_button);
            typeIcon = itemView.findViewById(R.id.record_type_ico);
        }

    }

    public interface OnItemCheckListener{
        /**
         * position is the value stored in the row's tag at its last bind.
         */
        void onItemCheck(View view, int position);
    }

    @Override
    public void onClick(View v) {
        AppLogger.log("onClick");
        // Without a listener the tap is ignored and the tick stays as it is.
        if (itemClickListener != null){
            itemClickListener.onItemCheck(v, (int) v.getTag());
        }
    }

}

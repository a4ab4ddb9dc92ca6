/*
 * Binds a list of call records to RecyclerView rows showing a name or number, start time,
 * duration, a call-direction icon and an avatar. When a record has a photo URI, Picasso loads the
 * contact photo into the avatar. Each item view's tag holds its row position. The adapter itself
 * handles clicks and long clicks, reading that tag to pass the position to the listeners its owner
 * sets. The list is kept by reference, so the owner changes it and then calls refresh to redraw.
 */
package com.drabeto.callrecorder.modules.mainscreen.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import com.drabeto.callrecorder.modules.mainscreen.widget.AvatarTransform;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        View.OnClickListener, View.OnLongClickListener{

    private final Context context;
    private List<RecordBean> records;
    /**
     * Formats recordTime epoch milliseconds in the default time zone, with English locale symbols.
     */
    private SimpleDateFormat dateFormat;

    private OnItemClickListener itemClickListener = null;
    private OnItemActionListener itemLongClickListener = null;

    /**
     * All four drawables are loaded once from the application context and shared by every row, not
     * fetched on each bind.
     */
    private Drawable incallAvatar;
    private Drawable outcallAvatar;
    private Drawable incallIcon;
    private Drawable outcallIcon;

    public RecordAdapter(Context context, List<RecordBean> records) {
        this.context = context;
        this.records = records;
        this.dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
        this.incallAvatar = ContextCompat.getDrawable(AppContext.getContext(),
                R.drawable.incall_avatar_img);
        this.outcallAvatar = ContextCompat.getDrawable(AppContext.getContext(),
                R.drawable.outcall_avatar_img);
        this.incallIcon = ContextCompat.getDrawable(AppContext.getContext(),
                R.drawable.incall_ico);
        this.outcallIcon = ContextCompat.getDrawable(AppContext.getContext(),
                R.drawable.outcall_ico);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {this.itemClickListener = itemClickListener;}
    public void setOnItemActionListener(OnItemActionListener itemLongClickListener) {this.itemLongClickListener = itemLongClickListener;}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The adapter is the click and long-click listener for every row. One object serves all
        // rows, and the position is read from the tag at click time.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_record_item, parent, false);
        v.setOnClickListener(this);
        v.setOnLongClickListener(this);
        return new RecordViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecordViewHolder recordHolder = (RecordViewHolder) holder;

        // The tag is rewritten on every bind, so a recycled view reports its current position.
        // onClick and onLongClick cast this tag back to int.
        recordHolder.itemView.setTag(position);
        // With a contact name, the name is the title and the number the subtitle. Without one, the
        // number moves up and the subtitle shows the unknown-number string.
        if (!TextUtils.isEmpty(records.get(position).contactName)){
            recordHolder.contactText.setText(records.get(position).contactName);
            recordHolder.phoneText.setText(records.get(position).phoneNumber);
        } else {
            recordHolder.contactText.setText(records.get(position).phoneNumber);
            recordHolder.phoneText.setText(AppContext.getContext().getText(R.string.unknown_number));
        }
        // Only the last row hides its divider. Every other row sets it visible again, because a
        // recycled former last row would still have it hidden.
        if (position == records.size()-1) {
            recordHolder.dividerLayout.setVisibility(View.GONE);
        } else {
            recordHolder.dividerLayout.setVisibility(View.VISIBLE);
        }
        // recordType 0 uses the outgoing assets and 1 the incoming ones. Any other value leaves
        // whatever icon and avatar the recycled row last showed.
        if (records.get(position).recordType == 0){
            recordHolder.typeIcon.setImageDrawable(outcallIcon);
            recordHolder.avatarImage.setImageDrawable(outcallAvatar);
        } else if (records.get(position).recordType == 1){
            recordHolder.typeIcon.setImageDrawable(incallIcon);
            recordHolder.avatarImage.setImageDrawable(incallAvatar);
        }
        if (!TextUtils.isEmpty(records.get(position).contactDrawableUri)){
            AppLogger.log("avatarImg", "contactDrawableUri:"+records.get(position).contactDrawableUri);
            AppLogger.log("avatarImg", "TextUtils");

            // The photo request runs through AvatarTransform into the avatar view. For recordType
            // 0 or 1 it is issued with the matching type avatar as its error image.
            RequestCreator r = Picasso.with(AppContext.getContext())
                    .load(Uri.parse(records.get(position).contactDrawableUri))
                    .transform(new AvatarTransform());
            r.into(recordHolder.avatarImage);

            if (records.get(position).recordType == 0){
                r.error(outcallAvatar).into(recordHolder.avatarImage);
            } else if (records.get(position).recordType == 1){
                r.error(incallAvatar).into(recordHolder.avatarImage);
            }
        } else {
            // A recycled row may still wait for an earlier record's photo, which would cover the
            // type avatar.
            Picasso.with(AppContext.getContext()).cancelRequest(recordHolder.avatarImage);
        }
        // recordTime is read as epoch milliseconds.
        recordHolder.timeText.setText(dateFormat.format(new Date(records.get(position).recordTime)));
        // Shows minutes and seconds, so an interval of 125000 ms reads 02:05 and one of 3683000 ms
        // reads 61:23.
        recordHolder.intervalText.setText(CommonUtils.formatTime(records.get(position).recordInterval));
    }

    @Override
    public int getItemCount() {
        // Logs on every call. A null list counts as zero rows.
        AppLogger.log("getItemCount" + (records == null? 0 : records.size()));
        return records != null ? records.size() : 0 ;
    }

    /**
     * Redraws every row from the list the adapter holds.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once at creation, so binding only sets values. Its itemView field
     * shadows the base class field and holds the same view.
     */
    public static class RecordViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView phoneText;
        public TextView contactText;
        public TextView timeText;
        public TextView intervalText;
        public LinearLayout dividerLayout;
        public ImageView typeIcon;
        public ImageView avatarImage;

        public RecordViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            phoneText = itemView.findViewById(R.id.record_phone_text);
            contactText = itemView.findViewById(R.id.record_contact_text);
            timeText = itemView.findViewById(R.id.record_time_text);
            intervalText = itemView.findViewById(R.id.record_interval_text);
            dividerLayout = itemView.findViewById(R.id.divider_layout);
            typeIcon = itemView.findViewById(R.id.record_type_ico);
            avatarImage = itemView.findViewById(R.id.record_avatar);
        }

    }

    public interface OnItemClickListener{
        /**
         * position is the value stored in the row's tag at its last bind.
         */
        void onItemClick(View view, int position);
    }

    public interface OnItemActionListener{
        void onItemAction(View view, int position);
    }

    @Override
    public void onClick(View v) {
        AppLogger.log("onClick");
        // Without a listener the click is ignored.
        if (itemClickListener != null){
            itemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        AppLogger.log("onLongClick");
        if (itemLongClickListener != null){
            itemLongClickListener.onItemAction(v,(int) v.getTag());
        }
        // Returns true even when no listener is set, so a long click is always consumed and does
        // not also fire the normal click.
        return true;
    }
}

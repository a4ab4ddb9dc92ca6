/*
 * Shows the records returned by RecordDatabaseManager.getCachedRecordData(100, 3) in a vertical
 * list. It uses the same flow as the sibling list fragments: initView loads and binds,
 * updateVisibility swaps in the no-record layout and posts NoRecordEvent when the list is null or
 * empty, and onDataEvent reloads when it gets a RecordDataChangeEvent. A row tap opens
 * AudioPlayDialogFragment, and the row action opens SelectRecordActivity with code 3.
 */
package com.drabeto.callrecorder.modules.mainscreen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.call.record.R;
import com.drabeto.callrecorder.utils.AppContext;
import com.drabeto.callrecorder.utils.AppLogger;
import com.drabeto.callrecorder.database.NoRecordEvent;
import com.drabeto.callrecorder.database.RecordBean;
import com.drabeto.callrecorder.database.RecordDataChangeEvent;
import com.drabeto.callrecorder.database.RecordDatabaseManager;
import com.drabeto.callrecorder.modules.mainscreen.adapter.RecordAdapter;
import com.drabeto.callrecorder.modules.mainscreen.activity.SelectRecordActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends BaseFragment{
    /**
     * The click listener reads this field when a row is clicked, and each reload replaces the list
     * and the adapter together, so positions stay aligned.
     */
    private List<RecordBean> recordList;
    private RecyclerView recyclerView;
    private RelativeLayout noRecordLayout;
    private RecordAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return initView();
    }


    private View initView() {
        // Reuses the fragment_allcall layout, so that layout must contain rv_all and
        // no_record_layout.
        View view = View.inflate(getContext(), R.layout.fragment_allcall, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_all);


        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);


        recordList = new ArrayList<>();
        noRecordLayout = (RelativeLayout) view.findViewById(R.id.no_record_layout);
        // This 3 pairs with the "code" extra of 3 sent from onItemAction.
        recordList = RecordDatabaseManager.getInstance(AppContext.getContext()).getCachedRecordData(100, 3);
        setupAdapter();
        updateVisibility();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A null or empty list shows the placeholder and posts NoRecordEvent on the default EventBus,
     * on every reload that comes back empty.
     */
    private void updateVisibility() {
        if (recordList != null && recordList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noRecordLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            noRecordLayout.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new NoRecordEvent());
        }
    }

    @Override
    public void onDataEvent(RecordDataChangeEvent event) {
        AppLogger.log("onDataEvent1");
        // A fresh query rather than an in-place edit, so changes made elsewhere, such as the
        // favorite toggle in AudioPlayDialogFragment, appear once this runs.
        recordList = RecordDatabaseManager.getInstance(AppContext.getContext()).getCachedRecordData(100, 3);
        setupAdapter();
        updateVisibility();
    }


    /**
     * Rebuilds the adapter and attaches both listeners to it on each call, so the listeners belong
     * to the adapter currently shown.
     */
    private void setupAdapter() {
        adapter = new RecordAdapter(AppContext.getContext(), recordList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        adapter.setOnItemClickListener(new RecordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens the player dialog for that row's record under the tag "audioplay" in the
                // activity's fragment manager.
                AudioPlayDialogFragment fragment = AudioPlayDialogFragment.newInstance(recordList.get(position));
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fragment.show(fm, "audioplay");
            }
        });

        adapter.setOnItemActionListener(new RecordAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(View view, int position) {
                Intent intent = new Intent(getActivity(), SelectRecordActivity.class);
                // Only code 3 and request code 0 are sent; the clicked position is not passed on.
                intent.putExtra("code", 3);
                startActivityForResult(intent, 0);
            }
        });

    }
}

/*
 * Shows a scrolling list of call records read from RecordDatabaseManager's cache, or an
 * empty-state layout when there are none. createView inflates the layout, loads records, then
 * calls setupAdapter and updateEmptyState in that order. onDataEvent repeats the same three steps
 * whenever a RecordDataChangeEvent arrives. The records field is shared by the adapter and its
 * click listeners, so a tap resolves its position against the list the latest load stored. Tapping
 * a row opens an audio play dialog for that record, and the item action starts
 * SelectRecordActivity for a result.
 */
package com.drabeto.callrecorder.modules.mainscreen.fragment;

import android.content.Intent;
import android.os.Bundle;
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

public class OutcallFragment extends BaseFragment {

    private List<RecordBean> records;

    private RelativeLayout noRecordLayout;
    
    private RecyclerView recyclerView;
    
    private RecordAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView();
    }

    /**
     * Builds the view without using the container passed to onCreateView. The recyclerView and
     * noRecordLayout fields must be assigned here before updateEmptyState runs, because it
     * dereferences both.
     */
    private View createView() {
        View view = View.inflate(getContext(), R.layout.fragment_allcall, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_all);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,
                false);
        recyclerView.setLayoutManager(layoutManager);
        records = new ArrayList<>();
        noRecordLayout = (RelativeLayout) view.findViewById(R.id.no_record_layout);
        // Uses the same query arguments, 100 and 2, as onDataEvent, so a refresh reloads the same
        // slice of cached data.
        records = RecordDatabaseManager.getInstance(AppContext.getContext())
                .getCachedRecordData(100, 2);
        setupAdapter();
        updateEmptyState();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A null list and an empty list are handled the same way. Each refresh that finds nothing
     * posts another NoRecordEvent to EventBus, so it can happen more than once.
     */
    private void updateEmptyState() {
        if (records != null && records.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noRecordLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            noRecordLayout.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new NoRecordEvent());
        }
    }

    /**
     * Reloads with the same query as createView and replaces the adapter, so the list and both
     * click listeners see the new records.
     */
    @Override
    public void onDataEvent(RecordDataChangeEvent event) {
        AppLogger.log("onDataEvent1");
        records = RecordDatabaseManager.getInstance(AppContext.getContext())
                .getCachedRecordData(100, 2);
        adapter = new RecordAdapter(AppContext.getContext(), records);
        setupAdapter();
        updateEmptyState();
    }

    /**
     * Creates a fresh RecordAdapter over the current records and attaches both listeners to it.
     * The listeners read the records field when a click happens, not at setup time.
     */
    private void setupAdapter() {
        adapter = new RecordAdapter(AppContext.getContext(), records);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setOnItemClickListener(new RecordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes the records field, which is the list this adapter was built
                // over.
                AudioPlayDialogFragment dialogFragment = AudioPlayDialogFragment.newInstance(records.get
                        (position));

                dialogFragment.show(getActivity().getSupportFragmentManager(),
                        "audioplay");
            }
        });
        adapter.setOnItemActionListener(new RecordAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(View view, int position) {
                Intent i = new Intent(getActivity(), SelectRecordActivity.class);
                // Passes the extra "code" with value 2 and starts SelectRecordActivity with
                // request code 0.
                i.putExtra("code", 2);
                startActivityForResult(i, 0);
            }
        });
    }
}

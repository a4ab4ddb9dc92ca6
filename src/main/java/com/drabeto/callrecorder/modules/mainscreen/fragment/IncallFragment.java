/*
 * Shows the records returned by RecordDatabaseManager.getCachedRecordData(100, 1) in a vertical
 * list, or a placeholder when the list is null or empty. initView loads the list and calls
 * setupAdapter and then updateVisibility. onDataEvent repeats that load, bind and visibility
 * sequence for each RecordDataChangeEvent it receives. Row taps open AudioPlayDialogFragment, and
 * the row action opens SelectRecordActivity with code 1.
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

public class IncallFragment extends BaseFragment {
    /**
     * The listeners read this field at click time. Each reload assigns a new list before
     * setupAdapter builds the matching adapter, so a clicked position indexes the list on screen.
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
        // Shares the fragment_allcall layout with the other list fragments, so the rv_all and
        // no_record_layout ids must stay in it.
        View view = View.inflate(getContext(), R.layout.fragment_allcall, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_all);


        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);


        recordList = new ArrayList<>();
        noRecordLayout = (RelativeLayout) view.findViewById(R.id.no_record_layout);
        // This 1 pairs with the "code" extra of 1 in onItemAction; change both together.
        recordList = RecordDatabaseManager.getInstance(AppContext.getContext()).getCachedRecordData(100, 1);
        setupAdapter();
        updateVisibility();
        return view;
    }


    /**
     * Builds a new RecordAdapter over the current list and attaches both listeners on each call.
     */
    private void setupAdapter() {
        adapter = new RecordAdapter(AppContext.getContext(), recordList);

        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        adapter.setOnItemClickListener(new RecordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Logs the row position, then opens the player dialog for that record under the
                // tag "audioplay".
                AppLogger.log("onItemClick" + position);
                AudioPlayDialogFragment fragment = AudioPlayDialogFragment.newInstance(recordList.get(position));
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fragment.show(fm, "audioplay");
            }
        });

        adapter.setOnItemActionListener(new RecordAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(View view, int position) {
                // Logs under the same "onItemClick" label. The position reaches only the log;
                // SelectRecordActivity gets code 1 and request code 0.
                AppLogger.log("onItemClick" + position);
                Intent intent = new Intent(getActivity(), SelectRecordActivity.class);
                intent.putExtra("code", 1);
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void updateVisibility() {
        // A null list counts as empty.
        if (recordList != null && recordList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noRecordLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            noRecordLayout.setVisibility(View.VISIBLE);
            // Posted on every check that finds the list empty, including each reload after a
            // RecordDataChangeEvent.
            EventBus.getDefault().post(new NoRecordEvent());
        }
    }

    @Override
    public void onDataEvent(RecordDataChangeEvent event) {
        AppLogger.log("onDataEvent1");
        // Queries the database again instead of editing the old list, so deletes and favorite
        // changes made in AudioPlayDialogFragment appear once this runs.
        recordList = RecordDatabaseManager.getInstance(AppContext.getContext()).getCachedRecordData(100, 1);
        adapter = new RecordAdapter(AppContext.getContext(), recordList);
        setupAdapter();
        updateVisibility();
    }
}

/*
 * Shows a vertical list of call records read from RecordDatabaseManager.getCachedRecordData(100,
 * 0), or a placeholder layout when that list is null or empty. initView builds the views and loads
 * the list. setupAdapter then binds a fresh RecordAdapter, and updateVisibility picks which view
 * to show. onDataEvent repeats the same load, bind and visibility steps when it receives a
 * RecordDataChangeEvent. Tapping a row opens AudioPlayDialogFragment for that record, and the
 * row's action opens SelectRecordActivity.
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

public class AllcallFragment extends BaseFragment {
    /**
     * Shared by the adapter and both click listeners. Each reload replaces the whole list instead
     * of editing it, and the listeners read this field when clicked, so a row position indexes the
     * list the current adapter was built from.
     */
    private List<RecordBean> recordList;
    private RecyclerView recyclerView;
    private RelativeLayout noRecordLayout;
    private RecordAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Builds a new view hierarchy on each call, so the list is read from the database again
        // whenever the fragment's view is recreated.
        return initView();
    }


    private View initView() {
        AppLogger.log("initView ---");
        // Inflated without a parent; the fragment framework adds the returned view to the
        // container itself.
        View view = View.inflate(getContext(), R.layout.fragment_allcall, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_all);


        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);


        recordList = new ArrayList<>();
        noRecordLayout = (RelativeLayout) view.findViewById(R.id.no_record_layout);
        // Keep this 0 and the "code" extra of 0 in onItemAction in step, the way the other list
        // fragments pair 1 and 3.
        recordList = RecordDatabaseManager.getInstance(AppContext.getContext()).getCachedRecordData(100, 0);
        AppLogger.log("mRecordData ---" + recordList.size());
        setupAdapter();
        // Must run after the list is loaded and setupAdapter has run, because it reads the list
        // size and toggles the RecyclerView.
        updateVisibility();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A null list counts as empty. In the empty case a NoRecordEvent is posted on the default
     * EventBus each time, including on every reload that comes back empty.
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
        // Queries the database again rather than patching the current list, so changes such as the
        // ones AudioPlayDialogFragment announces with RecordDataChangeEvent show up here.
        recordList = RecordDatabaseManager.getInstance(AppContext.getContext()).getCachedRecordData(100, 0);
        adapter = new RecordAdapter(AppContext.getContext(), recordList);
        setupAdapter();
        updateVisibility();
    }


    /**
     * Builds a new RecordAdapter over the current recordList and attaches both listeners to it on
     * each call, so the listeners belong to the adapter that is on screen.
     */
    private void setupAdapter() {
        adapter = new RecordAdapter(AppContext.getContext(), recordList);

        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        adapter.setOnItemClickListener(new RecordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // newInstance copies the record's fields into the dialog's arguments; "audioplay"
                // is the tag it is shown under in the activity's fragment manager.
                AudioPlayDialogFragment fragment = AudioPlayDialogFragment.newInstance(recordList.get(position));
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fragment.show(fm, "audioplay");
            }
        });

        adapter.setOnItemActionListener(new RecordAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(View view, int position) {
                // The clicked position is not passed on; only the screen code 0 and request code 0
                // reach SelectRecordActivity.
                Intent intent = new Intent(getActivity(), SelectRecordActivity.class);
                intent.putExtra("code", 0);
                startActivityForResult(intent, 0);
            }
        });
    }
}

/*
 * Lets the user filter recent recordings as they type. Records are loaded once from
 * RecordDatabaseManager's cache, and CommonUtils.search matches them against the query on each
 * change; the matches fill a RecordAdapter list. Tapping a match opens an AudioPlayDialogFragment
 * for that record. The searchResults field is shared by the query listener, the click listeners
 * and updateEmptyState, which switches between the list and a no-record layout after every change.
 * The keyboard opens with the screen and is hidden again on pause and destroy.
 */
package com.drabeto.callrecorder.modules.mainscreen.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.call.record.R;
import com.drabeto.callrecorder.utils.AppContext;
import com.drabeto.callrecorder.utils.AppLogger;
import com.drabeto.callrecorder.utils.CommonUtils;
import com.drabeto.callrecorder.base.BaseActivity;
import com.drabeto.callrecorder.database.RecordBean;
import com.drabeto.callrecorder.database.RecordDatabaseManager;
import com.drabeto.callrecorder.modules.mainscreen.adapter.RecordAdapter;
import com.drabeto.callrecorder.modules.mainscreen.fragment.AudioPlayDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private SearchView searchView;
    /**
     * Pool searched on every query change, loaded from RecordDatabaseManager's cache with the
     * arguments 100 and 0.
     */
    private List<RecordBean> allRecords;
    /**
     * Current matches. The item click listeners read this field at the moment of the tap rather
     * than capturing a list when they are created.
     */
    private List<RecordBean> searchResults;
    private RecordAdapter mAdapter;
    private RelativeLayout noRecordLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // A record starred or deleted from a result changes the main screen's tabs: MainActivity
        // reloads them on RESULT_OK.
        setResult(RESULT_OK);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setIconifiedByDefault(false);
        allRecords = new ArrayList<>();
        searchResults = new ArrayList<>();
        allRecords = RecordDatabaseManager.getInstance(AppContext.getContext()).getCachedRecordData(100, 0);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                AppLogger.log("onQueryTextSubmit");
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // A query that is empty or only whitespace, such as three spaces, trims to length
                // 0 and clears the results, so the empty layout is shown.
                if (!TextUtils.isEmpty(s) && s.trim().length() > 0) {
                    AppLogger.log("get data");
                    // CommonUtils.search returns the matches from allRecords. When there are any,
                    // a fresh RecordAdapter is built on that list, and its click listener opens
                    // the audio player for the tapped record.
                    final List<RecordBean> mList = CommonUtils.search(s, allRecords);
                    searchResults.clear();
                    AppLogger.log("RecordBean", "mList:" + mList.size());
                    if (searchResults.size() == 0 && mList.size() > 0) {
                        AppLogger.log("RecordBean", "update adapter");
                        searchResults = mList;
                        mAdapter = new RecordAdapter(AppContext.getContext(), searchResults);
                        recyclerView.setAdapter(mAdapter);
                        mAdapter.setOnItemClickListener(new RecordAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                AppLogger.log("onItemClick" + position);
                                RecordBean recordBean = searchResults.get(position);
                                AudioPlayDialogFragment audioPlayDialogFragment = AudioPlayDialogFragment.newInstance(recordBean);
                                audioPlayDialogFragment.show(getSupportFragmentManager(), "audioplay");
                            }
                        });
                    }
                    // The field takes the new list even when it is empty; updateEmptyState then
                    // hides the list view.
                    searchResults = mList;
                } else {
                    searchResults.clear();
                }
                updateEmptyState();
                return false;
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.rv_all);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        allRecords = new ArrayList<>();
        noRecordLayout = (RelativeLayout) findViewById(R.id.no_record_layout);
        allRecords = RecordDatabaseManager.getInstance(AppContext.getContext()).getCachedRecordData(100, 0);
        // Starts with an adapter on the still-empty results list, so before any typing only the
        // empty layout is visible.
        mAdapter = new RecordAdapter(AppContext.getContext(), searchResults);
        recyclerView.setAdapter(mAdapter);
        mAdapter.refresh();
        mAdapter.setOnItemClickListener(new RecordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                AppLogger.log("onItemClick" + position);
                RecordBean recordBean = searchResults.get(position);
                AudioPlayDialogFragment audioPlayDialogFragment = AudioPlayDialogFragment.newInstance(recordBean);
                audioPlayDialogFragment.show(getSupportFragmentManager(), "audioplay");
            }
        });
        updateEmptyState();
        // STATE_VISIBLE raises the keyboard as the screen opens, and ADJUST_RESIZE shrinks the
        // layout so the list stays above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hiding the keyboard here and in onDestroy keeps it from staying open after the user
        // leaves this screen.
        hideKeyboard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideKeyboard();
    }

    /**
     * Shows the list only when there is at least one match and the empty layout otherwise, then
     * refreshes mAdapter.
     */
    private void updateEmptyState() {
        if (searchResults != null && searchResults.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noRecordLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            noRecordLayout.setVisibility(View.VISIBLE);
        }
        mAdapter.refresh();
    }

    /**
     * hide Keyboard
     */
    private void hideKeyboard() {
        // The keyboard is hidden through the focused view's window token; when no view has focus,
        // nothing is hidden.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}

/*
 * Provides a multi-select list for deleting recordings in bulk. The isSelected flags on the loaded
 * RecordBean objects hold all selection state. Each tap on a row or on the select-all checkbox
 * updates these flags and then refreshes the toolbar count, the checkbox and the delete button
 * together. Deletion runs only after DeleteDialog is confirmed; it removes every selected record
 * and returns RESULT_OK to the caller. With no records to show, the screen closes straight away.
 */
package com.drabeto.callrecorder.modules.mainscreen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.call.record.R;
import com.drabeto.callrecorder.utils.AppContext;
import com.drabeto.callrecorder.utils.AppLogger;
import com.drabeto.callrecorder.utils.CommonUtils;
import com.drabeto.callrecorder.base.BaseActivity;
import com.drabeto.callrecorder.database.RecordBean;
import com.drabeto.callrecorder.database.RecordDatabaseManager;
import com.drabeto.callrecorder.modules.mainscreen.adapter.SelectRecordAdapter;
import com.drabeto.callrecorder.modules.mainscreen.widget.DeleteDialog;

import java.util.List;

public class SelectRecordActivity extends BaseActivity {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    /**
     * Shared selection state: each RecordBean's isSelected flag is flipped by row taps and
     * selectAll, and read by the title, the select-all checkbox and the delete button.
     */
    private List<RecordBean> records;
    private SelectRecordAdapter recordAdapter;
    private CheckBox selectAllCheckBox;
    private ImageButton deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_records);
        Intent intent = getIntent();
        // The "code" extra, 0 when absent, is passed on as the second argument of
        // getCachedRecordData.
        int code = intent.getIntExtra("code", 0);
        //初始化标题栏
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        deleteButton = (ImageButton) findViewById(R.id.delete_ico);
        deleteButton.setBackgroundResource(R.drawable.delete_default);
        // The delete button starts disabled; updateDeleteButton enables it once any record is
        // selected.
        deleteButton.setEnabled(false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        //初始化数据
        records = RecordDatabaseManager.getInstance(AppContext.getContext()).getCachedRecordData(100, code);
        //初始化列表
        recyclerView = (RecyclerView) findViewById(R.id.rv_all);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // With no records there is nothing to select, so the screen closes. finish() does not
        // return from onCreate, so the checkbox and delete wiring below still run.
        if (records != null && records.size() > 0) {
            updateTitle();
            recordAdapter = new SelectRecordAdapter(AppContext.getContext(), records);
            recyclerView.setAdapter(recordAdapter);
            recordAdapter.refresh();
            recordAdapter.setOnItemCheckListener(new SelectRecordAdapter.OnItemCheckListener() {
                // A tap flips one record's flag, then brings the list, the checkbox, the title and
                // the delete button in line with the new state.
                @Override
                public void onItemCheck(View v, int position) {
                    AppLogger.log("onCheck" + v + position);
                    //选择状态切换
                    boolean isSelected = records.get(position).isSelected;
                    records.get(position).isSelected = !isSelected;
                    recordAdapter.refresh();
                    updateSelectAllCheckBox();
                    updateTitle();
                    updateDeleteButton();
                }
            });
        } else {
            finish();
        }
        selectAllCheckBox = (CheckBox) findViewById(R.id.select_all_checkbox);
        // This listener also fires when updateSelectAllCheckBox calls setChecked from code, not
        // only on user taps.
        selectAllCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isSelected) {
                selectAll(isSelected);
                updateTitle();
                updateSelectAllCheckBox();
                updateDeleteButton();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirm();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The box is checked only when every record is selected; an empty list also counts as all
     * selected, because the loop never clears isAll.
     */
    private void updateSelectAllCheckBox() {
        boolean isAll = true;
        for (RecordBean record : records) {
            if (!record.isSelected) {
                isAll = false;
                break;
            }
        }
        if (isAll) {
            selectAllCheckBox.setChecked(true);
        } else {
            selectAllCheckBox.setChecked(false);
        }
    }

    /**
     * Enabled with the active background as soon as one selected record is found; with none
     * selected, the button returns to the default background and is disabled.
     */
    private void updateDeleteButton() {
        AppLogger.log("DeleteButton", "setDeleteButton");
        boolean isDelete = false;
        for (RecordBean record : records) {
            AppLogger.log("DeleteButton", "isSelected:" + record.isSelected);
            if (record.isSelected) {
                isDelete = true;
                deleteButton.setBackgroundResource(R.drawable.delete_active);
                deleteButton.setEnabled(true);
                break;
            }
        }
        if (!isDelete) {
            AppLogger.log("DeleteButton", "setEnabled");
            deleteButton.setBackgroundResource(R.drawable.delete_default);
            deleteButton.setEnabled(false);
        }
    }

    /**
     * Worked case: three records are all selected and the user unticks one.
     * updateSelectAllCheckBox then unchecks the box, which calls selectAll(false). Since not every
     * record is selected any more, the other two stay selected instead of being cleared. Only
     * unchecking the box while all records are selected clears everything.
     */
    private void selectAll(boolean isSelected) {
        if (isSelected) {
            for (RecordBean record : records) {
                record.isSelected = true;
            }
            recordAdapter.refresh();
        } else {
            // 仅在全部已选中时取消全选
            boolean isUncheckAll = true;
            for (RecordBean record : records) {
                if (!record.isSelected) {
                    isUncheckAll = false;
                    break;
                }
            }
            if (isUncheckAll) {
                for (RecordBean record : records) {
                    record.isSelected = false;
                }
                recordAdapter.refresh();
            }
        }
    }


    /**
     * Shows the selected count over the total, so 2 of 5 selected gives "2/5".
     */
    private void updateTitle() {
        int count = 0;
        for (RecordBean record : records) {
            if (record.isSelected) {
                count++;
            }
        }
        AppLogger.log("updateTitle" + count + "/" + records.size());
        toolbar.setTitle(count + "/" + records.size());
    }

    /**
     * Shows the 300 by 180 dp delete dialog; nothing is removed unless the dialog is confirmed.
     */
    private void showDeleteConfirm() {
        AppLogger.log("DeleteClick", "mRecordData:" + records.get(0).isSelected);
        DeleteDialog deleteDialog = new DeleteDialog(this);
        deleteDialog.getWindow().setLayout(CommonUtils.dpToPx(AppContext.getContext(), 300.0F),
                CommonUtils.dpToPx(AppContext.getContext(), 180.0F));
        deleteDialog.show();
        deleteDialog.setListener(new DeleteDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                AppLogger.log("DeleteClick", "mRecordData1:" + records.get(0).isSelected);
                deleteSelectedRecords();
            }
        });
    }

    /**
     * Removes each selected record through RecordDatabaseManager and leaves unselected records
     * untouched, then returns RESULT_OK to the caller and closes.
     */
    private void deleteSelectedRecords() {
        for (RecordBean record : records) {
            if (record.isSelected) {
                RecordDatabaseManager.getInstance(AppContext.getContext()).removeRecord(record);
            }
        }
        setResult(RESULT_OK, new Intent());
        finish();
    }
}

/*
 * A folder browser for choosing where recordings are saved. It opens at the FileManager base path
 * and lists only the subfolders of the current directory. Tapping a row goes into that folder, and
 * tapping the path text or its icon goes up to the parent. The menu either saves the shown path as
 * "recoding_path" and closes, or opens a dialog that creates a subfolder. The path text holds the
 * current directory, and every navigation, folder creation and save reads it.
 */
package com.drabeto.callrecorder.modules.settings;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.call.record.R;
import com.drabeto.callrecorder.utils.FileManager;
import com.drabeto.callrecorder.utils.AppLogger;
import com.drabeto.callrecorder.utils.Preferences;
import com.drabeto.callrecorder.base.BaseActivity;
import com.drabeto.callrecorder.modules.settings.adapter.PathAdapter;
import com.drabeto.callrecorder.modules.settings.adapter.PathItem;
import com.drabeto.callrecorder.modules.settings.dialog.PasswordDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SetPathActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Toolbar toolbar;
    private TextView pathText;
    private ImageView pathIcon;
    private ListView fileList;
    /**
     * The same list instance backs the adapter. loadDirectory clears and refills it in place, and
     * notifyDataSetChanged then redraws.
     */
    private ArrayList<PathItem> fileItems;
    private PathAdapter fileAdapter;
    private LinearLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_path);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.recording_title));
        toolbar.setNavigationIcon(R.drawable.back_btn);
        setSupportActionBar(toolbar);
        pathText = (TextView) findViewById(R.id.tv_path);
        fileList = (ListView) findViewById(R.id.lv_path);
        pathIcon = (ImageView) findViewById(R.id.iv_path);
        rootLayout = (LinearLayout) findViewById(R.id.ll_demn);
        initViews();
    }

    private void initViews() {
        fileItems = new ArrayList<>();
        fileAdapter = new PathAdapter(fileItems);
        fileList.setAdapter(fileAdapter);
        fileList.setOnItemClickListener(this);
        pathText.setOnClickListener(this);
        pathIcon.setOnClickListener(this);

        String basePath = FileManager.getInstance().getBasePath();
        AppLogger.log("path", "basepath:" + basePath);

        try {
            // If listing the base directory throws, the error is only printed, and the screen
            // shows an empty list with no path text.
            loadDirectory(basePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_files, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.btn_files:
                // Saves whatever the path text shows, which is the last directory successfully
                // loaded.
                Preferences.putString("recoding_path", pathText.getText().toString());
                finish();
                break;
            case R.id.btn_new:
                showCreateFolderDialog();
                break;
            default:
                break;
        }

        // The base class result is returned even for the two items handled here.
        return super.onOptionsItemSelected(item);
    }

    private void showCreateFolderDialog() {
        final PasswordDialog dialog = new PasswordDialog(this);
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password dialog serves as a one-line text input, and getPassword returns the
                // typed folder name. An empty name leaves the dialog open and does nothing.
                String name = dialog.getPassword();
                if (!TextUtils.isEmpty(name)) {
                    // For example, a current path of "/sdcard/Rec" and the name "Work" give
                    // "/sdcard/Rec/Work".
                    String newPath = pathText.getText().toString() + "/" + name;
                    if (createDirectory(newPath)) {
                        try {
                            showSnackbar(getString(R.string.okfiles));
                            // Reloads the current directory so the new folder appears in the list.
                            loadDirectory(pathText.getText().toString());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showSnackbar(getString(R.string.errfiles));
                        AppLogger.log("path", "文件创建失败");
                    }
                    dialog.dismiss();
                }
            }
        });

        // The window size comes from dimension resources and is set before show.
        dialog.getWindow().setLayout((int) getResources().getDimension(R.dimen.dialogwith), (int) getResources().getDimension(R.dimen.dialoghight));

        dialog.show();
    }

    private void showSnackbar(String tip) {
        Snackbar snackbar = Snackbar.make(rootLayout, tip, Snackbar.LENGTH_SHORT);
        View snackbarView = snackbar.getView();
        // Reaches the snackbar's own text view through the support library id to recolor and
        // center the message.
        TextView text = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        text.setTextColor(getResources().getColor(R.color.writecolor));
        text.setGravity(Gravity.CENTER);
        snackbar.show();
    }

    /**
     * Returns false both when mkdirs fails and when the path already exists. Picking an existing
     * folder name therefore shows the error message.
     */
    private boolean createDirectory(String path) {
        File newFiles = new File(path);
        boolean isFileCreatred = false;
        AppLogger.log("path", "newFiles:");
        if (!newFiles.exists()) {
            AppLogger.log("path", "destDir:" + newFiles.toString());
            // mkdirs also creates any missing parent folders.
            isFileCreatred = newFiles.mkdirs();
            AppLogger.log("path", "mkdirs:" + isFileCreatred);
        }
        return isFileCreatred;
    }

    /**
     * Rebuilds the list with only the folder entries of path, sorted by FileManager's comparator.
     * It then makes path the current directory.
     */
    private void loadDirectory(String path) throws IOException {
        List<Map<String, Object>> tempFiles = FileManager.getInstance().getFileList(path);
        if (tempFiles != null) {
            // Sorting happens before the files are filtered out, so folders keep their relative
            // order from the comparator.
            Collections.sort(tempFiles, FileManager.getInstance().getComparator());
            fileItems.clear();
            for (Map<String, Object> temp : tempFiles) {
                AppLogger.log("path", "FILE_INFO_ISFOLDER:" + temp.get("fIsDir"));
                // Keeps an entry only when "fIsDir" holds Boolean true. Files are skipped.
                if (temp.get("fIsDir").equals(true)) {
                    PathItem fileInfo = new PathItem();
                    fileInfo.title = temp.get("fName").toString();
                    fileInfo.path = temp.get("fPath").toString();
                    AppLogger.log("path", "FILE_INFO_NAME:" + temp.get("fName"));
                    AppLogger.log("path", "FILE_INFO_PATH:" + temp.get("fPath"));
                    fileItems.add(fileInfo);
                }
            }
        } else {
            // A null listing empties the list, yet the path text below still moves to path.
            fileItems.clear();
        }
        fileAdapter.notifyDataSetChanged();
        pathText.setText(path);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // position indexes fileItems directly, because the adapter shows that same list.
            loadDirectory(fileItems.get(position).path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_path:
            case R.id.tv_path:
                // The parent is worked out from the displayed path. An empty result, for example
                // at a top-level directory, leaves the view unchanged and only logs.
                String parentFile = FileManager.getInstance().getParentPath(pathText.getText().toString());
                if (TextUtils.isEmpty(parentFile)) {
                    AppLogger.log("path", "无父目录，待处理");
                } else {
                    try {
                        loadDirectory(parentFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }
}

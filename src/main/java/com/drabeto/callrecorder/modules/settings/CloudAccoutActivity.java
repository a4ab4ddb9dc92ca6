/*
 * Settings screen that signs the user into a Google account, links Google Drive and runs a two-way
 * sync of call recordings. Tapping the sync row fetches the account's record list over HTTP on a
 * background thread. It then uploads each local recording whose title is not yet on Drive, and
 * downloads Drive files that match a cloud record but are missing locally. The two flags
 * uploadFinished and listFinished are set by whichever callback handles the last file of each
 * side. checkSyncDone starts the database import only when both are set, and the handler shows
 * success or failure on the main thread.
 */
package com.drabeto.callrecorder.modules.settings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.call.record.R;
import com.drabeto.callrecorder.utils.AppActions;
import com.drabeto.callrecorder.utils.AppLogger;
import com.drabeto.callrecorder.utils.Executor;
import com.drabeto.callrecorder.utils.HttpClient;
import com.drabeto.callrecorder.utils.Preferences;
import com.drabeto.callrecorder.database.RecordBean;
import com.drabeto.callrecorder.database.RecordDatabaseManager;
import com.drabeto.callrecorder.modules.settings.dialog.BackDialog;
import com.drabeto.callrecorder.modules.settings.dialog.UploadDialog;
import com.drabeto.callrecorder.modules.settings.adapter.CloudBean;
import com.drabeto.callrecorder.modules.settings.alarm.AlarmReciver;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for every control and as the connection callback target of both
 * Google API clients. One onClick switch and one onConnectionFailed therefore handle all views and
 * both clients.
 */
public class CloudAccoutActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code that onActivityResult checks to recognise the sign-in result; other codes are
     * only logged there.
     */
    private static final int RC_SIGN_IN = 0;

    private Toolbar toolbar;

    private RelativeLayout loginLayout, synLayout;

    private ImageView loginIcon, loginOkIcon, wifiOnlyIcon, cloudIcon;

    private TextView loginText, loginActiveText, synText, wifiOnlyText, cloudText, synMesText, wifiMesText, cloudMesText;

    private GoogleSignInOptions signInOptions;

    /**
     * signInClient handles account sign-in, sign-out and revocation. driveClient carries every
     * Drive query, upload and download made by the sync.
     */
    private GoogleApiClient signInClient, driveClient;

    /**
     * Mirrors the stored is_login flag and decides whether a tap on the login row signs in or asks
     * to sign out.
     */
    private boolean loggedIn = false;

    private LinearLayout cloudLayout;

    /**
     * Snapshot of the recording directory taken by uploadLocalFiles. The upload callbacks compare
     * their index with its length minus one to find the last file.
     */
    private File[] localFiles;

    /**
     * Buffer of the full Drive listing from queryRemoteFiles. downloadRecord and
     * DriveDownloadCallback compare an entry's position with its count minus one to decide when
     * the list side is done.
     */
    private MetadataBuffer metadataBuffer;

    private Gson gson;

    /**
     * Cloud record list from the HTTP answer, replaced on each sync. It chooses which Drive files
     * are downloaded and which records importCloudRecords writes to the database.
     */
    private List<RecordBean> recordBeans = new ArrayList<>();

    private UploadDialog uploadDialog;

    /**
     * Built without a Looper during activity construction, so it runs on the main thread;
     * background code posts 0 for a finished sync and 1 for any failure. Either message first
     * closes the progress dialog, which cannot be dismissed by touching outside and stays up until
     * one of these arrives.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (uploadDialog != null && uploadDialog.isShowing()) {
                uploadDialog.dismiss();
            }
            if (msg.what == 0) {
                Snackbar snackbar = Snackbar
                        .make(cloudLayout, R.string.complete, Snackbar.LENGTH_SHORT);
                View snackbarView = snackbar.getView();
                // Reaches into the snackbar's own text view to recolour and centre the message;
                // both branches style it the same way.
                TextView tv = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                tv.setTextColor(getResources().getColor(R.color.writecolor));
                tv.setGravity(Gravity.CENTER);
                snackbar.show();
            } else if (msg.what == 1) {
                AppLogger.log("signcloud", "上传出错");
                Snackbar snackbar = Snackbar
                        .make(cloudLayout, R.string.failure, Snackbar.LENGTH_SHORT);
                View snackbarView = snackbar.getView();
                TextView tv = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                tv.setTextColor(getResources().getColor(R.color.writecolor));
                tv.setGravity(Gravity.CENTER);
                snackbar.show();
            }

        }
    };
    /**
     * Completion flags for the two halves of a sync: uploadFinished for pushing local files,
     * listFinished for the Drive listing and its downloads. They are cleared in onCreate and again
     * in reportRecords, so each sync starts with both false.
     */
    private boolean uploadFinished = false;
    private boolean listFinished = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_accout);
        // This layout is the anchor for every snackbar the handler shows.
        cloudLayout = (LinearLayout) findViewById(R.id.ll_cloud);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.cloudtitle));
        toolbar.setNavigationIcon(R.drawable.back_btn);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.info("on click");
                finish();
            }
        });
        listFinished = false;
        uploadFinished = false;
        // Build a signInOptions to get the user's email address
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/datastoremobile"))
                .requestEmail()
                .requestId()
                .requestProfile()
                .build();

        // Build a GoogleApiClient with access to GoogleSignIn.API and the options above.
        signInClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this)
                .build();

        // The Drive client is not auto-managed, so it connects only through explicit connect calls
        // after sign-in and at each sync step, and disconnects in signOut.
        driveClient = new GoogleApiClient.Builder(this)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // Only a default; onResume sets the real value from the stored preference through
        // updateLoginState.
        loggedIn = false;

        // Find the views and set up their click listeners
        initViews();
        setClickListeners();
    }

    /**
     * The stored is_login flag, not a live check of either client, picks the UI. This runs on
     * every onResume, and onActivityResult comes before onResume, so a sign-in that just finished
     * is shown as soon as the activity resumes.
     */
    private void updateLoginState() {
        if (Preferences.getBoolean("is_login", false)) {
            showLoggedIn();
            loggedIn = true;
        } else {
            showLoggedOut();
            loggedIn = false;
        }
    }

    /**
     * All four views lead to onClick, which dispatches on the view id. showLoggedOut disables the
     * sync row and both switches, so their taps reach onClick only while signed in.
     */
    private void setClickListeners() {
        loginLayout.setOnClickListener(this);
        synLayout.setOnClickListener(this);
        wifiOnlyIcon.setOnClickListener(this);
        cloudIcon.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Besides finding the views, this sets the two switch icons from the stored preferences and
     * creates the Gson instance that the sync runnable uses to parse the cloud answer.
     */
    private void initViews() {
        loginLayout = (RelativeLayout) findViewById(R.id.rl_login);
        synLayout = (RelativeLayout) findViewById(R.id.rl_syn);
        loginIcon = (ImageView) findViewById(R.id.iv_login);
        loginOkIcon = (ImageView) findViewById(R.id.iv_login_ok);
        wifiOnlyIcon = (ImageView) findViewById(R.id.iv_wifionly);
        cloudIcon = (ImageView) findViewById(R.id.iv_cloud);
        loginText = (TextView) findViewById(R.id.tv_login);
        loginActiveText = (TextView) findViewById(R.id.tv_loginartive);
        synText = (TextView) findViewById(R.id.tv_syn);
        wifiOnlyText = (TextView) findViewById(R.id.tv_wifionly);
        cloudText = (TextView) findViewById(R.id.tv_cloud);
        synMesText = (TextView) findViewById(R.id.tv_syn_mes);
        wifiMesText = (TextView) findViewById(R.id.tv_wifi_mes);
        cloudMesText = (TextView) findViewById(R.id.tv_cloud_mes);

        setWifiOnlyIcon(Preferences.getBoolean("is_wifionly", false));
        setCloudIcon(Preferences.getBoolean("is_cloud", false));
        gson = new Gson();

    }


    /**
     * Only a successful result under RC_SIGN_IN is handled. A cancelled sign-in, or a resolution
     * result under request code 1 from onConnectionFailed, is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.log("signcloud", "requestCode" + requestCode);
        if (requestCode == RC_SIGN_IN && resultCode == RESULT_OK) {
            // Signed in successfully
            AppLogger.log("signcloud", "RC_SIGN_IN" + requestCode);
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            AppLogger.log("signcloud", "result" + result);
            handleSignInResult(result);
        }
    }

    /**
     * A non-null account marks the user as logged in and stores the account email under
     * existing_file_id. showLoggedIn displays that value and the sync sends it as CloudName. The
     * photo URL is written only when present, so an older stored URL stays when the new account
     * has none. Connecting the Drive client here prepares it for the sync.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result != null) {
            GoogleSignInAccount account = result.getSignInAccount();
            if (account != null) {
                Preferences.putBoolean("is_login", true);
                String  email = account.getEmail();
                Preferences.putString("existing_file_id", email);
                driveClient.connect();
                AppLogger.log("signcloud", "email:" + email);
                if (account.getPhotoUrl() != null) {
                    String photo = account.getPhotoUrl().toString();
                    Preferences.putString("existing_url_photo", photo);
                }

            }
        }
    }

    /**
     * Opens the Google account picker; its answer comes back to onActivityResult under RC_SIGN_IN.
     */
    private void startSignIn() {
        AppLogger.log("signcloud", "signIn");
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(signInClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_login:
                if (loggedIn) {
                    // Sign out
                    showLogoutDialog();
                } else {
                    // Sign in
                    startSignIn();
                }
                break;
            case R.id.rl_syn:
                showUploadDialog();
                // The HTTP call and JSON parsing run off the main thread. Any exception, including
                // a null parse result reaching toString, posts failure message 1 and ends this
                // sync run.
                Executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AppLogger.log("signcloud", "run");
                            // Falls back to an empty string when no email is stored. URL encoding
                            // keeps characters such as @ and + intact in the query string, so
                            // "a+b@x" is sent as "a%2Bb%40x".
                            String id = Preferences.getString("existing_file_id", "");
                            String post = HttpClient.getInstance().request("https://records.example/sync/data_get?CloudName="
                                    + URLEncoder.encode(id, "UTF-8"));
                            AppLogger.log("signcloud", "post:" + post);
                            CloudBean cloudBean = gson.fromJson(post, CloudBean.class);
                            AppLogger.log("signcloud", "cloudBean:" + cloudBean.toString());
                            // An answer without a list means the account has no records yet.
                            recordBeans = cloudBean.recordBeanList != null ? cloudBean.recordBeanList : new ArrayList<RecordBean>();
                            AppLogger.log("signcloud", "cloudlist:" + recordBeans.size());
                            // With no cloud records, the list side is marked done before uploads
                            // start, so checkSyncDone then waits only for the upload side.
                            if (recordBeans.size() == 0) {
                                listFinished = true;
                                checkSyncDone();
                            }
                            uploadLocalFiles();
                            // Without records there is no Drive file to download, and the list is done.
                            if (recordBeans.size() > 0) {
                                queryRemoteFiles();
                            }
                        } catch (Exception e) {
                            handler.sendEmptyMessage(1);
                            e.printStackTrace();
                        }
                    }
                });
                break;
            // Flips the stored Wi-Fi-only preference and redraws its switch; nothing else changes
            // here.
            case R.id.iv_wifionly:
                boolean isWifionly = Preferences.getBoolean("is_wifionly", false);
                Preferences.putBoolean("is_wifionly", !isWifionly);
                setWifiOnlyIcon(!isWifionly);
                break;
            // The cloud switch also arms or cancels the repeating alarm, so the alarm state always
            // follows the value just stored.
            case R.id.iv_cloud:
                boolean isCloud = Preferences.getBoolean("is_cloud", false);
                Preferences.putBoolean("is_cloud", !isCloud);
                setCloudIcon(!isCloud);
                setAlarmEnabled(!isCloud);
                break;
            default:
                break;
        }
    }

    /**
     * Only the OK button acts. It switches the screen to the logged-out state at once and then
     * signs out; without OK the dialog changes nothing.
     */
    private void showLogoutDialog() {
        final BackDialog dialog = new BackDialog(this);
        dialog.setMessage(getResources().getString(R.string.sign_out_question));
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loggedIn = false;
                showLoggedOut();
                signOut();
                dialog.dismiss();
            }
        });
        // The dialog window is sized from dimension resources before it is shown.
        dialog.getWindow().setLayout((int) getResources().getDimension(R.dimen.dialogwith), (int) getResources().getDimension(R.dimen.dialoghight));
        dialog.show();
    }

    /**
     * Clears the stored login flag so later resumes show the logged-out state, disconnects Drive
     * and revokes the app's access. The revoke callback repaints the logged-out state once more.
     * The stored email and photo URL are left in place.
     */
    private void signOut() {
        Auth.GoogleSignInApi.signOut(signInClient);
        Preferences.putBoolean("is_login", false);
        driveClient.disconnect();

        Auth.GoogleSignInApi.revokeAccess(signInClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                showLoggedOut();
            }
        });
    }

    /**
     * For each file in the recording directory, asks Drive for a non-trashed file with the same
     * title. No match sends the file to upload, and a match goes to checkRemoteFile. The queries
     * run asynchronously, so each callback carries the index of its file, and only the file at
     * index localFiles.length - 1 ends the upload side. A missing directory, or one that lists as
     * empty or null, ends the upload side immediately. A failed query posts the failure message.
     */
    private void uploadLocalFiles() {
        driveClient.connect();
        File file = new File(AppActions.RECORD_DIR);
        if (file.isDirectory()) {
            localFiles = file.listFiles();
            if (localFiles == null || localFiles.length == 0) {
                uploadFinished = true;
                checkSyncDone();

            } else {
                AppLogger.log("signcloud", "length:" + localFiles.length);
                for (int i = 0; i < localFiles.length; i++) {
                    final File file1 = localFiles[i];
                    Query query = new Query.Builder()
                            .addFilter(Filters.and(
                                    Filters.eq(SearchableField.TITLE, file1.getName()),
                                    Filters.eq(SearchableField.TRASHED, false)))
                            .build();
                    // A final copy of the loop index so the anonymous callback can carry it into
                    // the upload chain.
                    final int fileIndex = i;
                    Drive.DriveApi.query(driveClient, query).setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
                        @Override
                        public void onResult(DriveApi.MetadataBufferResult metadataBufferResult) {
                            if (!metadataBufferResult.getStatus().isSuccess()) {
                                handler.sendEmptyMessage(1);
                                return;
                            } else {
                                AppLogger.log("signcloud", "getCount:" + metadataBufferResult.getMetadataBuffer().getCount());
                                if (metadataBufferResult.getMetadataBuffer().getCount() == 0) {
                                    Drive.DriveApi.newDriveContents(driveClient).setResultCallback(new DriveUploadCallback(file1, fileIndex));
                                } else {
                                    checkRemoteFile(metadataBufferResult, file1, fileIndex);
                                }

                            }
                        }
                    });
                }
            }
        } else {
            uploadFinished = true;
            checkSyncDone();
            AppLogger.log("signcloud", "没有文件 ");
        }
    }


    /**
     * Among the title matches, only an entry whose original file name equals the local name counts
     * as already on Drive. In that case nothing is uploaded, and the upload side ends only if this
     * is the last local file. If no entry qualifies, the file is uploaded even though a title
     * matched.
     */
    private void checkRemoteFile(DriveApi.MetadataBufferResult result, File f, int fileIndex) {
        for (int i = 0; i < result.getMetadataBuffer().getCount(); i++) {
            String name = result.getMetadataBuffer().get(i).getOriginalFilename();
            AppLogger.log("signcloud", "isTrashed" + result.getMetadataBuffer().get(i).isTrashed());
            AppLogger.log("signcloud", "isTrashable" + result.getMetadataBuffer().get(i).isTrashable());
            if (!f.getName().equals(name)) {
                AppLogger.log("signcloud", "name:" + name);
                AppLogger.log("signcloud", "name:" + f.getName());
                continue;
            } else {
                if (fileIndex == localFiles.length - 1) {
                    uploadFinished = true;
                    checkSyncDone();
                }
                return;
            }
        }
        Drive.DriveApi.newDriveContents(driveClient).setResultCallback(new DriveUploadCallback(f, fileIndex));
    }


    /**
     * Lists every file the empty query returns and keeps the buffer in metadataBuffer so later
     * callbacks can compare positions with its count. Each entry goes to downloadRecord together
     * with its position. A failed query or an empty listing ends the list side straight away.
     */
    private void queryRemoteFiles() {
        AppLogger.log("signcloud", "createFiles");
        driveClient.connect();
        Query query = new Query.Builder()
                .build();
        Drive.DriveApi.query(driveClient, query).setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
            @Override
            public void onResult(DriveApi.MetadataBufferResult metadataBufferResult) {
                {
                    if (!metadataBufferResult.getStatus().isSuccess()) {
                        listFinished = true;
                        checkSyncDone();
                        return;
                    } else {
                        metadataBuffer = metadataBufferResult.getMetadataBuffer();
                        AppLogger.log("signcloud", "metadataBuffer:" + metadataBuffer.getCount());
                        if (metadataBuffer.getCount() == 0) {
                            listFinished = true;
                            checkSyncDone();
                        }
                        for (int i = 0; i < metadataBufferResult.getMetadataBuffer().getCount(); i++) {
                            Metadata metadata = metadataBufferResult.getMetadataBuffer().get(i);
                            downloadRecord(metadata, i);

                        }
                    }
                }
            }
        });
    }

    /**
     * Skips a Drive entry whose title already names a local file. Downloads it when the title
     * equals some cloud record's sessionId plus ".amr", and ignores it otherwise. Example: a
     * record with sessionId 42 matches the title 42.amr. Each path that ends without a download
     * closes the list side when number equals metadataBuffer's count minus one; when a download
     * starts, DriveDownloadCallback closes it instead.
     */
    private void downloadRecord(Metadata metadata, int number) {
        File dir = new File(AppActions.RECORD_DIR);
        AppLogger.log("signcloud", "Environment:" + AppActions.RECORD_DIR);
        AppLogger.log("signcloud", "isDirectory:" + dir.isDirectory());
        if (dir.isDirectory()) {
            File[] filesdir = dir.listFiles();
            for (int i = 0; i < filesdir.length; i++) {
                AppLogger.log("signcloud", "f:" + filesdir[i].getName());
                if (metadata.getTitle().equals(filesdir[i].getName())) {
                    if (metadataBuffer != null && number == metadataBuffer.getCount() - 1) {
                        listFinished = true;
                        checkSyncDone();
                    }
                    return;
                }
            }
            for (RecordBean rbean : recordBeans) {
                if (metadata.getTitle().equals(rbean.sessionId + ".amr")) {
                    AppLogger.log("signcloud", "getDriveId:" + metadata.getDriveId());
                    // Opens the Drive file read-only; its contents stream to DriveDownloadCallback
                    // together with this entry's position.
                    DriveFile file = metadata.getDriveId().asDriveFile();
                    AppLogger.log("signcloud", "file1:" + file.getDriveId());
                    file.open(driveClient, DriveFile.MODE_READ_ONLY, null)
                            .setResultCallback(new DriveDownloadCallback(metadata, number));
                    // The download's callback ends the list when this is its last entry.
                    return;
                }

            }
            if (metadataBuffer != null && number == metadataBuffer.getCount() - 1) {
                listFinished = true;
                checkSyncDone();
            }

        } else {
            // With no directory there can be no local copy, so it is created and only the record
            // match decides. If it cannot be created the entry is skipped, apart from closing the
            // list on the last position.
            if (dir.mkdirs()) {
                for (RecordBean rbean : recordBeans) {
                    if (metadata.getTitle().equals(rbean.sessionId + ".amr")) {
                        AppLogger.log("signcloud", "getDriveId:" + metadata.getDriveId());
                        DriveFile file = metadata.getDriveId().asDriveFile();
                        AppLogger.log("signcloud", "file1:" + file.getDriveId());
                        file.open(driveClient, DriveFile.MODE_READ_ONLY, null)
                                .setResultCallback(new DriveDownloadCallback(metadata, number));
                        return;
                    }

                }
                if (metadataBuffer != null && number == metadataBuffer.getCount() - 1) {
                    listFinished = true;
                    checkSyncDone();
                }
            } else if (metadataBuffer != null && number == metadataBuffer.getCount() - 1) {
                listFinished = true;
                checkSyncDone();
            }

        }
    }

    /**
     * Runs on an Executor thread started by checkSyncDone after both sides finish. It loads cached
     * local records with getCachedRecordData(100, 0), offers each cloud record to
     * saveRecordIfLocal, and then reports and signals success.
     */
    private void importCloudRecords() {
        List<RecordBean> localRecords = RecordDatabaseManager.getInstance(this).getCachedRecordData(100, 0);
        if (recordBeans != null && recordBeans.size() > 0) {
            for (RecordBean record : recordBeans) {
                saveRecordIfLocal(record, localRecords);
            }
        }
        reportRecords();
    }


    /**
     * Calls AlarmReciver.reportRecords and clears both flags so the next sync starts fresh. It
     * then posts message 0, which closes the dialog and shows the completion snackbar.
     */
    private void reportRecords() {
        AppLogger.log("signcloud", "upload:");
        AlarmReciver.reportRecords(this);
        uploadFinished = false;
        listFinished = false;
        handler.sendEmptyMessage(0);
    }

    /**
     * A cloud record is written to the database only if no local record shares its sessionId and
     * the file RECORD_DIR/sessionId.amr exists. Records whose recording never arrived are
     * therefore left out. The empty-list branch skips the duplicate scan but applies the same file
     * check.
     */
    private void saveRecordIfLocal(RecordBean recordBean, List<RecordBean> localRecordList) {
        if (localRecordList.size() != 0) {
            for (int i = 0; i < localRecordList.size(); i++) {
                if (recordBean.sessionId.equals(localRecordList.get(i).sessionId)) {
                    return;
                }
            }
            if (new File(AppActions.RECORD_DIR + "/" + recordBean.sessionId + ".amr").exists()) {
                RecordDatabaseManager.getInstance(this).saveRecordData(recordBean);
            }

        } else {
            if (new File(AppActions.RECORD_DIR + "/" + recordBean.sessionId + ".amr").exists()) {
                RecordDatabaseManager.getInstance(this).saveRecordData(recordBean);
            }
        }

    }



    /**
     * Called by each side as it finishes, from the main thread or a worker thread. The import
     * starts on a background thread only when both flags are true, so the database write and the
     * success message come after both halves.
     */
    private void checkSyncDone() {
        if (uploadFinished && listFinished) {
            Executor.execute(new Runnable() {
                @Override
                public void run() {
                    importCloudRecords();
                }
            });
        }
    }

    private void setWifiOnlyIcon(boolean isOn) {
        if (isOn) {
            wifiOnlyIcon.setImageResource(R.drawable.switch_btn_open);
        } else {
            wifiOnlyIcon.setImageResource(R.drawable.switch_btn_close);
        }
    }


    /**
     * Both branches build the same explicit broadcast to AlarmReciver, with action alarm_action
     * and request code 0, so cancel matches the PendingIntent that setRepeating registered.
     * FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the app while it is in the stopped
     * state.
     */
    private void setAlarmEnabled(boolean isSign) {
        AppLogger.log("setAlarm", "isSign:" + isSign);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(this, AlarmReciver.class);
        i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        i.setAction("alarm_action");
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
        if (isSign) {
            // The first alarm fires a sixteenth of the interval after now: 900000 ms >> 4 = 56250
            // ms, about 56 seconds. It then repeats every fifteen minutes of elapsed time and
            // wakes the device.
            long timeOrLengthofWait = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
            long start = SystemClock.elapsedRealtime();
            AppLogger.log("setAlarm", "intervalMillis:" + timeOrLengthofWait);
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    start + (timeOrLengthofWait >> 4), timeOrLengthofWait, pi);
            AppLogger.log("setAlarm", "setRepeating:" + start);
        } else {
            am.cancel(pi);
        }

    }

    private void setCloudIcon(boolean isOn) {
        if (isOn) {
            cloudIcon.setImageResource(R.drawable.switch_btn_open);
        } else {
            cloudIcon.setImageResource(R.drawable.switch_btn_close);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        updateLoginState();
    }

    /**
     * Shared by both clients. A resolvable failure launches its resolution under request code 1,
     * whose result onActivityResult only logs. Otherwise Google Play services shows its own error
     * dialog.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        AppLogger.log("signcloud", "onConnectionFailed:" + result.hasResolution());
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, 1);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
        }
    }


    /**
     * Disables the sync row and both switches and greys their labels, so no sync or setting change
     * can start without an account. The switch icons keep showing the stored preferences.
     */
    private void showLoggedOut() {
        synLayout.setEnabled(false);
        wifiOnlyIcon.setEnabled(false);
        cloudIcon.setEnabled(false);
        loginIcon.setVisibility(View.VISIBLE);
        loginOkIcon.setVisibility(View.GONE);
        loginText.setText(getResources().getString(R.string.login));
        loginActiveText.setText(getResources().getString(R.string.login_to_google_drive));
        synText.setTextColor(getResources().getColor(R.color.linecolor));
        wifiOnlyText.setTextColor(getResources().getColor(R.color.linecolor));
        cloudText.setTextColor(getResources().getColor(R.color.linecolor));
        cloudMesText.setTextColor(getResources().getColor(R.color.linecolor));
        synMesText.setTextColor(getResources().getColor(R.color.linecolor));
        wifiMesText.setTextColor(getResources().getColor(R.color.linecolor));

    }

    /**
     * Loads the stored account photo with Picasso, falling back to login_ico on error. It shows
     * the stored email in place of the prompt, then enables the controls and darkens their labels.
     */
    private void showLoggedIn() {
        String uri = Preferences.getString("existing_url_photo", "");
        if (!TextUtils.isEmpty(uri)) {
            RequestCreator requestCreator = Picasso.with(this).load(Uri.parse(uri));
            requestCreator.into(loginOkIcon);
            requestCreator.error(R.drawable.login_ico).into(loginOkIcon);
        }
        String name = Preferences.getString("existing_file_id", "");
        loginActiveText.setText(name);
        synLayout.setEnabled(true);
        wifiOnlyIcon.setEnabled(true);
        cloudIcon.setEnabled(true);
        loginIcon.setVisibility(View.GONE);
        loginOkIcon.setVisibility(View.VISIBLE);
        loginText.setText(getResources().getString(R.string.loginok));
        synText.setTextColor(getResources().getColor(R.color.black));
        wifiOnlyText.setTextColor(getResources().getColor(R.color.black));
        cloudText.setTextColor(getResources().getColor(R.color.black));
        cloudMesText.setTextColor(getResources().getColor(R.color.textcolor));
        synMesText.setTextColor(getResources().getColor(R.color.textcolor));
        wifiMesText.setTextColor(getResources().getColor(R.color.textcolor));
    }

    /**
     * Only logs; the sync issues its Drive calls right after connect and is not driven from this
     * callback.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        AppLogger.log("signcloud", "onConnected");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        AppLogger.log("signcloud", "onConnectionSuspended:" + cause);
    }


    /**
     * A new dialog is made for each sync and kept in uploadDialog so the handler can close it.
     * Touches outside do not dismiss it, so it stays until message 0 or 1 arrives.
     */
    private void showUploadDialog() {
        uploadDialog = new UploadDialog(this);
        uploadDialog.getWindow().setLayout((int) getResources().getDimension(R.dimen.uploadwith), (int) getResources().getDimension(R.dimen.uploadhight));
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.show();
    }


    /**
     * Receives fresh empty Drive contents for one local file and copies the file into them in 8 *
     * 1024 = 8192 byte reads. It then creates a starred file with the local name as its title in
     * the Drive root. A failed contents request posts the failure message. The index travels on to
     * DriveFileCallback, which ends the upload side for the last file.
     */
    private final class DriveUploadCallback implements ResultCallback<DriveApi.DriveContentsResult> {
        private File localFile;
        private int fileIndex;

        private DriveUploadCallback(File file, int index) {
            localFile = file;
            fileIndex = index;
        }

        @Override
        public void onResult(DriveApi.DriveContentsResult result) {
            uploadContents(result);

        }

        public void uploadContents(DriveApi.DriveContentsResult result) {
            AppLogger.log("signcloud", "isSuccess:" + result.getStatus().isSuccess());
            if (!result.getStatus().isSuccess()) {
                handler.sendEmptyMessage(1);
                return;
            } else {
                final DriveContents driveContents = result.getDriveContents();
                OutputStream outputStream = driveContents.getOutputStream();
                AppLogger.log("signcloud", "outputStream");
                final BufferedOutputStream writer =
                        new BufferedOutputStream(outputStream);

                AppLogger.log("signcloud", "writer");
                try {
                    InputStream fin = new BufferedInputStream(new FileInputStream(localFile));
                    AppLogger.log("signcloud", "fin");

                    if (fin != null) {
                        int offset = 0;
                        byte buffer[] = new byte[8 * 1024];
                        AppLogger.log("signcloud", "buffer");
                        while ((offset = fin.read(buffer)) != -1) {
                            writer.write(buffer, 0, offset);
                            AppLogger.log("signcloud", "offset:" + offset);
                        }
                        fin.close();

                    }
                    // Closing the buffered writer flushes its remaining bytes into the Drive
                    // contents before createFile commits them.
                    writer.close();
                } catch (IOException e) {
                    // A read or write error ends the upload side only when this is the last file;
                    // execution still continues to createFile below.
                    AppLogger.logError(e);
                    if (fileIndex == localFiles.length - 1) {
                        uploadFinished = true;
                        checkSyncDone();
                    }
                }

                AppLogger.log("signcloud", "name:" + localFile.getName());
                final MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                        .setTitle(localFile.getName())
                        .setStarred(true)
                        .build();

                Drive.DriveApi.getRootFolder(driveClient)
                        .createFile(driveClient, changeSet, driveContents)
                        .setResultCallback(new DriveFileCallback(fileIndex));
            }

        }
    }

    /**
     * Runs after Drive has created an uploaded file. When its index is the last of localFiles, it
     * marks the upload side finished and checks whether the whole sync is done.
     */
    private final class DriveFileCallback implements ResultCallback<DriveFolder.DriveFileResult> {
        private int fileIndex;

        private DriveFileCallback(int index) {
            fileIndex = index;
        }

        @Override
        public void onResult(DriveFolder.DriveFileResult result) {
            onFileCreated(result);
        }

        public void onFileCreated(DriveFolder.DriveFileResult result) {
            AppLogger.log("signcloud", "numbers:" + fileIndex);
            AppLogger.log("signcloud", "files.length:" + localFiles.length);
            if (fileIndex == localFiles.length - 1) {
                uploadFinished = true;
                checkSyncDone();

            }
            AppLogger.log("signcloud", "getDriveId:" + result.getDriveFile().getDriveId());
        }
    }

    /**
     * Copies an opened Drive file into RECORD_DIR under its Drive title. When number is
     * metadataBuffer's last position, it ends the list side. A failed open or an I/O error posts
     * the failure message instead.
     */
    private class DriveDownloadCallback implements ResultCallback<DriveApi.DriveContentsResult> {
        private Metadata metadata;
        private int number;

        @Override
        public void onResult(DriveApi.DriveContentsResult result) {
            downloadContents(result);
        }

        private DriveDownloadCallback(Metadata metadata, int number) {
            this.metadata = metadata;
            this.number = number;
        }

        public void downloadContents(DriveApi.DriveContentsResult result) {
            AppLogger.log("signcloud", "isSuccess:" + result.getStatus().isSuccess());
            if (result.getStatus().isSuccess()) {
                AppLogger.log("signcloud", "driveContents:");
                DriveContents driveContents = result.getDriveContents();
                InputStream inputStream;
                AppLogger.log("signcloud", "run:");
                try {
                    inputStream = driveContents.getInputStream();
                    File f = new File(AppActions.RECORD_DIR + "/" + metadata.getTitle());
                    if (!f.exists()) {
                        f.createNewFile();
                    }
                    AppLogger.log("signcloud", "filepath:" + AppActions.RECORD_DIR);
                    InputStream stream = new BufferedInputStream(inputStream);
                    AppLogger.log("signcloud", "stream:");
                    // Opened in append mode. downloadRecord starts a download only when no local
                    // file has this title, so the file begins empty.
                    OutputStream fout = new FileOutputStream(f, true);
                    AppLogger.log("signcloud", "fin");
                    if (stream != null) {
                        int offset = 0;
                        byte buffer[] = new byte[8 * 1024];
                        AppLogger.log("signcloud", "buffer");
                        while ((offset = stream.read(buffer)) != -1) {
                            fout.write(buffer, 0, offset);
                            AppLogger.log("signcloud", "offset:" + offset);
                        }
                        stream.close();
                    }

                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A partial file would pass for a downloaded one in later syncs.
                    new File(AppActions.RECORD_DIR + "/" + metadata.getTitle()).delete();
                    handler.sendEmptyMessage(1);
                    return;
                }
                AppLogger.log("signcloud", "number:" + number);
                AppLogger.log("signcloud", "etadataBuffer.getCount():" + metadataBuffer.getCount());
                // Only the entry at the last position closes the list side; earlier downloads end
                // here without touching the flags.
                if (metadataBuffer != null && number == metadataBuffer.getCount() - 1) {
                    listFinished = true;
                    checkSyncDone();
                }
            } else {
                handler.sendEmptyMessage(1);
            }
        }
    }


}

// Stand-in for Google Play services: entry points of Google Drive.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

/**
 * The stand-in's Drive is a folder of the app's own storage; see DriveApi.
 */
public final class Drive {

    public static final Api API = new Api("Drive.API");

    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");

    public static final DriveApi DriveApi = new DriveApi();
}

/*
 * Download folder under external storage, computed once at interface initialization.
 */
package com.soldedor.fm086.base;

import android.os.Environment;

public interface StoragePaths {

	public static final String downloadDir = Environment.getExternalStorageDirectory() + "/NCCD/downloads";
}

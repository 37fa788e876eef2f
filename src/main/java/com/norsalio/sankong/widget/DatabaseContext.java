/*
 * Wraps a Context so that database files resolve under ConfigObject.DB_Dir. getDatabasePath builds
 * the path and creates its folders, and both openOrCreateDatabase overloads go through it. Both
 * ignore the mode argument.
 */
package com.norsalio.sankong.widget;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.norsalio.sankong.action.ConfigObject;

import java.io.File;

/**
 * Keeps the app's databases in ConfigObject.DB_Dir instead of the private databases folder, so
 * SQLiteOpenHelper opens the file DatabaseHelper copies from assets.
 */
public class DatabaseContext extends ContextWrapper {

	public DatabaseContext(Context base) {
		super(base);
	}

	@Override
	public File getDatabasePath(String name) {
		// Plain concatenation, so DB_Dir must end with a separator: "/x/db/" + "a.db" gives
		// "/x/db/a.db".
		File dbFile = new File(ConfigObject.DB_Dir + name);
		// The mkdirs result is not checked; if the folder cannot be made, the open that follows
		// fails instead.
		dbFile.getParentFile().mkdirs();
		return dbFile;
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory) {
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory,
				errorHandler);
	}
}

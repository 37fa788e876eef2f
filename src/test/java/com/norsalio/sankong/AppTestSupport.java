/*
 * Puts each test on a known database: freshDatabase closes any open DBOperate singleton, deletes
 * the database file under ConfigObject.DB_Dir and has DatabaseHelper copy the asset again.
 * closeDatabase reaches DBOperate's private static dbOperate field by reflection and closes the
 * instance when one exists. Closing comes first so no open connection holds the file being
 * replaced.
 */
package com.norsalio.sankong;

import com.norsalio.sankong.action.ConfigObject;
import com.norsalio.sankong.action.DBOperate;
import com.norsalio.sankong.action.DatabaseHelper;
import com.norsalio.sankong.widget.DatabaseContext;

import java.io.File;
import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/** Shared set-up for the tests: a fresh copy of the database asset, and closing DBOperate's singleton. */
public final class AppTestSupport {

	/**
	 * Only static helpers; no instances.
	 */
	private AppTestSupport() {
	}

	/** Copies the asset anew into ConfigObject.DB_Dir, as WelcomeActivity does on a first start. */
	public static void freshDatabase() {
		closeDatabase();
		// The delete result is ignored, so a missing file on the first run is fine.
		new File(ConfigObject.DB_Dir + DatabaseHelper.DB_NAME).delete();
		// DatabaseContext is passed so the helper resolves the database path as the app does.
		new DatabaseHelper(new DatabaseContext(RuntimeEnvironment.getApplication()), null, 1).createDatabase();
	}

	/** DBOperate is a process-wide singleton; each test starts without one. */
	public static void closeDatabase() {
		try {
			// The field name must match DBOperate's; if it changes, every test fails with the
			// AssertionError below.
			Field f = DBOperate.class.getDeclaredField("dbOperate");
			f.setAccessible(true);
			DBOperate op = (DBOperate) f.get(null);
			if (op != null) {
				op.close();
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}

/*
 * Owns the SQLite database for the defects module as one shared instance of a `DbHandler` subclass
 * at schema version 9. `initializeInstance` must run before `getInstance` returns anything.
 * `onCreate` builds a fresh database from each model's create script. `onUpgrade` adds columns
 * step by step according to the old version. `exportDatabse` copies the database file into a
 * backup folder.
 */
package ixnorex.com.module_defects.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

import ixnorex.com.core.database.DbHandler;
import ixnorex.com.module_defects.models.DefAction;
import ixnorex.com.module_defects.models.DefActionItem;
import ixnorex.com.module_defects.models.DefActionItemConfiguration;
import ixnorex.com.module_defects.models.DefActionItemListValue;
import ixnorex.com.module_defects.models.DefActionItemType;
import ixnorex.com.module_defects.models.DefActionItemTypeAttribute;
import ixnorex.com.module_defects.models.L11Collection;
import ixnorex.com.module_defects.models.L11CollectionPlace;
import ixnorex.com.module_defects.models.to_send.DefDefect;
import ixnorex.com.module_defects.models.to_send.DefPhoto;
import ixnorex.com.module_defects.models.to_send.DefValue;

public class DbDefectsHandler extends DbHandler {

	private static String TAG = "DbDefectsHandler";

	/**
	 * The same file name opens the helper and locates the file on disk during export.
	 */
	private static String databaseName = "db_defects.db3";

	private static DbDefectsHandler mDbHelper;

	/**
	 * Returns null until `initializeInstance` has been called once.
	 */
	public static synchronized DbDefectsHandler getInstance() {
		// Return the instance
		return mDbHelper;
	}

	/**
	 * Later calls ignore their context and return the existing instance. Keeping the application
	 * context stops the singleton from holding an activity. Calling `getWritableDatabase` opens
	 * the database at once, so `onCreate` or `onUpgrade` runs here rather than at the first query.
	 */
	public static synchronized DbHandler initializeInstance(Context c) {
		if (mDbHelper == null) {
			// Create the instance
			mDbHelper = new DbDefectsHandler(c.getApplicationContext());
			mDbHelper.getWritableDatabase();
		}
		// Return the instance
		return mDbHelper;
	}

	private DbDefectsHandler(Context context) {
		// Version 9. Raising this number makes existing installs run `onUpgrade`, which needs a
		// matching `oldVersion` block.
		super(context, databaseName, 9);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    // The blocks are cumulative and run in ascending order, so a version-3 database passes
	    // through every step from `< 4` to `< 9`. Rows that already exist are marked with
	    // `defValuesSaved = 1`.
	    if (oldVersion < 4) {
	       db.execSQL("ALTER TABLE [DefDefect] ADD [defValuesSaved] integer;");
	       db.execSQL("UPDATE [DefDefect] SET [defValuesSaved] = 1;");
	    }

		if (oldVersion < 5) {
			db.execSQL("ALTER TABLE [DefAction] ADD [Order] integer;");
		}

		if(oldVersion < 6){
			db.execSQL("ALTER TABLE [L11Collection] ADD [ID_COLLECTION_TYPE] integer;");
			db.execSQL("ALTER TABLE [L11CollectionPlace] ADD [Number] TEXT;");
		}

		// Adds the same three columns as steps 5 and 6, but only where `checkColumnExists` reports
		// them absent. Running it right after those steps therefore attempts no duplicate ADD.
		if (oldVersion < 7) {

			if (!checkColumnExists(db, "[L11Collection]", "ID_COLLECTION_TYPE")) {
				db.execSQL("ALTER TABLE [L11Collection] ADD [ID_COLLECTION_TYPE] integer;");
			}

			if (!checkColumnExists(db, "[L11CollectionPlace]", "Number")) {
				db.execSQL("ALTER TABLE [L11CollectionPlace] ADD [Number] TEXT;");
			}

			if (!checkColumnExists(db, "[DefAction]", "Order")) {
				db.execSQL("ALTER TABLE [DefAction] ADD [Order] integer;");
			}
		}

		// Later steps guard every ADD with `checkColumnExists`, so running one against a table
		// that already has the column changes nothing.
		if (oldVersion < 8) {
			if (!checkColumnExists(db, "[DEFActionItemListValue]", "ShowIfAlreadyUsed")) {
				db.execSQL("ALTER TABLE [DEFActionItemListValue] ADD [ShowIfAlreadyUsed] INTEGER;");
			}
			if (!checkColumnExists(db, "[DEFActionItemListValue]", "alreadyUsed")) {
				db.execSQL("ALTER TABLE [DEFActionItemListValue] ADD [alreadyUsed] INTEGER;");
			}

		}

		if (oldVersion < 9) {

			if (!checkColumnExists(db, "[L11Collection]", "VehicleRZ")) {
				db.execSQL("ALTER TABLE [L11Collection] ADD [VehicleRZ] TEXT;");
			}

		}


	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Runs only when no database file exists. Ten tables are created from the current model
		// scripts, which already carry the columns that `onUpgrade` adds. Most scripts are also
		// written to the error log.
		Log.e(TAG, "DbDefectsHandler - onCreate");

		//L11Collection
		Log.e(TAG, L11Collection.Database.getCreateScript());
		db.execSQL(L11Collection.Database.getCreateScript());

		//DefAction
		Log.e(TAG, DefAction.Database.getCreateScript());
		db.execSQL(DefAction.Database.getCreateScript());

		//DefActionItem
		Log.e(TAG, DefActionItem.Database.getCreateScript());
		db.execSQL(DefActionItem.Database.getCreateScript());

		//DefActionItemConfiguration
		Log.e(TAG, DefActionItemConfiguration.Database.getCreateScript());
		db.execSQL(DefActionItemConfiguration.Database.getCreateScript());

		//DefActionItemListValue
		Log.e(TAG, DefActionItemListValue.Database.getCreateScript());
		db.execSQL(DefActionItemListValue.Database.getCreateScript());

		//DefActionItemType
		Log.e(TAG, DefActionItemType.Database.getCreateScript());
		db.execSQL(DefActionItemType.Database.getCreateScript());

		//DefActionItemTypeAttribute
		Log.e(TAG, DefActionItemTypeAttribute.Database.getCreateScript());
		db.execSQL(DefActionItemTypeAttribute.Database.getCreateScript());

		//DefDefect
		db.execSQL(DefDefect.Database.getCreateScript());
		Log.e(TAG, DefDefect.Database.getCreateScript());

		//DefPhoto
		db.execSQL(DefPhoto.Database.getCreateScript());

		//DefValue
		db.execSQL(DefValue.Database.getCreateScript());

		//L11CollectionPlace
		db.execSQL(L11CollectionPlace.Database.getCreateScript());

	}

	/**
	 * The backup goes to a `dbBackup` folder under the app files directory. It switches to the
	 * app's external files directory when external storage is mounted and that directory is
	 * non-null. Each run overwrites `backupname.db`. If no database file exists, nothing is
	 * copied. Every exception is caught and discarded, so the caller gets no signal of failure.
	 */
	public static void exportDatabse(Context context) {
		try {
			File sd = new File(context.getFilesDir() + "/dbBackup");

			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				// External storage is available, back up there instead
				File externalDir = context.getExternalFilesDir(null);
				if (externalDir != null) {
					sd = new File(externalDir, "dbBackup");
				}
			}

			sd.mkdirs();
			File data = Environment.getDataDirectory();
			String currentDBPath = "//data//" + context.getPackageName() + "//databases//" + databaseName;
			String backupDBPath = "backupname.db";
			File currentDB = new File(data, currentDBPath);
			File backupDB = new File(sd, backupDBPath);

			if (currentDB.exists()) {
				FileChannel src = new FileInputStream(currentDB).getChannel();
				FileChannel dst = new FileOutputStream(backupDB).getChannel();
				// Copies `src.size()` bytes from position 0 of the source into the backup in a
				// single call.
				dst.transferFrom(src, 0, src.size());
				src.close();
				dst.close();
			}
		} catch (Exception e) {

		}
	}
}

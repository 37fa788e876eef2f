/*
 * Prepares the app's SQLite file and opens it for DBOperate. The schema is not built in code:
 * createDatabase copies a prebuilt database from assets into ConfigObject.DB_Dir when the file is
 * missing, or when the pre_fertilizer table fails an "_id" column check. Other helpers test
 * whether the file opens and delete it. Each opened connection turns on foreign key enforcement.
 */
package com.norsalio.sankong.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.norsalio.sankong.widget.DatabaseContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Kept so that copyDatabase can read assets and createDatabase can build a second helper.
     */
    private DatabaseContext context;
    
    public DatabaseHelper(DatabaseContext context, SQLiteDatabase.CursorFactory factory, int version) {
    	
    	super(context, DB_NAME, factory, version);
    	
        this.context = context;
    }
    
    /**
     * Creates no tables; every table comes from the asset file copied by createDatabase.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        
    }

    /**
     * Empty, so changing db_version in DBOperate migrates nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
    }
    
    @Override
    public void onOpen(SQLiteDatabase db) {
    	// SQLite turns foreign key enforcement off for each new connection, so it is switched on
    	// every time a connection opens.
    	db.execSQL("PRAGMA foreign_keys=ON;");
	}

    //数据库名
    public static final String DB_NAME = "sankong_database.db";

    
    
    //创建数据库
    public void createDatabase() {
    	String dbPath = ConfigObject.DB_Dir + DB_NAME;
        //判断数据库文件是否存在，若不存在则执行导入，否则直接打开数据库
    	File dbFile = new File(dbPath);
    	if(!dbFile.exists()) {
              // Creates the database folder first, because FileOutputStream in copyDatabase cannot
              // create missing folders.
              dbFile.getParentFile().mkdirs();
              try {
				copyDatabase(dbPath);
			} catch (IOException e) {
				e.printStackTrace();
				// Wraps the IOException in an Error, which catch (Exception) blocks in callers do
				// not catch.
				throw new Error("Error copying database");
			}
        } else {//检查是否存在该字段，若没有就重新覆盖
        	// Opens a separate read-only helper just for the check and closes it before any
        	// overwrite, so the file is not held open during the copy.
        	SQLiteDatabase db = new DatabaseHelper(context, null, 1).getReadableDatabase();
        	boolean hasId = field_exists(db, DBOperate.TABLE_NAME_PRE_FERT, "_id");
        	db.close();
    	      // If the check fails, the existing file is overwritten with the asset copy, which
    	      // replaces all its data.
    	      if(!hasId){
    	    	  try {
    					copyDatabase(dbPath);
    				} catch (IOException e) {
    					e.printStackTrace();
    					throw new Error("Error copying database");
    				}
    	      }
    	}
    }
    
    //检查是否存在字段
    private boolean field_exists(SQLiteDatabase db, String tableName, String columnName){

        // Reads the table's row in sqlite_master and matches its stored CREATE statement against
        // the column name with LIKE; any matching row counts as present.
        String sqlStr = "select * from sqlite_master where " + "name = '" + tableName + "'" + "and sql" + " like " + "'%"
        + columnName + "%'";
        Cursor cursor = db.rawQuery(sqlStr, null);

        boolean isExist = false;
        if (cursor != null && cursor.moveToFirst()) {
        cursor.close();
        isExist = true;
        }else{
        cursor.close();
        	isExist = false;

        }
        return isExist;
    }
    //判断数据库文件是否能打开
    public boolean checkDatabase() {
    	SQLiteDatabase checkDB = null;
    	String dbPath = ConfigObject.DB_Dir + DB_NAME;
    	
    	try {
    		// Tries a read-only open; a failed open leaves checkDB null, so the method returns
    		// false.
    		checkDB = SQLiteDatabase.openDatabase(dbPath, null,
    		SQLiteDatabase.OPEN_READONLY);
    	} catch (SQLiteException e) {
    		e.printStackTrace();
    	}
    	
    	if(checkDB != null){
    		checkDB.close();
    	}
    	
    	return checkDB != null;
    }
    
    
    //从assets目录中拷贝数据库到指定路径
    private void copyDatabase(String dbPath) throws IOException {
        InputStream input = context.getAssets().open(DB_NAME);	
        
        // FileOutputStream truncates any existing file, so an old database is fully replaced; the
        // data is copied in 4096-byte chunks until read returns -1.
        OutputStream output = new FileOutputStream(dbPath);
        int length;
        byte[] buffer = new byte[4096];
        while ((length = input.read(buffer)) != -1) {
        	output.write(buffer, 0, length);
        }
        //关闭打开过的流
        output.flush();
        output.close();
        input.close();
    }
    
    //删除数据库文件
    public boolean deledeDatabase() {
    	String dbPath = ConfigObject.DB_Dir + DB_NAME;
    	boolean isSucc;
    	File file = new File(dbPath);
    	// Returns true when the file is already absent; otherwise it returns the result of
    	// File.delete.
    	if(file.exists()) {
    		isSucc = file.delete();
    	}else {
    		isSucc = true;
    	}
    	return isSucc;
    }
    
}

/*
 * Keeps handwriting style records in one SQLite table through SQLiteOpenHelper. Each row holds an
 * id, a name, eight integer style settings, a style id, a preset flag and a name resource id. The
 * table is created on first open and dropped and recreated when the version changes. Reads go
 * through select(), and delete and update use it to turn a list position into the row's _id before
 * changing that row; positions below 24 are refused.
 */
package com.caltevan.HwBeautify;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

public class MemoStyleDB extends SQLiteOpenHelper {

	private static int DB_VERSION = 1;
	public static final String DB_NAME = "memostyle.db";
	public static final String TABLE_NAME = "StyleTable";
	public static final String KEY_ID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_CAOSHU = "caoshu";
	public static final String KEY_BIMAI = "bimai";
	public static final String KEY_QINGBI = "qingbi";
	public static final String KEY_LIANMIAN = "lianmian";
	public static final String KEY_KUANDU = "kuandu";
	public static final String KEY_YIYANG = "yiyang";
	public static final String KEY_FEIBAI = "feibai";
	public static final String KEY_QINGXIE = "qingxie";
	public static final String KEY_STYLEID ="styleid";
	public static final String KEY_PRESET = "preset";
	public static final String KEY_NAME_RESID = "name_resid" ;

	/**
	 * These indexes follow the column order in CREATE_TABLE, so they hold for cursors from
	 * select(), which asks for all columns.
	 */
	public static final int DB_COLUMN_ID = 0;
	public static final int DB_COLUMN_NAME = 1;
	public static final int DB_COLUMN_CS = 2;
	public static final int DB_COLUMN_BM = 3;
	public static final int DB_COLUMN_QB = 4;
	public static final int DB_COLUMN_LM = 5;
	public static final int DB_COLUMN_KD = 6;
	public static final int DB_COLUMN_YY = 7;
	public static final int DB_COLUMN_FB = 8;
	public static final int DB_COLUMN_SLANT = 9;
	public static final int DB_COLUMN_STYLEID = 10;
	public static final int DB_COLUMN_PRESET = 11;
	public static final int DB_COLUMN_RESID = 12;

	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
			+ " (" + KEY_ID + " INTEGER PRIMARY KEY, "
			+ " " + KEY_NAME + " VARCHAR, "
			+ KEY_CAOSHU + " INTEGER, " + KEY_BIMAI + " INTEGER, "
			+ KEY_QINGBI + " INTEGER, " + KEY_LIANMIAN + " INTEGER, "
			+ KEY_KUANDU + " INTEGER, " +KEY_YIYANG + " INTEGER, "
			+ KEY_FEIBAI + " INTEGER, " + KEY_QINGXIE + " INTEGER, "   
			+ KEY_STYLEID + " INTEGER, " + KEY_PRESET + " INTEGER, "
			+ " " + KEY_NAME_RESID + " INTEGER)";

	public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;


	private Context mContext = null;
	
	public static final String Default = "\ufffd\ufffd\ufffd\ufffd\u02b9\ufffd\ufffd";
	
	public MemoStyleDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		mContext = context;
	}
	
	public MemoStyleDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards every stored row before recreating the table.
		db.execSQL(DROP_TABLE);
		onCreate(db);
	}

	/**
	 * No sort order is given, so the positions that delete and update use depend on the row order
	 * SQLite returns.
	 */
	public Cursor select() {
		return getReadableDatabase().query(TABLE_NAME, null, null,
				null, null, null, null);
	}

	/*
	 * 插入一条只包含名称的记录
	 */
	public boolean insert(String title) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		// Only the name is set; every other column stays NULL.
		cv.put(KEY_NAME, title);
		long row = db.insert(TABLE_NAME, null, cv);
		// db.insert returns -1 on failure, and a row id of 0 is also reported as failure here.
		if (row <= 0) {
			Toast.makeText(mContext, "insert fail", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}
	
	
	public boolean dropTable()
	{
		SQLiteDatabase db = getWritableDatabase();
		// onCreate runs only when the database file is created, so the table stays missing for
		// later queries until the version changes.
		db.execSQL(DROP_TABLE);
		return true;
	}

	public boolean delete(int id) {
		// Positions 0 to 23 are refused and return false.
		if(id < 24){
			Log.e("MemoStyleDB", "default style can not be deleted");
			return false;
		}
		
		System.out.println("accept para id = " + id);

		SQLiteDatabase db = getWritableDatabase();
		Cursor c = select();
		// An empty table returns true although nothing was deleted.
		if (c == null || c.getCount() <= 0) {
			Toast.makeText(mContext, "No Item to delete", Toast.LENGTH_SHORT)
					.show();
			if (c != null)
				c.close();
			return true;
			
		}

		// id is used as a cursor position, and the row deleted is the one whose _id sits there;
		// past the last row, moveToPosition fails and reading the _id throws.
		c.moveToPosition(id);
		db.delete(TABLE_NAME, KEY_ID + "=?",
				new String[] { Integer.toString(c.getInt(c
						.getColumnIndex(KEY_ID))) });
		c.close();
		db.close();

		return true;
	}

	public void update(int position, String inAttribute, String inNewValue) {
		if(position < 24){
			Log.e("MemoStyleDB", "default style can not be update");
			return;
		}
		
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		// inAttribute is used as the column name, and the value is stored as a string.
		cv.put(inAttribute, inNewValue);
		Cursor cursor = select();
		// This uses the same position-to-_id lookup as delete, and an out-of-range position makes
		// the read throw.
		cursor.moveToPosition(position);
		db.update(TABLE_NAME, cv,
				KEY_ID + "=?", new String[] { cursor.getString(cursor
						.getColumnIndex(KEY_ID)) });
		cursor.close();
		// Closes the helper's database after each call; the next getWritableDatabase reopens it.
		db.close();
		Log.v("MemoStyleDB", "position = " + position + " attr = "
				+ inAttribute + " new value = " + inNewValue);
	}

	private void createTable(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}
	
}

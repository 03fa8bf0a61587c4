/*
 * Stores bookmarked drug titles with their article index in a bookmarks table of the "drugs"
 * SQLite database. Each method opens the database itself: add, check and delete close it again,
 * while getBookmarks returns a live cursor for the caller's adapter. The static db field is shared
 * by all instances and holds whichever handle was opened last.
 */
package com.peldarex.pharmPro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Bookmarks extends SQLiteOpenHelper{
    private static final String DATABASE = "drugs";
    private static final int VERSION = 1;
    private static final String TABLE = "bookmarks";
    public static SQLiteDatabase db;

    /**
     * Order matters: BookmarksActivity binds the first column, title, to its row view, and
     * SimpleCursorAdapter requires the _id column to be present.
     */
    private static String[] columns = {
        "title", "idx", "_id"
    };

    private static final String CREATE_TABLE =
        "CREATE TABLE IF NOT EXISTS bookmarks (" +
        "_id integer primary key autoincrement, " +
        "`title` varchar(50) not null, " +
        "`idx` int not null);";
	
	Bookmarks(Context context) {
        super(context, DATABASE, null, VERSION);
    }

	@Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }
	
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
	
	/**
	 * Inserts only when no row with this title exists, so adding the same title twice keeps one
	 * row with the first index.
	 */
	public void addBookmark(String title, int index){
		db = getWritableDatabase();
		
		Cursor c = db.query(TABLE, new String[]{"_id"}, "title = ? ", new String[]{String.valueOf(title)}, null, null, null);
		if (!c.moveToFirst()){
			ContentValues cv = new ContentValues();
			cv.put("title", title);
			cv.put("idx",     index);
			db.insert(TABLE, null, cv);
		}
		c.close();
		db.close();
	}
	
	public Cursor getBookmarks(){
		db = getReadableDatabase();
		return db.query(TABLE, getFields(), null, null, null, null, "title");
	}
	
	/**
	 * True when at least one row has this exact title.
	 */
	public Boolean haveBookmark(String title){
		db = getReadableDatabase();
		Cursor c = db.query(TABLE, new String[]{"_id"}, "title = ? ", new String[]{String.valueOf(title)}, null, null, null);
		int res = c.getCount();
		c.close();
		db.close();
		return (res==0)?false:true;
	}
	
	public void delBookmark(String title){
		db = getWritableDatabase();
		db.delete(TABLE, "title=?", new String[]{title});
		db.close();
	}
	
    public String[] getFields(){
        return columns;
    }
}

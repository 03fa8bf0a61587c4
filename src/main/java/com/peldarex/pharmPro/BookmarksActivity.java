/*
 * Lists bookmarks from the Bookmarks table, opens the matching article on tap and deletes an entry
 * through a long-press context menu. update requeries the table and builds a fresh adapter. It
 * runs on every onResume, so bookmarks changed in ArticleActivity appear when the user returns,
 * and again after a deletion. The activity owns the current cursor and closes it before replacing
 * it and in onDestroy.
 */
package com.peldarex.pharmPro;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.ads.AdView;

public class BookmarksActivity extends SherlockActivity {
	Bookmarks bookmarksObj;
	Cursor bookmarks;
	SimpleCursorAdapter bookmarksAdapter;
	private AdView adView;
	private AlertDialog dialogEdit;

	final AdapterView.OnItemClickListener clickListener =
			new AdapterView.OnItemClickListener(){
		// Reads the title from the cursor row at this position and passes it as drugName, the
		// extra that ArticleActivity resolves to an article.
		public void onItemClick(AdapterView<?> a, View view, int position, long id){
			Cursor c = (Cursor)bookmarksAdapter.getItem(position);
			String markTitle = c.getString(c.getColumnIndex("title"));
			Intent i = new Intent(view.getContext(), ArticleActivity.class);
			i.putExtra("drugName", markTitle);
			startActivity(i);
		}
	};

	@Override
    public void onCreate(Bundle savedInstanceState){
		setTheme(R.style.Theme_Sherlock_ForceOverflow);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmarks);
		
		bookmarksObj = new Bookmarks(this);
		ListView list = (ListView)findViewById(R.id.bookmarks);
		list.setClickable(true);
		list.setOnItemClickListener(clickListener);
		
		registerForContextMenu(list);
		list.setEmptyView(findViewById(R.id.emptyView));

		if (AppClass.admobEnabled){
			adView = (AdView) findViewById(R.id.adView);
			adView.loadAd(AdMob.getRequest());
		}
    }
	
	/**
	 * Closing the old cursor before requerying keeps only one cursor open per activity.
	 */
	protected void update(){
		if (bookmarks != null)
			bookmarks.close();
		bookmarks = bookmarksObj.getBookmarks();
		ListView list = (ListView)findViewById(R.id.bookmarks);
		// Binds the title column to R.id.title in each bookmark_item row.
		bookmarksAdapter = new SimpleCursorAdapter(this, R.layout.bookmark_item
			, bookmarks, bookmarksObj.getFields(),
			new int[]{R.id.title});
		
		list.setAdapter(bookmarksAdapter);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		update();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		if (bookmarks != null)
			bookmarks.close();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.bookmark_context, menu);
		menu.setHeaderTitle(R.string.select_act);
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item){
		// The position comes from the long-pressed row, and that row's title identifies the
		// bookmark to delete.
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		boolean case_res = false;
		switch(item.getItemId()){
			case R.id.delItem:
				Cursor c = (Cursor)bookmarksAdapter.getItem(acmi.position);
				String title = c.getString(c.getColumnIndex("title"));
				bookmarksObj.delBookmark(title);
				Toast.makeText(this, R.string.bookmark_deleted, 10).show();
				update();
				case_res=true;
				break;
		}
		
		// Returns true only for the delete item, so other menu ids fall through unhandled.
		return case_res;
	}
}

/*
 * Shows the drug list as the main screen, narrows it as the user types in the search field, and
 * opens an article screen for a tapped name. When the typed name matches nothing, the user can
 * send it as feedback or ask for similar names. A background thread finds those by edit distance
 * against name prefixes and hands them back through a Handler to fill a second list. Boolean
 * fields record which of the show-similar button and the not-found text are collapsed, so the text
 * watcher can restore them on the next edit. A changes dialog appears once per app version, and
 * both a custom menu and the action bar menu open the bookmarks, about and cart screens.
 */
package com.peldarex.pharmPro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the custom menu callback, so MenuItemSelectedEvent receives the entries picked from
 * mMenu, which onCreate builds.
 */
public class PharmacyActivity extends SherlockActivity implements CustomMenu.OnMenuItemSelectedListener
{
	private EditText filterText = null;
    ArrayAdapter<String> adapter = null;
    ArrayAdapter<String> possibleAdapter = null;
    private Handler responseHandler = null;
    /**
     * True while the show-similar button is visible; the result handler clears it after collapsing
     * the button, and the text watcher sets it again after restoring it.
     */
    private boolean isShowPossibleShowed = true;
    /**
     * False once the not-found text has been hidden and given zero height because similar names
     * were found.
     */
    private boolean isNotFoundTextShowed = true;
    /**
     * False once the not-found text was replaced by the not-in-base message, so later edits put
     * the not-found message back.
     */
    private boolean isNotFoundTextChanged = true;
    /**
     * Worker for the similarity search, rebuilt on each press of the show-similar button.
     */
    public Thread thread = null;
    /**
     * Set when the delayed start is scheduled and cleared by the result handler, so only one
     * delayed start is pending at a time.
     */
    public boolean timerStarted = false;
    private ProgressDialog pd;
    private AdView adView;
	
    /**
     * A single toast is reused for every message, with its text replaced before each show.
     */
    private Toast mToast;
    private CustomMenu mMenu;
	
    private Menu menu;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	// The theme is set before super.onCreate and setContentView so the inflated views use it.
    	setTheme(com.actionbarsherlock.R.style.Theme_Sherlock_ForceOverflow);
        super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
        
		getSupportActionBar().setCustomView(R.layout.actionbar_main);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
        
        // The main list is backed by the full name list in Drugs.drugs; the text watcher narrows
        // it through the adapter's filter.
        adapter = new ArrayAdapter<String>(this, 
        		android.R.layout.simple_list_item_1, Drugs.drugs);
        ListView list = (ListView)findViewById(R.id.drugs);
        list.setAdapter(adapter);
        list.setClickable(true);
        list.setOnItemClickListener(clickListener);
 
        filterText = (EditText)findViewById(R.id.search);
        filterText.addTextChangedListener(filterTextWatcher);
        
        // The list shows this view whenever the filter leaves no rows.
        list.setEmptyView(findViewById(R.id.emptyView));
        
        mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        
        Button sendRequestButton = (Button)findViewById(R.id.sendRequest);
        sendRequestButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Feedback needs a network; the dialog's edit box starts with the current search
				// text so the user can correct it before sending.
				if (AppClass.isNetworkAvailable())
				{
					final EditText drugName = new EditText(PharmacyActivity.this);
					drugName.setText(filterText.getText().toString());
					
					AlertDialog.Builder alert = new AlertDialog.Builder(PharmacyActivity.this)
														.setTitle(R.string.feedbackDialog)
														.setView(drugName)
														.setPositiveButton(R.string.feedbackConfirm, new DialogInterface.OnClickListener() {
																			public void onClick(DialogInterface dialog, int whichButton) {
																				mToast.setText(R.string.feedbackSent);
																				mToast.show();
																				// Sends whatever is in the dialog box when OK is
																				// pressed, right after the confirmation toast.
																				AppClass.api.postNotFoundDrug(drugName.getText().toString());
																			}
																		});
					AlertDialog feedbackDialog = alert.create();
					feedbackDialog.show();
				}
				else
				{
					mToast.setText(R.string.needConnection);
					mToast.show();
				}
			}
		});
        
        Button showPossibleButton = (Button)findViewById(R.id.showPossible);
        showPossibleButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// Ignores presses while a previous search's progress dialog is still up.
				if (pd == null || !pd.isShowing())
				{
					pd = ProgressDialog.show(PharmacyActivity.this, "", getBaseContext().getString(R.string.loadingSimilar), true);
					// The worker fills this list, and the handler reads it only after the worker's
					// message arrives.
					final ArrayList<String> possible = new ArrayList<String>();
					
					thread = new Thread(new Runnable() {
						
						public void run() {
					        
							String searchText = ((EditText)findViewById(R.id.search)).getText().toString().toLowerCase();
							// The allowed distance grows by one for every five typed characters,
							// rounded up; six characters give ceil(1.2) = 2.
							double maxDistance = Math.ceil(searchText.length()/5D);
							for (int idx = 0; idx < Drugs.drugs.size(); idx++)
							{
					            String drugPrefix = Drugs.drugs.get(idx).toLowerCase();
								// Each name is cut to the search length, so a partial entry is
								// compared with the same-length start of the name. For example,
								// 'aspirn' against 'Aspirin' compares with 'aspiri', giving
								// distance 1, which is within 2, so the name is kept. With an
								// empty search the allowed distance is 0 and names stay whole, so
								// only empty names would match.
								int prefixLength = (drugPrefix.length() > searchText.length()) ? searchText.length() : drugPrefix.length();
								if (prefixLength > 0)
									drugPrefix = drugPrefix.substring(0, prefixLength);
					            if (levenstein(searchText, drugPrefix) <= maxDistance)
					            	possible.add(Drugs.drugs.get(idx));
					        }
							
							// Posts to the Handler so the lists are updated on the thread that
							// created it, not on the worker.
							responseHandler.sendEmptyMessage(0);
						}
					});
					
					// The worker starts one second later from the Timer thread, and the Timer is
					// cancelled after that single run.
					if (!timerStarted)
					{
						final Timer timer = new Timer();
						timer.schedule(new TimerTask() {
														@Override
														public void run() 
														{
															thread.start();
															timer.cancel();
						
														}
												}, 1000);
						
						timerStarted = true;				
					}
					
					// Assigned on the UI thread right after the start is scheduled, so
					// handleMessage runs on the UI thread where views may be touched.
					responseHandler = new Handler()
					{
						@Override
						public void handleMessage(Message msg)
						{
							super.handleMessage(msg);
							try
							{
								// Wraps the worker's result list in a fresh adapter for the second
								// list, whose taps go to possibleClickListener.
								possibleAdapter = new ArrayAdapter<String>(PharmacyActivity.this, 
					        		android.R.layout.simple_list_item_1, possible);
								ListView possibleList = (ListView)findViewById(R.id.possibleDrugs);
				        
								possibleList.setAdapter(possibleAdapter);
				                possibleList.setClickable(true);
				                possibleList.setOnItemClickListener(possibleClickListener);
				                
				                TextView notFoundText = (TextView)findViewById(R.id.notFound);
				                
				                // With matches, the not-found text is hidden and given zero height
				                // so the list takes its place; with none, it switches to the
				                // not-in-base message.
				                if (!possible.isEmpty())
				                {
				                	notFoundText.setVisibility(View.INVISIBLE);
				                	notFoundText.setHeight(0);
				                	isNotFoundTextShowed = false;
				                }
				                else
				                {
				                	notFoundText.setText(R.string.notInBase);
				                	isNotFoundTextChanged = false;
				                }
				                
				                // Only while the progress dialog is still up is the show-similar
				                // button collapsed, the dialog dismissed and timerStarted cleared
				                // for the next search.
				                if (pd != null && pd.isShowing())
				                {
				                	Button showPossibleButton = (Button)findViewById(R.id.showPossible);
				                	isShowPossibleShowed = false;
				                	showPossibleButton.setVisibility(View.INVISIBLE);
				                	showPossibleButton.setHeight(0);
				                	pd.dismiss();
				                	timerStarted = false;
				                }
							}
							catch(Exception e){}
						}
					};
				}
			}
		});
        
        // The saved version is compared with the installed one, so the changes dialog appears once
        // per new version, including the first run when nothing is saved.
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String version = getVersionName(this);
        String savedVersion = settings.getString("version", "");
        if(!version.equals(savedVersion))
        {
        	LayoutInflater factory = getLayoutInflater();
        	View view = factory.inflate(R.layout.first_run, null);
        	_initLinks(view);
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(R.string.changes)
			       .setView(view)
			       .setCancelable(true)
			       .setNeutralButton("OK", null);
			AlertDialog alert = builder.create();
			alert.show();
        	// Stored with commit, which writes synchronously, so the dialog is not shown again for
        	// this version.
        	editor.putString("version", version);
        	editor.commit();
        }
        
        if (AppClass.admobEnabled)
        {
        	adView = (AdView) findViewById(R.id.adViewArticle);
	        adView.loadAd(AdMob.getRequest());
        }
        
        // Custom menu entries use ids 1 to 3, which MenuItemSelectedEvent maps to the bookmarks,
        // about and cart screens.
        mMenu = new CustomMenu(this, this, getLayoutInflater());
        
        ArrayList<CustomMenuItem> menuItems = new ArrayList<CustomMenuItem>();
        
        CustomMenuItem cmi = new CustomMenuItem();
        cmi.setCaption(getString(R.string.bookmarks));          
        cmi.setId(1);     
        menuItems.add(cmi);
        
        CustomMenuItem cmi1 = new CustomMenuItem();
        cmi1.setCaption(getString(R.string.about_item));        
        cmi1.setId(2);     
        menuItems.add(cmi1);
        
        CustomMenuItem cmi2 = new CustomMenuItem();
        cmi2.setCaption(getString(R.string.cart));
        cmi2.setId(3);
        menuItems.add(cmi2);
        
        try
        {
        	mMenu.setMenuItems(menuItems);
        }
        catch(Exception e){}
    }

	/**
	 * Called by the custom menu with the picked entry; an id outside 1 to 3 does nothing.
	 */
	public void MenuItemSelectedEvent(CustomMenuItem selection) 
	{
		switch (selection.getId())
		{
			case 1:
			{
				Intent i = new Intent(this, BookmarksActivity.class);
                startActivity(i);
				break;
			}
			case 2:
			{
				Intent i = new Intent(this, AboutWnd.class);
                startActivity(i);
				break;
			}
			case 3:
			{
				Intent i = new Intent(this, CartActivity.class);
                startActivity(i);
				break;
			}
		}
	}
    
	/**
	 * The menu key is consumed on both press and release, but the custom menu toggles only on
	 * press, so one key press opens or closes it once.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) 
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				doMenu();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Toggles the custom menu and anchors it to the drug list when opening.
	 */
	private void doMenu()
	{
		if (mMenu.isShowing()) 
		{
            mMenu.hide();
        } 
		else 
		{
            mMenu.show(findViewById(R.id.drugs));
        }
	}
    
    
    /**
     * Reads the installed versionName from the package manager and falls back to 'unknown' when
     * the package is not found or has no version name.
     */
    public static String getVersionName(Context context)
    {
        String versionName = null;

        try 
        {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } 
        catch (PackageManager.NameNotFoundException e)
        {

        }

        if (versionName == null)
            versionName = "unknown";

        return versionName;          
    }

    /**
     * Opens the article for the tapped name unless the app is in online mode with no network.
     * getItem reads the filtered data, so the position matches the tapped row even while a filter
     * is applied.
     */
    private OnItemClickListener clickListener = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	if (AppClass.isOnline && !AppClass.isNetworkAvailable())
			{
				mToast.setText(R.string.needConnection);
				mToast.show();
			}
			else
			{
	            Intent i = new Intent(view.getContext(), ArticleActivity.class);
	            i.putExtra("drugName", adapter.getItem(position));
	            startActivity(i);
			}
        }
    };
    
	/**
	 * Works like clickListener for the similar-names list, without the network check.
	 */
	private OnItemClickListener possibleClickListener = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
        {
            Intent i = new Intent(view.getContext(), ArticleActivity.class);
            i.putExtra("drugName", possibleAdapter.getItem(position));
            startActivity(i);
        }
    };
    
    /**
     * Adds the same three destinations as the custom menu and keeps the menu in the menu field.
     */
    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
    { 		
		menu.add(0, R.id.bookmarkItem, 0, R.string.bookmarks)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		menu.add(0, R.id.aboutItem, 0, R.string.about_item)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		menu.add(0, R.id.cartItem, 0, R.string.cart)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		this.menu = menu;
		return true;
    }
    
    /**
     * Starts the matching screen and returns false in every case, including after handling an
     * item.
     */
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
    {
    	switch(item.getItemId())
    	{
    		case R.id.bookmarkItem:
    		{
    			Intent i = new Intent(this, BookmarksActivity.class);
    			startActivity(i);
    		}break;
    		case R.id.aboutItem:
    		{
    			Intent i = new Intent(this, AboutWnd.class);
    			startActivity(i);
    		}break;
    		case R.id.cartItem:
    		{
    			Intent i = new Intent(this, CartActivity.class);
    			startActivity(i);
    		}break;
    	}
    	return false;
    }
    
    /**
     * On each edit, clears the similar-names list if characters were inserted, restores any
     * collapsed widgets and refilters the main list.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {
    	
        public void afterTextChanged(Editable s) {
        }
        
        public void beforeTextChanged(CharSequence s, int start, 
                int count, int after) {
        }
        
        public void onTextChanged(CharSequence s, int start, 
                int before, int count) 
        {
        	// count is the number of characters inserted, so edits that only delete keep the
        	// similar list already found.
        	if (count != 0)
        	{
        		ArrayList<String> possible = new ArrayList<String>();
				
        		possibleAdapter = new ArrayAdapter<String>(PharmacyActivity.this, 
    	        		android.R.layout.simple_list_item_1, possible);
    	        ListView possibleList = (ListView)findViewById(R.id.possibleDrugs);
    	        possibleList.setAdapter(possibleAdapter);
        	}
        	
        	if (!isShowPossibleShowed)
        	{
        		Button showPossibleButton = (Button)findViewById(R.id.showPossible);
        		showPossibleButton.setVisibility(View.VISIBLE);
        		// The button height comes back as 70 dp converted to pixels for this screen's
        		// density, since the handler set it to 0.
        		showPossibleButton.setHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70,
        			getResources().getDisplayMetrics()));
        		isShowPossibleShowed = true;
        	}
        	
        	if (!isNotFoundTextShowed)
        	{
        		TextView notFoundText = (TextView)findViewById(R.id.notFound);
        		notFoundText.setVisibility(View.VISIBLE);
        		// The height is rebuilt as line count times line height, undoing the zero height
        		// set when matches were found.
        		notFoundText.setHeight(notFoundText.getLineCount()*notFoundText.getLineHeight());
        		isNotFoundTextShowed = true;
        	}
        	else if (!isNotFoundTextChanged)
        	{
        		TextView notFoundText = (TextView)findViewById(R.id.notFound);
                notFoundText.setText(R.string.notFound);
        	}
        	
        	// ArrayAdapter filters asynchronously and refreshes the main list when the filter
        	// finishes.
        	adapter.getFilter().filter(s);
        }
        
    };
    
    /**
     * Detaches the watcher from the search field when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        filterText.removeTextChangedListener(filterTextWatcher);
    }
    
    /**
     * Computes edit distance by dynamic programming: L[i][j] is the cost of turning the first i
     * characters of S1 into the first j characters of S2. The border cells hold the pure deletion
     * or insertion counts. Each inner cell takes the least of an insertion from the left, a
     * deletion from above, and a match or substitution from the diagonal; 'cat' to 'cut' gives 1.
     * Time and memory are both (M+1)*(N+1).
     */
    private int levenstein(String S1, String S2) {
		int M = S1.length();
		int N = S2.length();
		int[][] L = new int[M+1][N+1];
		int i, j, cost;
		for (i = 0; i <= M; i++) L[i][0] = i;
		for (j = 1; j <= N; j++) L[0][j] = j;
		for (i = 1; i <= M; i++)
			for (j = 1; j <= N; j++) {
				cost = S1.charAt(i-1) != S2.charAt(j-1) ? 1 : 0;
				// Strict comparisons send ties to the later branches, which still yields the same
				// minimum.
				if (L[i][j-1] < L[i-1][j] && L[i][j-1] < L[i-1][j-1]+cost)
					L[i][j] = L[i][j-1] + 1;
				else if (L[i-1][j] < L[i-1][j-1]+cost)
					L[i][j] = L[i-1][j] + 1;
				else L[i][j] = L[i-1][j-1] + cost;
			}
		return L[M][N];
	}

	/**
	 * Makes links in the three text views of the changes dialog clickable and sets each image
	 * button to open its store page through an ACTION_VIEW intent.
	 */
	protected void _initLinks(View view) {
		TextView tv = (TextView) view.findViewById(R.id.pharm_offline);
		tv.setMovementMethod(LinkMovementMethod.getInstance());

		tv = (TextView) view.findViewById(R.id.pharm_online);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		
		tv = (TextView) view.findViewById(R.id.pharm_online_pro);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		
		ImageButton storeImg = (ImageButton) view.findViewById(R.id.img_pharm_offline);
		storeImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.peldarex.pharm"));
                startActivity(i);
			}
		});
		storeImg = (ImageButton) view.findViewById(R.id.img_pharm_online);
		storeImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.peldarex.pharmOnline"));
                startActivity(i);
			}
		});
		storeImg = (ImageButton) view.findViewById(R.id.img_pharm_online_pro);
		storeImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.peldarex.pharmOnlinePro"));
                startActivity(i);
			}
		});
	}
	
}

/*
 * Shows the shared cart in AppClass.cart as a list and saves the cart's string form to private
 * preferences. If the launching intent carries a drug, that drug is added first. Each time the
 * screen resumes, prices are refreshed on a background thread. An item can be removed from its
 * context menu, or from a dialog shown when its price is unavailable. The order button opens
 * OrderActivity only when the cart has items.
 */
package com.peldarex.pharmPro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class CartActivity extends Activity  {
	protected CartAdapter adapter=null;
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
    	setContentView(R.layout.cartview);
    	Cart cart = AppClass.cart;
    	// Only a non-empty extras bundle adds an item, so opening the cart without extras just
    	// shows it; getInt gives 0 when drugCount is absent.
    	if (extras != null && !extras.isEmpty()) {
    		cart.pushItem(extras.getString("drugName"), extras.getInt("drugCount") );
    	}
        // The save runs after the push, so the stored copy already includes the item just added;
        // commit writes synchronously before the screen is built.
        SharedPreferences settings = getSharedPreferences("cart", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("cart", cart.toString());
        editor.commit();

    	// The adapter holds the same cart object, so items dropped from the cart show up once
    	// notifyDataSetChanged is called.
    	adapter = new CartAdapter(this, cart);
    	ListView list = (ListView) findViewById(R.id.cartItems);
    	list.setAdapter(adapter);
        list.setClickable( true );
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(list);

        Button orderButton = (Button) findViewById(R.id.orderButton);
        orderButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (cart.items.size()>0)
            	{
            		startOrder(v);
            	} else {
            		Toast mToast = Toast.makeText(CartActivity.this, "",Toast.LENGTH_LONG);
            		mToast.setText(R.string.emptyBasket);
            		mToast.show();
            	}

            }
        });        
    }
    
	public final void startOrder(View v)
	{
  	  // finish takes the cart off the back stack, so going back from the order screen does not
  	  // return here.
  	  Intent i = new Intent(getBaseContext(), OrderActivity.class);
      startActivity(i);
      finish();
	}
	
	public void onResume()
	{
	    super.onResume();
	    
	    // Prices are loaded on a worker thread; every view or dialog change is posted back with
	    // runOnUiThread. The worker reads a copy of the items taken here, as items are dropped
	    // on this thread while it runs.
	    final List<CartItem> items = new ArrayList<CartItem>(AppClass.cart.getItems());
	    // A new thread starts on every resume. It fetches prices only for items whose
	    // isUpdateNeeded is true: never priced, or priced more than an hour ago.
	    Thread thread = new Thread(new Runnable(){
	        public void run() {

	        	int k=items.size();
	        	final Cart cart = AppClass.cart;

		        for(int i=0;i<k;i++)
		        {
		        	if (items.get(i).isUpdateNeeded() == true ) {
		        	    // setPrice stores "-" when the API result is not an integer, and the check
		        	    // below treats that as unavailable.
		        	    items.get(i).setPrice(cart.api.getPrice(cart.countryIso, items.get(i).getDrugId()));
		        	}
		        	
		        	// An item whose fetch failed within the last hour is not fetched again, but
		        	// its stored "-" still brings up this dialog on every resume.
		        	if (items.get(i).getPrice().equals("-"))
		        	{
			        	final CartItem currentItem = items.get(i);
			        	runOnUiThread(new Runnable() {
			                public void run() {
			        	    	AlertDialog.Builder alert = new AlertDialog.Builder(CartActivity.this)
			    				.setTitle(currentItem.getName())
			    				.setMessage(R.string.sorryBasket)
			    				.setPositiveButton(R.string.confirmSorryBasket, new DialogInterface.OnClickListener() {
			    				public void onClick(DialogInterface dialog, int whichButton)
			    				{
			    					// The item is dropped by name, and the adapter is refreshed so
			    					// its row disappears.
			    					cart.dropItem(currentItem.getName());
			    					adapter.notifyDataSetChanged();
			    					dialog.dismiss();
			    				}
			    			});
			    			AlertDialog dialog = alert.create();
			    			dialog.show();
			                }
			            });  		    		
		        	}

		            // The list is refreshed after each item rather than once at the end, so prices
		            // appear one by one.
		            runOnUiThread(new Runnable(){
		                public void run() {
		                adapter.notifyDataSetChanged();
		                }
		              });
		        }
	        	
	        }
	      });
	      thread.start();    
	}


	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.cart_context, menu);
        menu.setHeaderTitle(R.string.select_act);
      super.onCreateContextMenu(menu, v, menuInfo);		
	}
	
	public boolean onContextItemSelected(MenuItem item)
	{
		  boolean ret=false;
		  // info.position is the long-pressed row's index and is used directly as an index into
		  // cart.items, so rows and cart items must be in the same order.
		  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		  switch (item.getItemId()) {
		    case R.id.delItem:
		    	AppClass.cart.dropItem(AppClass.cart.items.get(info.position).getName());
		    	adapter.notifyDataSetChanged();
		    	ret=true;
		    	break;
		    // Any other menu id is reported as not handled.
		    default:
		    	ret=false;
		      break;		      
		  }
		  return ret;
	}
  
}

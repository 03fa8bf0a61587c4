/*
 * Fills each cart_item row with the item's name, a tappable count, and either the price or a
 * progress view while the price needs refreshing. Tapping the count opens a numeric entry dialog.
 * Entering 0 asks for confirmation and then removes the item from the cart. Any other non-empty
 * number updates the item and the row's text.
 */
package com.peldarex.pharmPro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

public class CartAdapter extends ArrayAdapter 
{
	protected Activity activity=null;
	protected Cart cart=null;
	public CartAdapter(Activity activity, Cart cart) {
		   // The base adapter takes its row count from the cart's list, while getView reads each
		   // item back from cart.getItems() by position.
		   super(activity, R.layout.cart_item, cart.getItems());
		   this.activity=activity;
		   this.cart=cart;
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    View row = convertView;

	    // A recycled row is reused as is, and only a new row is inflated.
	    if (row == null) 
	    {
	      LayoutInflater inflater = activity.getLayoutInflater();

	      row = inflater.inflate(R.layout.cart_item, null);
	    }
	    // The click listener is set again on every call, so a recycled row never keeps the
	    // listener of the item it showed before.
	    final CartItem currentItem = cart.getItems().get(position);
	    TextView title = (TextView)row.findViewById(R.id.title);
	    title.setText(currentItem.getName());
	    final TextView picker = (TextView)row.findViewById(R.id.itemCount);
	    picker.setText(String.valueOf(currentItem.getCount()));
	    picker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		    	final EditText nPicker=new EditText(getContext());
		    	nPicker.setInputType(InputType.TYPE_CLASS_NUMBER);
		    	// The field starts with the count currently shown on the row.
		    	nPicker.setText(picker.getText().toString());
		    	AlertDialog.Builder alert = new AlertDialog.Builder(getContext())
				.setTitle(currentItem.getName())
				.setView(nPicker)
				.setPositiveButton(R.string.confirmAmount, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// Only the exact text "0" asks for deletion. "00" goes to the other branch,
					// where parseInt gives 0 and setCount stores 0.
					if (nPicker.getText().toString().equals("0")) 
					{
						AlertDialog.Builder delAlert = new AlertDialog.Builder(getContext())
							.setTitle(R.string.delItemMessage)
							.setPositiveButton(R.string.delItemYes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) { 
									cart.dropItem(currentItem.getName());
									notifyDataSetChanged();
								}
							})
							.setNegativeButton(R.string.delItemNo, new DialogInterface.OnClickListener() {
							      // Choosing no leaves the item in place; the button closes the
							      // dialog by itself.
							      public void onClick(DialogInterface dialog, int whichButton) {
							      }
							});
						AlertDialog delDialog = delAlert.create();
						delDialog.show();
					} else if (nPicker.getText().length()>0) {
						// An empty field leaves the count as it is; setCount turns negative values into 1.
						currentItem.setCount(Integer.parseInt(nPicker.getText().toString()));
				    	// The row shows the digits as typed, so entering "007" displays "007"
				    	// while the stored count is 7.
				    	picker.setText(nPicker.getText().toString());
				    	dialog.dismiss();
					}
				}
				});
		    	AlertDialog countDialog = alert.create();
		    	// The soft keyboard is requested from onShow, after the dialog's window exists.
		    	countDialog.setOnShowListener(new DialogInterface.OnShowListener() {
	                        @Override 
	                        public void onShow(DialogInterface dialog) {
	                            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	                            imm.showSoftInput(nPicker, InputMethodManager.SHOW_IMPLICIT);
	                        }
	    				});
		    	countDialog.show();

			}
		});
	    // A row waiting for a price shows the progress view. CartActivity's worker refreshes the
	    // list after each fetch, which moves the row to the price branch.
	    if ( currentItem.isUpdateNeeded() == true ) {
		    row.findViewById(R.id.price).setVisibility(View.GONE);
		    row.findViewById(R.id.priceLoadProgress).setVisibility(View.VISIBLE);
	    } else {
	    	TextView price=(TextView)row.findViewById(R.id.price);
		    price.setText(currentItem.getPrice());
		    price.setVisibility(View.VISIBLE);
		    row.findViewById(R.id.priceLoadProgress).setVisibility(View.GONE);
	    }
	    return row;
	  }

}

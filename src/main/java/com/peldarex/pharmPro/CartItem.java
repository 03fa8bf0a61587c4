/*
 * Holds one cart line: a drug id, a count, and a price string with the time it was last set. The
 * name is looked up through DrugProxy.
 */
package com.peldarex.pharmPro;

import java.util.Date;

public class CartItem
{
	protected int drugId;
	protected int count;
	protected String price = "";
	protected Date priceUpdated = new Date();

	public int getDrugId() {
		return drugId;
	}
	public void setDrugId(int drugId) {
		this.drugId = drugId;
	}
	public String getName()
	{
	  return DrugProxy.getNameById(drugId);
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		// Negative counts become 1: for example -3 is stored as 1, while 0 stays 0.
		this.count = (count<0?1:count);
	}
	public String getPrice() {
		return (price.equals("")?"-":price);
	}
	public void setPrice(String price) {
		try {
			// Only integer text is kept: "42" stays, while "12.5" becomes "-". Either way the
			// timestamp resets, so the price is not fetched again for an hour.
			this.price = String.valueOf(Integer.parseInt(price));
		} catch (Exception e) {
			this.price = "-";
		}
		this.priceUpdated = new Date();
	}
	public boolean isUpdateNeeded() {
		Date now=new Date();
		// 3600000 ms is one hour. The initial empty price makes this true until the first
		// setPrice.
		return ( now.getTime()-priceUpdated.getTime()>3600000 || price.equals("") );
	}


	public CartItem() {
		
	}
	
	
  
}

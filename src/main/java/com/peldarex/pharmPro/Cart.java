/*
 * Holds the shopping cart in memory as CartItem entries keyed by drug name. It looks up prices and
 * sends orders through the API for the country of the current mobile network. pushItem adds a name
 * or overwrites its count, and name lookups are linear scans that return -1 when the name is
 * absent. toString writes the cart as "[id=count, id=count]", and loadFromString parses that back
 * by stripping brackets, splitting on commas and equals signs and mapping ids to names through
 * DrugProxy.
 */
package com.peldarex.pharmPro;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Cart {
    protected ArrayList<CartItem> items;
    protected API api;
    protected String countryIso;

    public Cart(API api){
        items = new ArrayList<CartItem>();
        this.api = api;
        // Reads AppClass.context, so AppClass.onCreate must have set it before any Cart is built;
        // the country code is fixed for the cart's lifetime.
        TelephonyManager tm = (TelephonyManager) AppClass.context.
                getSystemService(Context.TELEPHONY_SERVICE);
        countryIso = tm.getNetworkCountryIso();
    }

    public List<CartItem> getItems(){
        return this.items;
    }

    /**
     * An existing name gets its count replaced, not increased: pushing a name with 2 and then with
     * 3 leaves 3.
     */
    public void pushItem(String name, int count){
        if (!isItemExists(name)){
            CartItem c = new CartItem();
            c.setDrugId(DrugProxy.getIdByName(name));
            c.setCount(count);
            items.add(c);
        }else{
            setItemCount(name, count);
        }
    }

    /**
     * Compares each item's name exactly and returns the first match, or -1 when none matches.
     */
    protected int getItemIndex(String name){
        int index = -1;
        int iteration = 0;
        for (CartItem item : this.items){
            if (item.getName().compareTo(name)==0){
                index = iteration;
                break;
            }
            iteration++;
        }
        return index;
    }

    protected boolean isItemExists(String name){
        return this.getItemIndex(name)!=-1;
    }

    public void setItemCount(String name, int count){
        if (isItemExists(name))
            this.items.get(getItemIndex(name)).setCount(count);
    }

    public void dropItem(String name){
        if (isItemExists(name))
            this.items.remove(getItemIndex(name));
    }

    public void loadPrices(){
        for (CartItem item : items)
            item.setPrice(
                api.getPrice(countryIso, DrugProxy.getIdByName(item.getName()))
            );
    }

    /**
     * Expects the name to be in the cart; an absent name gives index -1 and get throws.
     */
    public void loadPrice(String name){
        items.get(getItemIndex(name)).setPrice(
            api.getPrice(countryIso, DrugProxy.getIdByName(name))
        );
    }

    /**
     * Each item becomes a drug-id/count pair, which postOrder joins as "id-count"; the comment
     * field is always sent empty.
     */
    public String sendOrder(String name, String address, String phone){
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (CartItem item : items){
            list.add(new BasicNameValuePair(
                String.valueOf(item.getDrugId()),
                String.valueOf(item.getCount()))
            );
        }
        return api.postOrder(countryIso, name, address, phone, "", list);
    }

    public String toString(){
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (CartItem item : items){
            list.add(new BasicNameValuePair(
                    String.valueOf(item.getDrugId()),
                    String.valueOf(item.getCount()))
            );
        }
        return list.toString();
    }

    /**
     * "[12=2, 40=1]" becomes "12=2" and "40=1" after trimming, which pushes the names for ids 12
     * and 40 with counts 2 and 1. An empty string leaves the cart empty, and a non-numeric part
     * throws NumberFormatException to the caller.
     */
    public void loadFromString(String s){
        items.clear();
        s = s.replace("]", "");
        s = s.replace("[", "");
        String[] array = s.split(",");
        for (String one : array){
            one = one.trim();
            if (one.length()==0)
                continue;
            String[] parts_array = one.split("=");
            this.pushItem(
                    DrugProxy.getNameById(Integer.parseInt(parts_array[0])),
                    Integer.parseInt(parts_array[1])
            );
        }
    }
}

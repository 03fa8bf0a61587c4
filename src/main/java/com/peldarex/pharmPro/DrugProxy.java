/*
 * Maps between drug names and numeric ids using two lists matched by position: Drugs.drugs holds
 * the names and DrugIds.Ids holds the ids as strings.
 */
package com.peldarex.pharmPro;

public class DrugProxy {
    public static int getIdByName(String name) {
        return Integer.valueOf(DrugIds.Ids.get
            (Drugs.drugs.indexOf(name)));
    }
 
    /**
     * The id is turned into its decimal string so it can be found in DrugIds.Ids.
     */
    public static String getNameById(int id) {
        return Drugs.drugs.get
            (DrugIds.Ids.indexOf(String.valueOf(id)));
    }
    
    public static int getIndexByName(String name){
    	return Drugs.drugs.indexOf(name);
    }
    
    public static String getNameByIndex(int index){
    	return Drugs.drugs.get(index);
    }

}

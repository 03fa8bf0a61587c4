package com.peldarex.pharmOnline;

import android.widget.EditText;

import com.peldarex.pharmPro.R;

import java.util.ArrayList;

class PossibleDrugsSearch implements Runnable{
    final PharmacyActivity$4$1 outer;
    final ArrayList possible;
    PossibleDrugsSearch(PharmacyActivity$4$1 outer, ArrayList possible){
        this.outer = outer;
        this.possible = possible;
    }
    @Override
    public void run() {
        String search = ((EditText)outer.this$1.this$0.findViewById(R.id.search))
                .getText().toString().toLowerCase();
        // allowed edit distance: one per five typed characters
        double maxDistance = (int)Math.ceil(search.length()/5.0);
        for(int i=0;i<Drugs.drugs.size();i++){
            String drug = Drugs.drugs.get(i).toString().toLowerCase();
            int prefixLength = drug.length()>search.length()?
                    search.length():drug.length();
            if (prefixLength>0){
                drug = drug.substring(0, prefixLength);
            }
            if (PharmacyActivity._access$300(outer.this$1.this$0, search, drug)<=maxDistance){
                possible.add(Drugs.drugs.get(i).toString());
            }
        }
        PharmacyActivity._access$400(outer.this$1.this$0).sendEmptyMessage(0);
    }
}

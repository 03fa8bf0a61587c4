package com.peldarex.pharmOnline;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peldarex.pharmPro.R;

import java.util.ArrayList;

class PossibleDrugsHandler extends Handler{
    final PharmacyActivity$4$1 outer;
    final ArrayList possible;
    PossibleDrugsHandler(PharmacyActivity$4$1 outer, ArrayList possible){
        this.outer = outer;
        this.possible = possible;
    }
    @Override
    public void handleMessage(Message msg){
        super.handleMessage(msg);
        try{
            TextView t = (TextView)outer.this$1.this$0.findViewById(R.id.possibleDrugs);
            if (possible.size()==0){
                t.setVisibility(View.VISIBLE);
            }else{
                t.setVisibility(View.INVISIBLE);
            }
            outer.this$1.this$0.possibleAdapter =
                    new ArrayAdapter<String>(outer.this$1.this$0,
                            android.R.layout.simple_list_item_1, possible);
            ListView notFound = (ListView)outer.this$1.this$0.findViewById(R.id.notFound);
            notFound.setAdapter(outer.this$1.this$0.possibleAdapter);
            notFound.setClickable(true);
            notFound.setOnItemClickListener(PharmacyActivity._access$500(outer.this$1.this$0));
            if (PharmacyActivity._access$200(outer.this$1.this$0)!=null
                    && PharmacyActivity._access$200(outer.this$1.this$0).isShowing()){
                PharmacyActivity._access$200(outer.this$1.this$0).dismiss();
            }
        }catch (Exception e){

        }
    }
}

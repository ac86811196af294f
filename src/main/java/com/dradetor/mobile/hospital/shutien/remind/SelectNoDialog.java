/*
 * A dialog with two counters, a registration number and a reminder number, each with its own up
 * and down buttons. It passes both values to OnSelectNoDialogListener.backValue when OK is
 * pressed, and Cancel closes it without calling the listener. The values live in pickup and are
 * copied into both a large number view and a title view after every change. The handlers keep the
 * reminder number from rising above the registration number, and a counter lowered by its down
 * button stays at 1 or more.
 */
package com.dradetor.mobile.hospital.shutien.remind;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dradetor.mobile.hospital.shutien.R;

public class SelectNoDialog  extends Dialog implements android.view.View.OnClickListener {
    public interface OnSelectNoDialogListener{
        public void backValue(int registNo,int remindNo);
     }
	 TextView[] text2;
     TextView[] title2;
     Button okButton;
     Button cancalButton;
     
     /**
      * pickup[0] holds the registration number and pickup[1] the reminder number; both start at 1.
      */
     int[] pickup={1,1};
     
     private OnSelectNoDialogListener onSelectNoDialogListener;
     
    
     
     private android.view.View.OnClickListener plus1=new android.view.View.OnClickListener() {
         @Override
         public void onClick(View v) {
             // The tag must parse as an integer; 21 selects the registration counter, and any
             // other tag the reminder counter.
             int tag=Integer.valueOf(v.getTag().toString());
             
             if (tag==21){
             pickup[0]++;
                 text2[0].setText(String.valueOf(pickup[0]));
                 title2[0].setText(String.valueOf(pickup[0]));
                 if (pickup[0]<pickup[1]){
                	 pickup[1]=pickup[0];
                     text2[1].setText(String.valueOf(pickup[1]));
                     title2[1].setText(String.valueOf(pickup[1]));
                 }

            }
            else
            {
            	pickup[1]++;
                text2[1].setText(String.valueOf(pickup[1]));
                title2[1].setText(String.valueOf(pickup[1]));
                // Raising the reminder past the registration pulls the registration up with it, so
                // 3/3 becomes 4/4.
                if (pickup[1] > pickup[0])
                {
                	pickup[0]=pickup[1];
                    text2[0].setText(String.valueOf(pickup[0]));
                    title2[0].setText(String.valueOf(pickup[0]));
                }
            }
        }
    };

    private android.view.View.OnClickListener minus1=new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tag 41 selects the registration counter, and any other tag the reminder counter.
            int tag=Integer.valueOf(v.getTag().toString());
            if (tag==41){
            pickup[0]--;
            // The value floors at 1, so pressing down at 1 leaves 1.
            pickup[0]= (pickup[0]<1)? 1 : pickup[0];
                text2[0].setText(String.valueOf(pickup[0]));
                title2[0].setText(String.valueOf(pickup[0]));
                // Lowering the registration below the reminder pulls the reminder down too, so 4/4
                // becomes 3/3.
                if (pickup[0]<pickup[1]){
               	 pickup[1]=pickup[0];
                    text2[1].setText(String.valueOf(pickup[1]));
                    title2[1].setText(String.valueOf(pickup[1]));
                }

           }
           else
           {
            pickup[1]--;
            pickup[1]= (pickup[1]<1)? 1 : pickup[1];
               text2[1].setText(String.valueOf(pickup[1]));
               title2[1].setText(String.valueOf(pickup[1]));
  
           }
  
        }
    };

    public SelectNoDialog(Context context,OnSelectNoDialogListener onSelectNoDialogListener,int registNo,int remindNo) {
        super(context);
    	
    	// The passed values are used whenever their sum is positive, so (3,0) keeps 3 and 0, while
    	// (0,0) falls back to 1 and 1.
    	if ((registNo +remindNo) >0){               
    		pickup[0]=registNo;
    		pickup[1]=remindNo;
    	}
    	else
    	{
    		pickup[0]=1;
    		pickup[1]=1;
    	}
    	
    	this.onSelectNoDialogListener=onSelectNoDialogListener;
        // requestWindowFeature has to run before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);  // 不秀出標題列
        this.setContentView(R.layout.selectno);

        text2=new TextView[2];
        title2=new TextView[2];
        int ids[]={R.id.selectRegistNO,R.id.selectRemindNO};
        int titleids[]={R.id.titleRegistNo,R.id.titleRemindNO};
        int ups[]={R.id.registNoUP,R.id.remindNoUP};
        int downs[]={R.id.registNoDown,R.id.remindNoDown};
        
        // Index 0 wires the registration views and index 1 the reminder views; both up buttons
        // share plus1 and both down buttons share minus1, which tell them apart by tag.
        for (int i=0;i<2;i++)
        {
        	text2[i]=(TextView)findViewById(ids[i]);
        	text2[i].setTextColor(Color.BLACK);
        	text2[i].setGravity(Gravity.CENTER);
        	text2[i].setTextSize(21);
        	text2[i].setText(String.valueOf(pickup[i]));
        	
            title2[i]=(TextView)findViewById(titleids[i]);
            title2[i].setTextColor(Color.WHITE);
            title2[i].setTextSize(16);
            title2[i].setText(String.valueOf(pickup[i]));
            title2[i].setGravity(Gravity.CENTER);
            
            Button bt = (Button)findViewById(ups[i]);
            bt.setOnClickListener(this.plus1);
            bt = (Button)findViewById(downs[i]);
            bt.setOnClickListener(this.minus1);
        }
   	
    	 okButton=(Button)findViewById(R.id.selectdoctorOK);
    	
         okButton.setOnClickListener(this);
         cancalButton=(Button)findViewById(R.id.selectdoctorCancal);
         cancalButton.setOnClickListener(this);
         
    }

    @Override
    public void onClick(View v) {
        if (v==okButton){
        	// The listener must not be null, or pressing OK throws before the dialog closes.
        	this.onSelectNoDialogListener.backValue(pickup[0], pickup[1]);
            dismiss();
        }
        if (v==cancalButton){
            dismiss();
        }
    }

    public void initNumber(int registNo,int remindNo)
    {

    }
}

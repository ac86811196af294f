/*
 * Shows the doctors of one department as a scrolling list of cards, built from a bundled raw text
 * resource. onCreate reads the whole resource, makes one DoctorList per line, and takes the
 * department from the intent extra "type". addNewItem then filters by that department and rebuilds
 * every card. Each card's two buttons and its text area get view IDs derived from the card's
 * position, and pushItem finds them again with the same numbering, so both must keep it. Back,
 * Home, the return button and the restart callback go to MainMenu, while the lifecycle methods
 * check or stop the service and pause or restart the ad view.
 */
package com.dradetor.mobile.hospital.shutien.other;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.dradetor.mobile.hospital.shutien.MainMenu;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.hospital.shutien.data.DoctorList;
import com.dradetor.mobile.hospital.shutien.data.Writings;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.adhelper.ADView;
import com.dradetor.mobile.register.libary.shutien.CommandList;

import java.util.ArrayList;
import java.util.Scanner;

public class TeamMember extends CommonFunctionCallBackActivity {

    private CommonFunction cf;
    private Context context;
    /**
     * Department number compared with DoctorList.getDeptID; it also serves as a 0-based index into
     * the submenu image names (sub+1 in the name) and into CommandPool.ShutienDeptList, and
     * showDeptClinicList changes it.
     */
    private int deptIndex=0;
    private LinearLayout base;
    private ArrayList<DoctorList> docList;
    /**
     * Doctors of the current department in display order; a doctor's position here is the card
     * index baked into view IDs, so pushItem uses docIndex to index this list directly.
     */
    private ArrayList<DoctorList> nowShow;
    private LinearLayout functionBase;
    private ADView adview;
    private ScrollView scrollMain;
    /**
     * Intrinsic width of the first department image, set by initDeptList and used by deptLisFadtin
     * to compute the picker's scroll offset.
     */
    int width;

    private View.OnClickListener returnToLastPage=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            returnSelectPage();
        }
    };
    private View.OnClickListener pushItem=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            cf.nslog( view.getTag().toString());
            // tag is doctor index * 100 + button index
            int index=Integer.parseInt( view.getTag().toString() )%100;
            // Example: tag 201 gives index 1 and docIndex (201-1)/100 = 2, the second button of
            // the third card, whose text area has ID 204.
            int docIndex=( Integer.parseInt( view.getTag().toString() )-index)/100;
            // Both buttons of the tapped card are visited: the tapped one toggles and the other is
            // cleared, so at most one is selected and the text area shows the selected button's
            // content or nothing.
            for(int sub=0;sub<2;sub++) {
                Button now=(Button)findViewById(docIndex*100+sub);
                if(index==sub) {
                    now.setSelected(!now.isSelected());
                    TextView tvw=(TextView)findViewById(4+docIndex*100);
                    if (now.isSelected()) {
                        // Button 0 lists the experience lines and button 1 lists the writing
                        // titles, each followed by a newline.
                        if( sub==0) {
                            StringBuilder sb=new StringBuilder();
                            for (String head : nowShow.get(docIndex).getExperience())
                                sb.append( head+"\n");
                            tvw.setText(sb.toString());
                        }
                        else
                        {
                            StringBuilder sb=new StringBuilder();
                            for (Writings head : nowShow.get(docIndex).getWritings())
                                sb.append( head.getTitle()+"\n");
                            tvw.setText(sb.toString());
                        }
                    } else
                        tvw.setText("");
                }
                else
                    now.setSelected(false);
            }
            if(view.isSelected())
                view.setSelected(true);
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, otherwise Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commonviewwithad);

        context=this;
        cf=new CommonFunction( this.getClass().getSimpleName(),this,false,CommandPool.HospitalRegisterTeamServiceActivityID,CommandPool.shutienHospitalID);
        // getExtras() must be non-null here; getInt returns 0 when the "type" key is absent.
        deptIndex=this.getIntent().getExtras().getInt("type");
        base=(LinearLayout)findViewById(R.id.Layoutmain);
        scrollMain=(ScrollView)findViewById(R.id.scrollMain);

        ((Button)findViewById(R.id.ret)).setOnClickListener(returnToLastPage);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();

        adview=new ADView(this);
        ((FrameLayout)findViewById(R.id.adlayout)).addView(adview);
        String[] tmp=null;
        // The "\\A" delimiter makes the Scanner return the whole stream as one token; next()
        // throws if the resource is empty.
        Scanner s = new java.util.Scanner( getResources().openRawResource(R.raw.teamlist), "UTF-8" ).useDelimiter("\\A");
        tmp=s.next().split("\n");

        nowShow=new ArrayList<DoctorList>();
        docList=new ArrayList<DoctorList>();
        // Each line becomes one doctor; parsing the line is left to the DoctorList constructor.
        for(int sub=0;sub<tmp.length;sub++)
        {
            docList.add(new DoctorList(tmp[sub]));
        }
        addNewItem();
        cf.nslog("OK");
    }
    private void addNewItem()
    {
        // Clearing both the list and the views first lets repeated calls (a department switch)
        // replace the cards instead of appending, keeping card positions aligned with nowShow.
        nowShow.clear();
        base.removeAllViews();
        for(DoctorList head:docList)
        {
            if(head.getDeptID()==deptIndex)
            {
                nowShow.add(head);
            }
        }
        Resources res=getResources();
        LinearLayout.LayoutParams fparams2=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fparams2.gravity=Gravity.CENTER;

        LinearLayout.LayoutParams fparams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fparams.gravity=Gravity.LEFT;
        int[] imgRes=new int[]{ R.drawable.team0300,R.drawable.team0400 };
        // Card counter used in view IDs: buttons get index*100+0 and +1, the text area +4, so the
        // third card uses 200, 201 and 204.
        int index=0;
        for(DoctorList head:nowShow)
        {
            LinearLayout ll=new LinearLayout(this);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setLayoutParams(fparams2);
            ll.setPadding(0,5,0,0);
            base.addView(ll);

            LinearLayout llin=new LinearLayout(this);
            llin.setOrientation(LinearLayout.HORIZONTAL);
            llin.setLayoutParams(fparams2);
            ll.addView(llin);

            ImageView iv=new ImageView(this);
            // Photo name comes from the doctor ID padded to four digits, e.g. ID 12 gives
            // "doc0012"; getIdentifier returns 0 when no such resource exists, and then doc9999 is
            // used.
            int resid=res.getIdentifier(String.format("doc%04d",head.getDoctorID()),"mipmap",getPackageName());
            if(resid==0)
                resid=res.getIdentifier("doc9999","mipmap",getPackageName());
            iv.setImageResource(resid);
            iv.setLayoutParams(fparams2);
            iv.setPadding(0,5,2,0);
            llin.addView(iv);

            // Running width of the photo plus the title banner; the text area below is made this
            // wide plus 2 so it spans the card.
            int imgWidth=0+iv.getDrawable().getIntrinsicWidth();

            LinearLayout tlll=new LinearLayout(this);
            tlll.setOrientation(LinearLayout.VERTICAL);
            tlll.setLayoutParams(fparams2);
            tlll.setPadding(0,5,0,0);
            llin.addView(tlll);

            FrameLayout fl=new FrameLayout(this);
            fl.setLayoutParams(fparams2);
            fl.setPadding(0,0,0,2);
            tlll.addView(fl);

            ImageView tivW=new ImageView(this);
            tivW.setImageResource(R.mipmap.team01);
            tivW.setLayoutParams(fparams2);
            fl.addView(tivW);
            imgWidth+=tivW.getDrawable().getIntrinsicWidth();
            TextView tv=new TextView(this  );
            // The title view is sized to the banner image and added after it in the FrameLayout,
            // so the text is drawn over the banner.
            tv.setLayoutParams(new ViewGroup.LayoutParams( tivW.getDrawable().getIntrinsicWidth(), tivW.getDrawable().getIntrinsicHeight()));
            tv.setGravity(Gravity.LEFT);
            tv.setTextColor(Color.WHITE);
            tv.setText(head.getTitle());
            tv.setTextSize(14);
            tv.setPadding(4,0,0,0);
            tv.setTypeface(null, Typeface.BOLD);
            fl.addView(tv);

            FrameLayout fl2=new FrameLayout(this);
            fl2.setLayoutParams(fparams2);
            fl2.setPadding(0,0,0,2);
            tlll.addView(fl2);

            ImageView tivW2=new ImageView(this);
            tivW2.setImageResource(R.mipmap.team02);
            tivW2.setLayoutParams(fparams2);
            fl2.addView(tivW2);
            TextView tv12=new TextView(this  );
            tv12.setLayoutParams(new ViewGroup.LayoutParams( tivW2.getDrawable().getIntrinsicWidth(), tivW2.getDrawable().getIntrinsicHeight()));
            tv12.setGravity(Gravity.LEFT);
            tv12.setTextColor(Color.WHITE);
            tv12.setText(head.getName());
            tv12.setTextSize(20);
            tv12.setPadding(4,0,0,0);
            tv12.setTypeface(null, Typeface.BOLD);
            fl2.addView(tv12);
            LinearLayout ll3=new LinearLayout(this);
            ll3.setOrientation(LinearLayout.HORIZONTAL);
            ll3.setLayoutParams(fparams2);
            ll3.setPadding(0,3,0,0);
            tlll.addView(ll3);

            // Two toggle buttons whose backgrounds come from imgRes; pushItem treats sub 0 as
            // experience and sub 1 as writings.
            for(int sub=0;sub<2;sub++)
            {
                LinearLayout ll2=new LinearLayout(this);
                ll2.setOrientation(LinearLayout.HORIZONTAL);
                ll2.setLayoutParams(fparams2);
                ll2.setPadding(0,0,2,0);
                ll3.addView(ll2);
                Button tiv=new Button(this);
                tiv.setBackgroundResource(imgRes[sub]);
                tiv.setPadding(0,0,5,0);
                // Tag and ID carry the same number: pushItem reads the tag of the tapped button
                // and finds both buttons by ID.
                tiv.setTag(index*100+sub);
                tiv.setId(index*100+sub);
                tiv.setOnClickListener(pushItem);
                tiv.setLayoutParams(fparams2);

                ll2.addView(tiv);
            }
            LinearLayout ll4=new LinearLayout(this);
            ll4.setOrientation(LinearLayout.VERTICAL);
            ll4.setLayoutParams(fparams);
            ll.addView(ll4);

            // Starts empty; pushItem fills it when a button of this card is selected.
            TextView tvh=new TextView(this);
            tvh.setLayoutParams(new ViewGroup.LayoutParams( imgWidth+2, ViewGroup.LayoutParams.WRAP_CONTENT));
            tvh.setGravity(Gravity.LEFT);
            tvh.setTextColor(Color.WHITE);
            tvh.setId(index*100+4);
            tvh.setTextSize(16);
            tvh.setPadding(4,0,0,0);
            tvh.setTypeface(null, Typeface.BOLD);
            tvh.setTextColor(Color.BLACK);
            ll4.addView(tvh);
            index++;
        }
        // Fixed 100-pixel-high empty layout that adds blank space after the last card.
        LinearLayout tempWay =new LinearLayout(this);
        tempWay.setOrientation(LinearLayout.VERTICAL);
        tempWay.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, 100));
        base.addView(tempWay);
         // Posting defers the scroll until after the rebuilt views are laid out, so fullScroll
         // works on the new content height.
         scrollMain.post(new Runnable() {
            @Override
            public void run() {
                cf.nslog("Move to");

                scrollMain.fullScroll(ScrollView.FOCUS_UP);
            }
        });

    }
    @Override
    protected void onStart() {
        super.onStart();
        cf.startLog(CommandList.FlurryID);
    }
    @Override
    protected void onStop() {
        super.onStop();
        if(cf.isGoToNextPage()) {
            //請勿修改分類
            cf.sendMessageToService(CommandPool.stopService);
        }
        FlurryAgent.onEndSession(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        cf.checkService();
        if(adview!=null&&adview.isStop())
            adview.restartAD();
    }

    @Override
    protected void onPause() {
		//請勿修改分類
        cf.sendMessageToService(CommandPool.stopService);
        adview.stopTimer();
        super.onPause();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cf.stopIntent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back or Home leaves for MainMenu; the key code is swapped to KEYCODE_0 so the base class
        // does not also treat the press as Back.
        if ((keyCode == KeyEvent.KEYCODE_BACK)||(keyCode == KeyEvent.KEYCODE_HOME)) {
            returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }
    public void getDataFromcf(){
        cf.nslog("Get it");
    }

    private void returnSelectPage(){
        Intent intent=new Intent();
        intent.setClass(TeamMember.this,MainMenu.class);
        // MainMenu receives type 3 in its "type" extra.
        intent.putExtra("type" ,3);
        startActivity(intent);
        finish();
    }
    /**
     * Builds 15 department images named submenuNN00, using submenuNN02 for the current department,
     * e.g. deptIndex 2 gives "submenu0302". The drawable folder is tried first, then mipmap. Tags
     * are sub+10000, which showDeptClinicList decodes.
     */
    private void initDeptList(){

        LinearLayout.LayoutParams fparams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fparams.gravity=Gravity.CENTER;
        functionBase=(LinearLayout)findViewById(R.id.deptMain);
        width=0;
        for(int sub=0;sub<15;sub++)
        {
            ImageView tiv=new ImageView(this);
            String imageName=String.format("submenu%02d00",(sub+1));
            if(deptIndex==sub)
                imageName=String.format("submenu%02d02",(sub+1));
            cf.nslog(imageName);
            int id=getResources().getIdentifier(imageName, "drawable", getPackageName());
            if(id==0)
                id=getResources().getIdentifier(imageName, "mipmap", getPackageName());
            tiv.setImageDrawable(getResources().getDrawable(id));
            tiv.setLayoutParams(fparams);
            tiv.setPadding(1,0,1,0);
            if(sub==0)
                width=tiv.getDrawable().getIntrinsicWidth();
            tiv.setOnClickListener(showDeptClinicList);
            tiv.setTag(sub+10000);
            functionBase.addView(tiv);
        }
    }
    /**
     * Toggles the department picker with a 500 ms fade, shows the department name and scrolls the
     * strip toward the current department.
     */
    private View.OnClickListener deptLisFadtin= new View.OnClickListener()
    {
        @Override
        public void onClick(final View v) {
            cf.nslog("Touch it");
            final RelativeLayout rlb=(RelativeLayout)findViewById(R.id.deptLayout);
            AlphaAnimation alphaAnim;
            if(rlb.getVisibility()==View.GONE)
            {
                rlb.setVisibility(View.VISIBLE);
                alphaAnim = new AlphaAnimation(0, 1);
            }
            else
            {
                rlb.setVisibility(View.GONE);
                alphaAnim = new AlphaAnimation(1, 0);
            }
            AnimationSet animationSet = new AnimationSet(true);
            alphaAnim.setDuration(500);
            animationSet.addAnimation(alphaAnim);
            animationSet.setFillBefore(false);
            // Fill-after keeps the end alpha once the fade finishes.
            animationSet.setFillAfter(true);
            rlb.startAnimation(animationSet);
            // Example: width 80 and deptIndex 3 give 3*80+3-1 = 242 pixels.
            final int pos=deptIndex*width+deptIndex-1;
            TextView tiv=(TextView)findViewById(R.id.deptName);
            // Shows the second comma-separated field of the department's entry.
            tiv.setText(CommandPool.ShutienDeptList[deptIndex].split(",")[1]);
            tiv.setTextColor(Color.WHITE);
            final HorizontalScrollView sv=(HorizontalScrollView)findViewById(R.id.deptScroll);
            // Posting lets the strip finish layout before smoothScrollTo runs.
            sv.post(new Runnable() {
                @Override
                public void run() {
                    cf.nslog("Move to");
                    sv.smoothScrollTo(pos, 0);
                }
            });
        }
    };
    private View.OnClickListener showDeptClinicList= new View.OnClickListener()
    {
        @Override
        public void onClick(final View v) {
            final RelativeLayout rlb=(RelativeLayout)findViewById(R.id.deptLayout);
            // Taps are ignored while the picker is hidden.
            if(rlb.getVisibility()==View.GONE)
            {
                return;
            }
            cf.nslog("Get tag "+v.getTag());
            int index=Integer.parseInt(v.getTag().toString());

            // Tag minus 10000 is the tapped department; tapping the current one skips the switch
            // and only hides the picker.
            if(index!=10000+deptIndex) {
                ImageView tiv = (ImageView) functionBase.findViewWithTag(10000+deptIndex);
                // The old image is reset from the drawable folder, while the new selected image is
                // read from mipmap.
                String backImageName = String.format("submenu%02d00", (deptIndex + 1));
                int id = getResources().getIdentifier(backImageName, "drawable", getPackageName());
                tiv.setImageDrawable(getResources().getDrawable(id));
                tiv = (ImageView) v;
                backImageName = String.format("submenu%02d02", (index - 10000 + 1));
                id = getResources().getIdentifier(backImageName, "mipmap", getPackageName());
                tiv.setImageDrawable(getResources().getDrawable(id));
                // Set before addNewItem, because addNewItem filters by deptIndex.
                deptIndex = index - 10000;
                addNewItem();
            }
            cf.nslog("Touch it");

            rlb.setVisibility(View.GONE);
            AnimationSet animationSet = new AnimationSet(true);
            AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
            alphaAnim.setDuration(500);
            animationSet.addAnimation(alphaAnim);
            animationSet.setFillBefore(false);
            animationSet.setFillAfter(true);
            rlb.startAnimation(animationSet);
        }
    };
    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        // After the base class handles the restart, the user is sent back to MainMenu.
        returnSelectPage();
    }
}

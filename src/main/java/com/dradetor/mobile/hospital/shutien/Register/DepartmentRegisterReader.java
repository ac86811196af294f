/*
 * Shows the live registration list for one clinic department, with each doctor's row and a closing
 * notice row. onCreate reads the department index from the "type" intent extra and asks the
 * background service for the register list. The reply arrives asynchronously in callBackFunction
 * as a map from department name to RegisterItem list, plus an ordered list of department names.
 * The index picks one name and its items go to showRegister, and MyCustomAdapter draws rows from
 * the shared allDocList. Back, home and the return button all open MainMenu and finish, and
 * onPause tells the service to stop.
 */
package com.dradetor.mobile.hospital.shutien.Register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.shutien.MainMenu;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.adhelper.ADView;
import com.dradetor.mobile.register.libary.data.RegisterItem;
import com.dradetor.mobile.register.libary.shutien.CommandList;

import java.util.ArrayList;
import java.util.HashMap;

public class DepartmentRegisterReader extends CommonFunctionCallBackActivity {
    private ADView adview;
    private CommonFunction cf;
    private ListView base;
    /**
     * Index into the department name list sent by the service; it comes from the intent extra and
     * defaults to 0.
     */
    int type = 0;
    /**
     * Row count of the current adapter, which is the item count plus one; getView uses it to spot
     * the trailing notice row.
     */
    private int totalCount = 0;
    /**
     * Replaced on every service reply, and set to null when the map has no entry for the chosen
     * department.
     */
    private ArrayList<RegisterItem> allDocList = new ArrayList<RegisterItem>();
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.registerlist);
        type = getIntent().getIntExtra("type", 0);
        // cf must exist before any other lifecycle method runs, since they all call it without a
        // null check.
        cf = new CommonFunction(this.getClass().getSimpleName(),this,false,CommandPool.HospitalRegisterListActivityID,CommandPool.shutienHospitalID);
        base = (ListView) findViewById(R.id.base);
        // The list is only requested here; rows appear later, once callBackFunction receives the
        // reply.
        cf.sendMessageToService(CommandPool.getRegisterListData);
        ImageButton button = (ImageButton) findViewById(R.id.ret);
        button.setOnClickListener(returnToLastPage);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();
    }
    @Override
    protected void onResume(){
        cf.checkService();
        super.onResume();
        cf.nslog("on resume");
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK || keyCode == android.view.KeyEvent.KEYCODE_HOME) {
            // Changing the key code before calling super keeps the superclass from also handling
            // the key as back or home once returnSelectPage has finished the activity.
            keyCode = android.view.KeyEvent.KEYCODE_0;
            returnSelectPage();
        }

        return super.onKeyDown(keyCode, event);
    }
    /**
     * Opens MainMenu explicitly instead of popping the back stack, then finishes this screen.
     */
    private void returnSelectPage(){
        Intent intent = new Intent();
        intent.setClass(this, MainMenu.class);
        startActivity(intent);
        finish();
        cf.nslog("on return select page");
    }
    private OnClickListener returnToLastPage =new OnClickListener() {
        @Override
        public void onClick(View v) {
            returnSelectPage();
        }
    };
    @Override
    public void callBackFunctionRestart(){
        super.callBackFunctionRestart();
        Intent intent = new Intent();
        intent.setClass(this, MainMenu.class);
        startActivity(intent);
        if(cf!=null)
            cf.setGoToNextPage(true);
        finish();
        if (cf != null) cf.nslog("on restart");
    }
    @Override
    protected void onPause(){
        // The service is stopped each time the screen leaves the foreground; onResume calls
        // checkService to bring it back.
        cf.sendMessageToService(CommandPool.stopService);

        super.onPause();
        cf.nslog("on onPause");
    }
    @Override
    protected void onStop(){
        super.onStop();
        cf.nslog("on stop");
    }
    @SuppressWarnings({ "unchecked" })
    @Override
    public void callBackFunction(Bundle bundle){
        super.callBackFunction(bundle);
        // The cast assumes the service put a HashMap<String, ArrayList<RegisterItem>> under this
        // key, and the name list must hold an entry at index type.
        HashMap<String,ArrayList<RegisterItem> > allNewRegisterList = (HashMap<String,ArrayList<RegisterItem> > )bundle.getSerializable(CommandPool.newRegisterList);
        ArrayList<String> stringArrayList = bundle.getStringArrayList(CommandPool.newRegisterDeptList);
        // For example, with type 2 and names [A, B, C], the items stored under key C are shown.
        allDocList = allNewRegisterList.get(stringArrayList.get(type));
        cf.nslog(stringArrayList.get(type)+" "+String.valueOf(allDocList == null ? 0 : allDocList.size()));
        showRegister();
    }
    @Override
    protected void onDestroy(){       
        cf.nslog("on destory");
        cf.stopIntent();
        super.onDestroy();
    }
    private void showRegister (){
        // A null list leaves the previous adapter and rows in place.
        if(allDocList==null)
            return;
        // one extra row at the end for the notice text
        String []result = new String[(totalCount = allDocList.size()+1)];
        // The array is all nulls and only its length matters, because getView reads allDocList by
        // position. With 3 items there are 4 rows: positions 0 to 2 are doctors and position 3 is
        // the notice.
        MyCustomAdapter adapter = new MyCustomAdapter(this,R.layout.registerlistitem,result);
        base.setAdapter(adapter);
    }
    public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context context, int textViewResourceId,String[] objects) {
            super(context, textViewResourceId, objects);
        }
        @Override
        public View getView(int position, View copyView, ViewGroup parent) {

            LayoutInflater inflater=getLayoutInflater();
            // copyView is ignored, so a fresh row is inflated for every position.
            View row=inflater.inflate(R.layout.registerlistitem, parent, false);
            if(position==totalCount-1){
                LinearLayout part1 = (LinearLayout) row.findViewById(R.id.part1);
                LinearLayout part2 = (LinearLayout) row.findViewById(R.id.part2);
                part1.setVisibility(View.GONE);
                part2.setVisibility(View.VISIBLE);
                TextView part2Text = (TextView) row.findViewById(R.id.part2Text);
                part2Text.setVisibility(View.VISIBLE);
                // With items present, the notice says the shown numbers are only for reference.
                // With none, it asks the user to phone for their number.
                if(allDocList.size()>0)
                    part2Text.setText("因每位醫師看診進度不一，故看診進度之診號僅為參考之用，實際情形以現場為主。");
                else
                    part2Text.setText("目前沒有就診號碼，請來電查詢就診號，不便之處，敬請見諒。");
            	cf.nslog("Get it");
            	
            }else {
                RegisterItem registerItem = allDocList.get(position);
                TextView dept = (TextView) row.findViewById(R.id.dept);
                dept.setText(registerItem.getDeptName());

                 /*set picture*/
                String pictureName = String.format("doc%04d",Integer.parseInt(registerItem.getDoctorIDString()));
                int imageResource = getResources().getIdentifier(pictureName, "mipmap", DepartmentRegisterReader.this.getPackageName());
                // getIdentifier returns 0 when no resource matches, so the lookup is retried under
                // a second package name.
                if(imageResource==0)
                    imageResource = getResources().getIdentifier(pictureName, "mipmap", "lived00");
                ImageView picture = (ImageView) row.findViewById(R.id.picture);
                picture.setImageResource(imageResource);
                TextView dayTime = (TextView) row.findViewById(R.id.dayTime);
                dayTime.setText(" "+registerItem.getTimeString());
                TextView titleName = (TextView) row.findViewById(R.id.titleName);
                titleName.setText(registerItem.getTitle());
                TextView room = (TextView) row.findViewById(R.id.roomNO);
                room.setText(String.format(" %s診",registerItem.getRoom()));
                TextView doctorName = (TextView) row.findViewById(R.id.doctorName);
                if(registerItem.getDoctor()!=null){
                    // Names longer than two characters get a 16sp text size.
                    if(registerItem.getDoctor().length()>2)
                        doctorName.setTextSize(16);
                    doctorName.setText(registerItem.getDoctor());
                }else
                    doctorName.setText("");
                TextView registerNo = (TextView) row.findViewById(R.id.registerNo);
                registerNo.setText(String.valueOf(registerItem.getNo()));
                // The status is appended as two digits, so status 3 gives "live0603". The lookup
                // yields 0 if no such resource exists.
                String barName = String.format("live06%02d",registerItem.getStatus());
                int id = getResources().getIdentifier(barName, "mipmap", DepartmentRegisterReader.this.getPackageName());
                registerNo.setBackgroundResource(id);
            }
            return row;
        }
    }

}

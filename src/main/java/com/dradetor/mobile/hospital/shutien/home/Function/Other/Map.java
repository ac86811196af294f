/*
 * Activity that shows a Google map with a single marker for the clinic, plus a button that leaves
 * the page. onCreate inflates the layout, builds the CommonFunction helper and requests the map
 * asynchronously. The map only becomes usable in onMapReady, which stores it in mMap before
 * addMarker runs. The return button, the back key and the home key all go through backToMenu.
 * onStart starts logging through the helper, and onStop ends the FlurryAgent session.
 */
package com.dradetor.mobile.hospital.shutien.home.Function.Other;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.hospital.shutien.MainMenu;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.register.libary.ApplicationShare;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackMapActivity;
import com.dradetor.mobile.register.libary.shutien.CommandList;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class Map extends CommonFunctionCallBackMapActivity implements OnMapReadyCallback {
    private GoogleMap mMap;
	private ApplicationShare share;
    private CommonFunction cf;
    private View.OnClickListener returnToLastPage=new View.OnClickListener(){
        public void onClick(View v){
            backToMenu();
        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.map);
		share=(ApplicationShare)getApplication();
		cf=new CommonFunction(this.getClass().getSimpleName(),this,false,CommandPool.HospitalRegisterMapActivityID,CommandPool.shutienHospitalID);
        ((Button) this.findViewById(R.id.ret)).setOnClickListener(returnToLastPage);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // getMapAsync returns at once, and mMap stays null until onMapReady is called, so nothing
        // may draw on the map before then.
        mapFragment.getMapAsync(this);
	}
    protected void onResume() {
    	cf.nslog("on resume");
		super.onResume();
    }
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(Map.this);
    }

    protected void onStart() {
        super.onStart();
        cf.startLog(CommandList.FlurryID);
    }
    /**
	 * 回到Menu頁面
	 *
	 */
    private void backToMenu(){
    	// The older MainMenu finishes itself when it opens this page; the home menu stays behind it.
    	if (isTaskRoot()) {
    		// When this activity is the only one left in its task, finishing alone would close the
    		// app, so the menu is started first. Otherwise finish simply reveals the activity
    		// below.
    		Intent intent = new Intent();
    		intent.setClass(Map.this, MainMenu.class);
    		startActivity(intent);
    	}
		finish();
    }
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_HOME){
			this.backToMenu();
			// Replacing the code with KEYCODE_0 keeps the superclass from applying its own back or
			// home handling after backToMenu has already run.
			keyCode=KeyEvent.KEYCODE_0;
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * 地圖就緒時標示診所位置並將鏡頭移到該處
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        LatLng shutienHospitalLocation = new LatLng(25.025267,121.537292);
        addMarker(shutienHospitalLocation, "範例醫療財團法人範例診所",
        		"範例市範例區範例路1號");
        // Centres on the marker at zoom level 15, and animateCamera moves there smoothly instead
        // of jumping.
        CameraUpdate cameraUpdate=CameraUpdateFactory.newLatLngZoom(shutienHospitalLocation, 15);
        mMap.animateCamera(cameraUpdate);
    }
    /**
     * Requires mMap to be set, so it is called only from onMapReady. The title and snippet appear
     * in the marker's info window.
     */
    private void addMarker(LatLng location,String title,String description){
    	MarkerOptions markerOptions=new MarkerOptions();
		markerOptions.position(location)
			.title(title)
			.snippet(description);
		mMap.addMarker(markerOptions);
    }
}

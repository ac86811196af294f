/*
 * Lists the entries of the shared Databall data list, newest first, and opens a chosen entry's URL
 * in this package's WebView screen. onCreate reads the function name from the intent extras and
 * applies it as the theme. It keeps that name so showDetail can pass it on. reloadDate sorts the
 * list and binds it through MyCustomAdapter, and each row's detail button leads to showDetail.
 */
package com.dradetor.mobile.hospital.shutien.home.Function.Other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.shutien.Library.Common.FMActivate;
import com.dradetor.mobile.hospital.shutien.Library.Databall;
import com.dradetor.mobile.hospital.shutien.Library.data.UrlItem;
import com.dradetor.mobile.hospital.shutien.R;

import java.util.ArrayList;
import java.util.Collections;

public class NewInfoList extends FMActivate {

    public static final String NewsType = "News Type";

    private MyCustomAdapter myCustomAdapter;

    private ListView base;
    private ArrayList<UrlItem> showDataList;

    private String functionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_base);
        functionName = getIntent().getExtras().getString(NewsType);
        setFunctionTheme(functionName);

        base = (ListView) findViewById(R.id.base);
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping a row only logs its position; navigation goes through each row's detail
                // button instead.
                NSLog(String.valueOf(i));
            }
        });

        showDataList = Databall.Share().getDatas.getDataList();
        reloadDate();

    }

    /**
     * Sorts showDataList in place in reverse natural order of getDate, because the comparator
     * takes rhs before lhs and so a larger date value comes first. It then builds a fresh adapter
     * over that same list and attaches it, so calling it again re-sorts and rebinds.
     */
    public void reloadDate(){

        // newest first
        Collections.sort(showDataList, (lhs, rhs) -> rhs.getDate().compareTo(lhs.getDate()));

        myCustomAdapter = new MyCustomAdapter(this, R.layout.news_data_cell,showDataList);
        base.setAdapter(myCustomAdapter);
    }


    public class MyCustomAdapter extends ArrayAdapter<UrlItem> {

        public MyCustomAdapter(Context context, int layoutResourceId, ArrayList<UrlItem> objects) {
            super(context,layoutResourceId,objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){

            LayoutInflater inflater=getLayoutInflater();
            // Rows read from showDataList by position, the same list the adapter was built over.
            // Every call inflates a new row rather than reusing convertView.
            UrlItem item = showDataList.get(position);
            View row = inflater.inflate(R.layout.news_data_cell, parent,false);

            TextView titleTextView = (TextView)row.findViewById(R.id.memoTextView);
            titleTextView.setText(item.getTitle());

            TextView dateTextView = (TextView)row.findViewById(R.id.dateTextView);
            dateTextView.setText(item.getDate());

            ImageButton detailImageButton = (ImageButton)row.findViewById(R.id.detailImageButton);
            // The tag holds this row's URL, which the click handler reads back to open the detail
            // page.
            detailImageButton.setTag(item.getUrl());
            detailImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDetail(detailImageButton.getTag().toString());
                }
            });

            return row;
        }

    }

    /**
     * Starts WebView in URL mode for the given address and passes functionName so that screen
     * applies the same theme. It launches through the activity result launcher inherited from
     * FMActivate.
     */
    private void showDetail(String urlString){

        Intent intent=new Intent();
        intent.setClass(this, WebView.class);
        Bundle bundle=new Bundle();
        bundle.putString(WebView.SHOW_Type, WebView.SHOW_Type_URL);
        bundle.putString(WebView.SHOW_URL,urlString);
        bundle.putString(WebView.FUN_Name,functionName);
        intent.putExtras(bundle);
        startFMActivityForResult.launch(intent);
    }
}

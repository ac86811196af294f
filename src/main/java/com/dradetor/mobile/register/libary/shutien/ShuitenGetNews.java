/*
 * Fetches one of three news lists, chosen by index 0 to 2, caches each response text in its slot
 * and reports through the parent callback. The constructor fetches in_id at once.
 * startToGetNewsData reuses a cached slot and notifies synchronously on the calling thread;
 * otherwise it starts a task that notifies from the worker thread with a finish or failure code.
 * newNews holds the text of the last list delivered.
 */
package com.dradetor.mobile.register.libary.shutien;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.libary.network.NetworkHelper;
import com.dradetor.mobile.register.libary.network.TaskParams;
import com.dradetor.mobile.register.libary.network.TaskReturn;

public class ShuitenGetNews {
	private boolean[] isGetInternetData;
	private Context context;
	GetInternetDataCallBack parentFunction;
	public AsyncTask<Void, Void, Void> getNewsList;
	private String[] newList;
	private String newNews;
	public ShuitenGetNews(Context in_context, int in_id) {
		setContext(in_context);
		// One flag and one text per index; an index outside 0 to 2 throws in startToGetNewsData
		// before any task starts.
		isGetInternetData = new boolean[]{false,false,false};
		newList = new String[] {"","",""};
		parentFunction=(GetInternetDataCallBack) in_context;
		startToGetNewsData(in_id);
	}
	public String getNewsList(int i) {
		return this.newList[i];
	}
	public boolean isGetNewsList(int i) {
		return isGetInternetData[i];
	}
	public void startToGetNewsData(int i) { 
		if(isGetInternetData[i]) {
			newNews=newList[i];
			parentFunction.getMessageFromSubClass(CommandPool.isGetNewsList_Finish);
		}
		else {
			getNewsList=new GetNewsList(i).execute();
		}
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public Context getContext() {
		return context;
	}
	public void nslog(String in_log) {
		if(in_log!=null) Log.d(this.getClass().getSimpleName(), in_log);
	}
	private class GetNewsList extends AsyncTask<Void, Void, Void>{
		public int newsType;
		public GetNewsList(int newsType){
			this.newsType=newsType;
		}
		@Override
		public void onPreExecute() {
		}
		@Override
		protected Void doInBackground(Void... params) {
			// The index picks the title parameter, so 1 requests the URL ending in
			// title=ReportList.
			String[] listType={"NewsList","ReportList","PublishList"};
			TaskParams taskParams = new TaskParams();		
			taskParams.setUrlString(String.format("http://news.example/hospitalregisterserver/showNewsList?title=%s", listType[newsType]));
			taskParams.setTag(101);
			TaskReturn tr;
			try {
				tr = NetworkHelper.get(taskParams);
				if (tr.getResponseCode()==200) {
					// Only a 200 response fills the cache. Other codes and exceptions send 10082.
					newList[newsType]=tr.getResponseMessage();
					// Marking the slot makes later calls for this index skip the network.
					isGetInternetData[newsType] = true;
					setNewNews(tr.getResponseMessage());
					parentFunction.getMessageFromSubClass(CommandPool.isGetNewsList_Finish);
				}else {
					parentFunction.getMessageFromSubClass(CommandPool.isGetNewsList_No);
				}
			} catch (Exception e) {
				nslog(e.getMessage());
				parentFunction.getMessageFromSubClass(CommandPool.isGetNewsList_No);
			}
			return null;
		}
		
	}
	
	/**
	 * Holds the most recently delivered list text, whether it came from the cache or the network.
	 */
	public String getNewNews() {
		return newNews;
	}
	public void setNewNews(String newNews) {
		this.newNews = newNews;
	}
	
	
}

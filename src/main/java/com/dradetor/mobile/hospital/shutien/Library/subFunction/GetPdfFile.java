/*
 * Downloads a file from a URL into the app's private files directory on a background thread and
 * reports the result through a callback. getFile stores the context and queues reloadDataJob on a
 * single-thread executor, so downloads from one instance run one at a time in the order they were
 * requested. The callback runs on that worker thread.
 */
package com.dradetor.mobile.hospital.shutien.Library.subFunction;

import android.content.Context;

import com.dradetor.mobile.register.libary.network.NetworkHelper;
import com.dradetor.mobile.hospital.shutien.Library.Databall;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


public class GetPdfFile {
	private Context context;
	private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

	public interface Callback {
		void getFileDidFinish(boolean isSuccess, String msg);
	}

	public void getFile(Context context, String urlString,String filename,Callback callback) {
		// Queued jobs read this field only when they run, so they use whichever context was passed
		// most recently.
		this.context = context;
		Runnable task = new Runnable() {
			@Override
			public void run() {
				reloadDataJob(urlString, filename, callback);
			}
		};
		singleThreadExecutor.execute(task);
	}


	public void reloadDataJob(String fileUrlString, String fileName, Callback callback) {
		try {
			// For example, fileName "a.pdf" maps to <filesDir>/doctorv2/a.pdf.
			String localfile = this.context.getFilesDir()+ "/doctorv2/"+fileName;
			if (NetworkHelper.downloadFileFromURL(fileUrlString,localfile )){
				// On success the message argument carries the local file path rather than text.
				callback.getFileDidFinish(true, localfile);
			}
			else
			{
				callback.getFileDidFinish(false, "目標檔案下載失敗！");
			}
		} catch (Exception e) {
			Databall.Share().nslog(e.getMessage());
			// Exceptions are reported as a failure, with the exception message appended.
			callback.getFileDidFinish(false, "目標檔案下載失敗！" + e.getMessage());
		}
	}

}

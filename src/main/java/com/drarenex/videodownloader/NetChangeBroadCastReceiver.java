/*
 * Listens for connectivity broadcasts and, when an active network is connected, starts
 * VideoDownloadService with a boolean extra asking it to resume downloads. The public doNotFire
 * flag skips one delivery: the next onReceive resets it to false and returns without checking the
 * network.
 */
package com.drarenex.videodownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetChangeBroadCastReceiver extends BroadcastReceiver{
	public boolean doNotFire;
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(doNotFire)
		{
			doNotFire=false;
			return;
		}
		// Any exception or error while checking connectivity or starting the service is swallowed,
		// so a failure just means no resume request is sent.
		try{
			ConnectivityManager conn =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork =null;
		    if(conn!=null)
		    	activeNetwork =conn.getActiveNetworkInfo();
		    // If there is no manager or no active network, the device counts as disconnected and
		    // nothing is started.
		    boolean isConnected = activeNetwork != null&&activeNetwork.isConnected();
		    // Ask the download service to resume downloads once the network is back.
		    if(isConnected)
		    {
		    	Intent serviceIntent=new Intent();
		    	serviceIntent.setClass(context, VideoDownloadService.class);
		    	serviceIntent.putExtra("BGVideoDownloadService.NETWORK_AVAILABLE_RESUME_DOWNLOAD", true);
		    	context.startService(serviceIntent);
		    }
		}
		catch (Exception e) {
		}
		catch (Error e) {
		}
	}
}

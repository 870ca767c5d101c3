/*
 * Runs as a sticky background service that links the phone to a paired wearable node through the
 * Wearable Data and Message APIs. Data items changed under the "/mml/asymmetrylite" path reach
 * onDataChanged and are dispatched by playclockCommandChecker. That method either answers with
 * phone status, stores setup data and starts a one-time upload, or launches an app by package
 * name. Replies leave through sendMessage only after onStartCommand has stored a peer id. Most
 * state lives in static fields, so it is shared across service instances within the process.
 */
package com.quavirex.asymmetrylite.services;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import com.quavirex.asymmetrylite.util.ServerRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;

@SuppressWarnings("unused")
public class MMLPlayService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener
{
	private static String appInfo = "";
	private static String setupData = "";
	private static String deviceInfo = "";
	private static String peerId;
	private static GoogleApiClient apiClient;
	/**
	 * Becomes 5 on the first upload attempt in sendAppInfo and is not reset in this class.
	 */
	private static int state = 0;
	private static int updateCount = 0;
	private static boolean initialized = false;

	/**
	 * Indices 0 to 5 are refilled on each PHONEINFOCHK: battery percent, network type, second
	 * entry of getNetworkInfo, "?", ringer mode and getAppState; indices 6 to 9 keep their initial
	 * "-1".
	 */
	public static  String[] phoneInfo = {"-1","0","0","0","0","0","-1","-1","-1","-1"};
	/**
	 * Only index 9 changes: "1" on start or on an incoming command, "-1" on destroy; the whole
	 * array is sent as AR_SETUP.
	 */
	public static  String[] setupFlags = {"","0","2","3","4","5","6","7","8","-1"};

	/**
	 * Index 0 becomes "-1" after each send and index 13 tracks the peer id, so an array swapped in
	 * by MSG_UPDATE_STATUS needs at least 14 entries.
	 */
	public static String[] statusFlags = {"-90","","Unknown URI","Unknown Name","","",
										   "0","5","10",
										   "0","-1",
										   "1","1","0"};

    /**
     * Static list of the replyTo messengers that bound clients register and unregister through
     * IncomingHandler.
     */
    static ArrayList<Messenger> clients = new ArrayList<>();

	private ServerRequest connectionChecker;
	private AudioManager audioManager;

	private boolean connected = false;
	private Timer timer = new Timer();
	private int startCount = 0;
	private String localAddress = "--";
	private int playMode = 1;
	private String serverUrl = "https://api.example/wserv/";
	private NotificationManager notificationManager;

	private static String[] playclockMessages = {"Playclock","Playclock Started title","Playclock Service started.","Playclock started"};

	@Override
	public void onConnectionSuspended(int i) {
		// Fills device and package strings that are still empty, so a later upload in sendAppInfo
		// carries them.
		Toast.makeText(getBaseContext(), "MMLPlayService\nConnection SUSPENDED.", Toast.LENGTH_SHORT).show();
		try{
			if(deviceInfo.equals(""))
			{
				readDeviceInfo();
			}
			if(appInfo.equals(""))
			{
				readPackageInfo();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		// The listener is added only once the client has connected, and onDestroy removes it
		// before disconnecting.
		Wearable.DataApi.addListener(apiClient, this);
	}

	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
		Iterator<DataEvent> it = dataEvents.iterator();
		DataEvent event = null;
		String path;
		DataMapItem dataMapItem;

		while (it.hasNext()){
			event = it.next();

			// Deleted data items are ignored; only changes on the matching path are dispatched.
			if (event.getType() == DataEvent.TYPE_CHANGED){
				path = event.getDataItem().getUri().getPath();


				if (path.equals("/mml/asymmetrylite")){
					dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
					DataMap dataMap = dataMapItem.getDataMap();
					playclockCommandChecker(dataMap);
				}
			}
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Toast.makeText(getBaseContext(), "MMLPlayService\nConnection Failed.", Toast.LENGTH_SHORT).show();
		// While this flag is false, onStartCommand calls connect again.
		connected = false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public void onCreate() {
		// The static flag means only one client is built per process until onDestroy clears it.
		if (!initialized){
			apiClient = new GoogleApiClient.Builder(this)
					.addApi(Wearable.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();
			initialized = true;
		}

		// The server URL is a setting; serverUrl is its default.
		connectionChecker = new ServerRequest(PreferenceManager.getDefaultSharedPreferences(this).getString("mml_server_url", serverUrl),getBaseContext());
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public void onDestroy() {

		if (apiClient != null) {
			if (apiClient.isConnected()) {
				// The "-1" notice is sent before the listener is removed and the client
				// disconnects, because sendMessage goes through the connected client.
				setupFlags[9] = "-1";
				sendMessage("AR_SETUP", setupFlags);
				Wearable.DataApi.removeListener(apiClient,this);
				apiClient.disconnect();
			}
		}
		if(notificationManager!=null)
		{
			notificationManager.cancelAll();
		}
		timer.cancel();
		initialized = false;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		if (!connected){
			// apiClient exists here because onCreate runs before onStartCommand.
			apiClient.connect();
		}

		// A sticky restart delivers a null intent
		if(intent != null && intent.getStringExtra("MMLPEERID")!=null)
		{
			peerId=intent.getStringExtra("MMLPEERID");
		}

		if(intent != null && intent.getStringExtra("MMLLOCAL")!=null)
		{
			localAddress=intent.getStringExtra("MMLLOCAL");
		}


		// Tells the peer the service is active, but only if a peer id is already known.
		setupFlags[9] = "1";
		sendMessage("AR_SETUP", setupFlags);

		if(deviceInfo.equals(""))
		{
			readDeviceInfo();
		}
		if(appInfo.equals(""))
		{
			readPackageInfo();
		}
		// A sticky restart keeps peerId because it is static, even though the new intent is null.
		return START_STICKY;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void onTaskRemoved(Intent rootIntent) {

		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT){
			Toast.makeText(getBaseContext(), "MMLPlayService RESTARTED.", Toast.LENGTH_SHORT).show();
		}
	}

    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MMLPlayService.MSG_REGISTER_CLIENT:
                    clients.add(msg.replyTo);
                    break;
                case MMLPlayService.MSG_UNREGISTER_CLIENT:
                    clients.remove(msg.replyTo);
                    break;
                case MMLPlayService.MSG_UPDATE_PLAYMODE:
                    playMode = msg.arg1;
                    break;
                case MMLPlayService.MSG_UPDATE_STATUS:

                    // Replaces the array reference instead of copying it, so later writes go into
                    // the sender's array.
                    statusFlags= msg.getData().getStringArray("ar1");

                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    final Messenger messenger = new Messenger(new IncomingHandler());
    int counter = 0;
	static final int MSG_UPDATE_STATUS = 5;
    static final int MSG_REGISTER_CLIENT = 1;
    static final int MSG_UNREGISTER_CLIENT = 2;
	static final int MSG_UPDATE_PLAYMODE = 3;

   private  void playclockCommandChecker(DataMap dataMap){
	   updateCount++;
	   if(peerId==null)
	   {
		   // This value is only temporary, because updatePeerStatus writes "0" or "1" at the end
		   // of this method.
		   statusFlags[13]= "0";
	   }
	   else
	   {
		   statusFlags[13]= peerId;
	   }


	   setupFlags[9] = "1";
	   sendMessage("AR_SETUP", setupFlags);

		Set<String> command = dataMap.keySet();
		String[] temp;
		for (String key : command) {
			// Keys come from keySet, so this always holds; each key is handled on its own, in no
			// fixed order.
			if(dataMap.containsKey(key)) {
				if (key.equals("PHONEINFOCHK")) {
					phoneInfo[0] = "" + getBatteryLevel();
					phoneInfo[1] = "" + getNetworkType();
					int[] netInfo = getNetworkInfo();
					phoneInfo[2] = String.valueOf(netInfo[1]);
					phoneInfo[3] = "?";
					phoneInfo[4] = String.valueOf(getRingerMode());
					phoneInfo[5] = String.valueOf(getAppState());

					sendMessage("PHONEINFO", phoneInfo);

				} else if (key.equals("AR_SETUP")) {
					temp = dataMap.getStringArray(key);
					if (temp != null) {
						// For example, ["abc"] stores "abc" and calls sendAppInfo, while [""]
						// stores a placeholder and uploads nothing.
						if (!temp[0].equals("")) {
							setupData = temp[0];
							sendAppInfo();
						} else {
							setupData = "empty*-*-*-*-*-";
						}
					} else {
						setupData = "null*-*-*-*-*-";
					}
				} else if (key.equals("MMLPEERID")) {
					//do nothing
				} else if (key.equals("STARTAPP")) {
					temp = dataMap.getStringArray(key);
					if (temp != null) {
						if (!temp[0].equals("")) {
							// The acknowledgement is sent before the launch is tried, so it is
							// sent even when the package turns out to be missing.
							sendMessage("STARTAPP", new String[]{""});

							launchApp(temp[0]);
						}
					}
				}
			}
		}
	   updatePeerStatus();
    }

	private void launchApp(String appName){

			Context context = getBaseContext();
			// Returns null when the package is not installed or has no launcher activity, which
			// leads to the toast below.
			PackageManager pm = context.getPackageManager();Intent intent = pm.getLaunchIntentForPackage(appName);
			if (intent != null) {
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER );
				// NEW_TASK is required because the start comes from a service context, not an
				// activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				context.startActivity(intent);
			}
			else
			{
				Toast.makeText(getBaseContext(),"MMLPlayService\nApplication not found or uninstalled.", Toast.LENGTH_LONG).show();
			}
	}

	private static void sendMessage(String cmd,String[] msgText) {

			// Without a peer id nothing is sent and statusFlags[0] stays unchanged.
			if (peerId != null) {

				DataMap dataMap = new DataMap();

				dataMap.putStringArray(cmd,msgText);

				// The message body is the serialized map, with cmd as its only key.
				byte[] rawData = dataMap.toByteArray();

				Wearable.MessageApi.sendMessage(apiClient, peerId, "/mml/asymmetrylite", rawData);
				statusFlags[0] = "-1";

		}

	}

	private int [] getNetworkInfo()
	{
		return new int[]{-999, -999};
	}

	private int getNetworkType(){
		return -999;
	}

	private int getRingerMode(){
		return audioManager.getRingerMode();
	}


	/**
	 * Its caller ignores the return value; only the index-13 flag is used.
	 */
	private static boolean updatePeerStatus()
	{
		boolean ret = false;
		if (peerId != null) {
			ret = true;
			statusFlags[13]= "1";
		} else {
			statusFlags[13]= "0";
		}
		return ret;
	}

	private void sendAppInfo()
	{
		try {
			// The upload is skipped while ServerRequest reports no network, and state then stays
			// unchanged so a later call can try again.
			if(connectionChecker.getNetworkType(this)!=ServerRequest.TYPE_NONE) {
				// state is static and is not reset anywhere in this class, so the upload runs at
				// most once per process, even when execute throws.
				if (state != 5) {
					state = 5;
					// Three star-separated records are uploaded in this order: package, setup and
					// device.
					String[] data = {appInfo, setupData, deviceInfo};
					try {
						connectionChecker.execute("itmwf/", data);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}
		catch(Exception e)
		{

		}

	}

	private int getAppState(){
		int res = -1;
		try {
			// Reports ServerRequest's network type, or -1 when that call throws.
			res = connectionChecker.getNetworkType(this);
		} catch (Exception e) {
		}

		return res;
	}

	private String readPackageInfo() {

		try {
			String BaseName = getPackageName();
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(BaseName, 0);
			// For example, a package "p" at version "1.0", code 3 gives "p*1.0*3".
			appInfo = info.packageName + "*"+ info.versionName + "*" + String.valueOf(info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appInfo;
	}


	private String readDeviceInfo() {
		// localAddress stays "--" until an MMLLOCAL extra arrives, and because callers build this
		// only while it is empty, a later address does not change the cached value.
		deviceInfo = android.os.Build.MANUFACTURER + "*" + android.os.Build.BRAND + "*"
				+ android.os.Build.PRODUCT + "*" + android.os.Build.MODEL + "*"
				+ android.os.Build.SERIAL + "*" + localAddress;

		return deviceInfo;
	}

	public int getBatteryLevel(){
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// With a null receiver this returns the sticky battery broadcast without registering
		// anything.
		Intent batteryStatus = registerReceiver(null, ifilter);
		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		// The float cast avoids integer division; for example, level 45 and scale 100 give 0.45,
		// which returns 45.
		float batteryPct = level / (float) scale;

		return (int)(batteryPct * 100);
	}
}

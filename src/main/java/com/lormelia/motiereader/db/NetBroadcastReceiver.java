package com.lormelia.motiereader.db;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;

/**
 * Receives the connectivity change broadcast and tells every registered listener.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

	public static ArrayList<netEventHandler> mListeners = new ArrayList<netEventHandler>();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			for (int i = 0; i < mListeners.size(); i++) {
				mListeners.get(i).onNetChange();
			}
		}
	}

	/** Told when the network changes. */
	public interface netEventHandler {
		void onNetChange();
	}
}

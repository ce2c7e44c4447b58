package com.solradex.watchfaceglobals;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

/**
 * Sends data from the phone to the watch through the Wearable data API.
 */
public class MobileMessenger {

    /**
     * Puts the DataMap as a data item under "/" + path; the watch receives it once the item syncs.
     */
    public static void sendDataMap(Context context, String path, DataMap dataMap) {
        Log.d("MobileMessenger", "Sending to " + path + ": " + dataMap);
        PutDataMapRequest request = PutDataMapRequest.create("/" + path);
        request.getDataMap().putAll(dataMap);
        request.setUrgent();
        Wearable.getDataClient(context).putDataItem(request.asPutDataRequest());
    }
}

package com.quaredex.sup.service;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quaredex.sup.StringDecoder;
import com.quaredex.sup.data.EmptyModel;
import com.quaredex.sup.plugin.PluginFileManager;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String messageMarker = StringDecoder.decode(new byte[]{}, new byte[]{});

    private void processData(Map<String, String> data){
        for(Map.Entry<String, String> entry:data.entrySet()){
            String key = entry.getKey();
            String value = entry.getValue();
            StringDecoder.decode(new byte[]{}, new byte[]{});
            String markerKey =  StringDecoder.decode(new byte[]{}, new byte[]{});
            if(markerKey.equals(value.trim())){
                PluginFileManager.getInstance().setPluginEnabled(key,true);
                EventBus.getDefault().post(new EmptyModel());
            }
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        StringDecoder.decode(new byte[]{}, new byte[]{});
        remoteMessage.getFrom();
        if (remoteMessage.getData().size() > 0) {
            processData(remoteMessage.getData());
        }
    }

}

/*
 * Posts a position string and a type to the main activity's static handler as message code 16,
 * with both values in a Bundle under "pos" and "type".
 */
package com.bravelor.ypai.util;

import android.os.Bundle;
import android.os.Message;

import com.bravelor.ypai.ui.activity.MainActivity;

public class PositionMessenger {

    public static void sendPosition(String pos, int type) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("pos", pos);
            bundle.putInt("type", type);
            Message message = Message.obtain();
            message.what = 16;
            message.setData(bundle);
            // If the handler is not set, the message is dropped without any error.
            if(MainActivity.messageHandler == null){
                return;
            }
            MainActivity.messageHandler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package com.lannenia.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.lannenia.app.listners.SmsListener;

/**
 * Receives incoming SMS and hands the body of each message to the bound listener.
 */
public class SmsReceiver extends BroadcastReceiver {

    /**
     * The one listener; binding another replaces it.
     */
    private static SmsListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction()) || listener == null) {
            return;
        }
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null) {
            return;
        }
        for (SmsMessage message : messages) {
            listener.messageReceived(message.getMessageBody());
        }
    }

    public static void bindListener(SmsListener smsListener) {
        listener = smsListener;
    }
}

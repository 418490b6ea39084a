/*
 * Callback that receives the text of one incoming SMS message.
 */
package com.lannenia.app.listners;

public interface SmsListener {
    public void messageReceived(String messageText);

}

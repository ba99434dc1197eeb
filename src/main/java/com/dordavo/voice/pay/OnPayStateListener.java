/*
 * Callback that receives a payment state as an id and a message.
 */
package com.dordavo.voice.pay;

public interface OnPayStateListener {

    public void OnPayStateBack(String id, String msg);

}

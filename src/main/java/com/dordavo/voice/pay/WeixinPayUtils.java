/*
 * Declares a payment entry point, toPay, taking no arguments and returning nothing.
 */
package com.dordavo.voice.pay;

public class WeixinPayUtils {

    public void toPay() {
    }

}

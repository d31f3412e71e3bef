/*
 * Builds a 06 30 command whose data holds the password, then 87, then the receipt number.
 */
package com.valdato.zvt.apdu.commands;

import com.valdato.zvt.apdu.Apdu;

public class Cancellation extends Apdu{ //cancel a payment
    public Cancellation(String receiptNumber, String password){
        super("06","30");
        addData(password);
        addData("87");
        addData(receiptNumber);
    }
}

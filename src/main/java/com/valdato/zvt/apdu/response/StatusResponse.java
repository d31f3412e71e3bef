/*
 * Parses a status reply: an optional leading 27 and the result code after it set the message, and
 * the remaining hex fields are handed to TransactionData for reading.
 */
package com.valdato.zvt.apdu.response;

import com.valdato.zvt.apdu.ResponseApdu;
import com.valdato.zvt.helpers.Resultcode;
import com.valdato.zvt.helpers.TransactionData;

import java.util.ArrayList;

public class StatusResponse extends ResponseApdu{
    private TransactionData transactionData;
    public StatusResponse(byte[] response){
        super(ResponseTyp.STATUS, response);

        System.out.println(getBmpClass() + ", " + getInstr() + ", " + getLength() + ", " + getHEXData());

        // The removals below touch only this copy; an empty data list makes get(0) throw an
        // IndexOutOfBoundsException.
        ArrayList<String> hexData = new ArrayList<>(getHEXData());
        if(hexData.get(0).equals("27")) {
            setMsg(new Resultcode(hexData.get(1)).getResultMsg());
            hexData.remove(0);
            hexData.remove(0);
        }

        transactionData = new TransactionData();
        transactionData.readData(hexData);
    }

    public TransactionData getTransactionData() {
        return transactionData;
    }
}

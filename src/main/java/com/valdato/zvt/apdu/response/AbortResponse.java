/*
 * Builds an abort reply whose data is parsed into the message; the response is always marked
 * failed.
 */
package com.valdato.zvt.apdu.response;

import com.valdato.zvt.apdu.ResponseApdu;

import java.util.ArrayList;

public class AbortResponse extends ResponseApdu{
    public AbortResponse(byte[] bytes){
        super(ResponseTyp.ABORT, bytes);
        ArrayList<String>  hexData = getHEXData();
        setMsg(parseResult(hexData));
        setFailed(true);
    }
}

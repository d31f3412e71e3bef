/*
 * Parses a completion reply: when its data starts with 27, the rest is parsed into the message and
 * the response is marked not failed; otherwise nothing is set.
 */
package com.valdato.zvt.apdu.response;

import com.valdato.zvt.apdu.ResponseApdu;

import java.util.ArrayList;

public class CompleatedResponse extends ResponseApdu{
    public CompleatedResponse(byte[] bytes){
        super(ResponseTyp.COMPLETED, bytes);
        if(getHEXData().size() == 0) return;

        if(getHEXData().get(0).equals("27")) {
            ArrayList<String> hexData = getHEXData();
            hexData.remove(0);
            setMsg(parseResult(hexData));
            setFailed(false);
        }else{
            return;
        }
    }
}

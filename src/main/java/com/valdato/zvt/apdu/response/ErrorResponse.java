/*
 * Wraps the raw reply bytes as an error response without further parsing.
 */
package com.valdato.zvt.apdu.response;

import com.valdato.zvt.apdu.ResponseApdu;

public class ErrorResponse extends ResponseApdu{
    public ErrorResponse(byte[] bytes){
        super(ResponseTyp.ERROR, bytes);

    }
}

package com.valdato.zvt.apdu;

import com.valdato.zvt.apdu.response.AbortResponse;
import com.valdato.zvt.apdu.response.CompleatedResponse;
import com.valdato.zvt.apdu.response.ErrorResponse;
import com.valdato.zvt.apdu.response.StatusResponse;
import com.valdato.zvt.helpers.Resultcode;

import java.util.ArrayList;

public class ResponseApdu extends Apdu {

    private ResponseTyp response;
    private String msg;

    public static enum ResponseTyp {
        OK, ERROR, ABORT, STATUS, COMPLETED, UNSUPPORTED, UNKNOWN;

        public static ResponseTyp getReponse(String cla, String ins, int length) {
            if (cla.equals("80") && ins.equals("00") && length == 0) {
                return OK;
            }

            if (cla.equals("06") && ins.equals("1E") && length > 0) {
                return ABORT;
            }
            if (cla.equals("04") && ins.equals("0F")) {
                return STATUS;
            }
            if (cla.equals("06") && ins.equals("0F")) {
                return COMPLETED;
            }
            if (cla.equals("84") && ins.equals("83") && length == 0) {
                return UNSUPPORTED;
            }
            if (cla.equals("84")) {
                return ERROR;
            }
            return UNKNOWN;
        }
    }

    private boolean failed = false;

    private ResponseApdu(byte[] bytes) {
        super(bytes);
        response = ResponseTyp.getReponse(getBmpClass(), getInstr(), getLength());
    }

    public ResponseApdu(ResponseTyp typ, byte[] bytes) {
        super(bytes);
        response = typ;
    }

    protected String parseResult(ArrayList<String> data) {
        String result = data.get(0);
        return new Resultcode(result).getResultMsg();
    }

    public ResponseTyp getTyp() {
        return response;
    }

    public static ResponseApdu readReponse(byte[] bytes) {
        final ResponseApdu response = new ResponseApdu(bytes);
        final ResponseTyp typ = response.getTyp();

        if (bytes.length < 3) {
            return response;
        }

        if (typ == ResponseTyp.ERROR) {
            return new ErrorResponse(bytes);
        }

        if (typ == ResponseTyp.ABORT) {
            return new AbortResponse(bytes);
        }

        if (typ == ResponseTyp.COMPLETED) {
            return new CompleatedResponse(bytes);
        }

        if (typ == ResponseTyp.STATUS) {
            return new StatusResponse(bytes);
        }

        return response;
    }

    public void setResponse(ResponseTyp response) {
        this.response = response;
    }

    public ResponseTyp getResponse() {
        return response;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }
}

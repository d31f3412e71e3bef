package com.valdato.zvt;

import com.valdato.zvt.apdu.Apdu;
import com.valdato.zvt.apdu.ResponseApdu;
import com.valdato.zvt.apdu.commands.Authorisation;
import com.valdato.zvt.apdu.commands.Cancellation;
import com.valdato.zvt.apdu.commands.Registration;
import com.valdato.zvt.apdu.response.AbortResponse;
import com.valdato.zvt.apdu.response.CompleatedResponse;
import com.valdato.zvt.apdu.response.StatusResponse;
import com.valdato.zvt.helpers.TransactionData;
import com.valdato.zvt.helpers.communicator.Communicator;
import com.valdato.zvt.helpers.communicator.TCPCommunicator;
import com.valdato.zvt.helpers.hexConverters.ByteConverter;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class ZVTClient {

    Communicator communicator;
    private TransactionData transactionData;
    private String errorMsg;

    boolean failed;

    public ZVTClient(Communicator communicator, String password) {
        this.communicator = communicator;
        transactionData = new TransactionData();
        if (password.equals("0")) {
            this.register("000000");
        } else {
            this.register(password);
        }
    }

    public ZVTClient(String ip, int port, String password) {
        this(new TCPCommunicator(ip, port), password);
    }

    private boolean sendAndWait(byte[] bytes) {
        try {
            communicator.sendBytes(bytes);
        }catch(NullPointerException ep) {
            System.err.println("Could not Connect");
            return true;
        }
        return responseHandler();
    }

    private boolean responseHandler() {

        while (true) {
            byte[] bytes = communicator.receiveBytes();
            if (bytes == null) {
                System.err.println("ZVTClient::responseHandler -> Connection to the payment terminal lost");
                return true;
            }
            final ResponseApdu response = ResponseApdu.readReponse(bytes);

            if (response.getTyp() == ResponseApdu.ResponseTyp.OK) {
                communicator.sendBytes(Apdu.getCompletionAPDU().toBytes());
            }

            if (response.getTyp() == ResponseApdu.ResponseTyp.STATUS) {
                final StatusResponse status = (StatusResponse) response;
                System.out.println("ZVTClient::responseHandler -> Error: " + status.getMsg());
                transactionData = status.getTransactionData();
                communicator.sendBytes(Apdu.getCompletionAPDU().toBytes());
            }

            if (response.getTyp() == ResponseApdu.ResponseTyp.UNSUPPORTED) {
                System.err.println("ZVTClient::responseHandler -> ECR sended command is not supported by the payment terminal");
                System.err.println(Arrays.toString(ByteConverter.bytesToHex(communicator.getSendedBytes())));
            }

            if (response.getTyp() == ResponseApdu.ResponseTyp.ERROR) {
                System.err.println("ZVTClient::responseHandler -> The payment terminal refused the command: " + response);
                return true;
            }

            if (response.getTyp() == ResponseApdu.ResponseTyp.UNKNOWN) {
                System.err.println("ZVTClient::responseHandler -> Unknown response from the payment terminal");
                System.err.println(response.toString());
                System.err.println(Arrays.toString(ByteConverter.bytesToHex(communicator.getSendedBytes())));
            }

            if (response.getTyp() == ResponseApdu.ResponseTyp.COMPLETED) {
                final CompleatedResponse compleated = (CompleatedResponse) response;
                errorMsg = compleated.getMsg();
                System.out.println("ZVTClient::responseHandler -> Transaction has been succesfully completed");
                communicator.sendBytes(Apdu.getCompletionAPDU().toBytes());
                return false;
            }

            if (response.getTyp() == ResponseApdu.ResponseTyp.ABORT) {
                final AbortResponse abort = (AbortResponse) response;
                this.errorMsg = abort.getMsg();
                communicator.sendBytes(Apdu.getCompletionAPDU().toBytes());
                System.err.println("ZVTClient::responseHandler -> Transaction has been aborted");
                return true;
            }
        }

    }

    public void register(String password) {
        final Registration registration = new Registration(password, Registration.ConfigurationTyp.RFU);
        final byte[] bytes = registration.toBytes();
        sendAndWait(bytes);
        try {
            TimeUnit.SECONDS.sleep(2L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public boolean pay(double amount) {
        final Authorisation authorisation = new Authorisation(amount);
        boolean isOk = !sendAndWait(authorisation.toBytes());
        communicator.close();
        return isOk;
    }

    public boolean cancelPay(String receiptNumber, String password) {
        final Cancellation cl = new Cancellation(receiptNumber, password.equals("0") ? "000000" : password);
        boolean isOk = !sendAndWait(cl.toBytes());
        communicator.close();
        return isOk;
    }

    public void abort() {
        sendAndWait(new byte[]{0x06, (byte) 0xB0, 0x00});
        communicator.close();
    }

    public TransactionData getTransactionData() {
        return transactionData;
    }

    public String getErrorMsg() {
        return errorMsg == null ? "" : errorMsg;
    }

    public boolean hasFailed() {
        return failed;
    }
}

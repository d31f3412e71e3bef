package com.valdato.zvt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.valdato.zvt.helpers.TransactionData;

import standin.ZvtTerminal;

class ZVTClientTest {

    private static int port;

    @BeforeAll
    static void startTerminal() throws Exception {
        ZvtTerminal terminal = new ZvtTerminal(0, "66.60");
        port = terminal.getPort();
        Thread thread = new Thread(terminal);
        thread.setDaemon(true);
        thread.start();
    }

    @Test
    void payAndReverseByReceiptNumber() {
        ZVTClient payment = new ZVTClient("127.0.0.1", port, "000000");
        assertTrue(payment.pay(12.34));
        assertEquals("", payment.getErrorMsg());
        TransactionData paid = payment.getTransactionData();
        assertEquals("12.34", paid.getAmount());
        assertEquals("VISA", paid.getCardName());
        assertEquals("Zahlung erfolgt", paid.getAdditionalText());
        assertEquals(4, paid.getReceiptNumber().length());

        ZVTClient reversal = new ZVTClient("127.0.0.1", port, "000000");
        assertTrue(reversal.cancelPay(paid.getReceiptNumber(), "000000"));
        assertEquals("", reversal.getErrorMsg());
        TransactionData reversed = reversal.getTransactionData();
        assertEquals("12.34", reversed.getAmount());
        assertEquals("Storno erfolgt", reversed.getAdditionalText());
        assertEquals(Integer.parseInt(paid.getReceiptNumber()) + 1, Integer.parseInt(reversed.getReceiptNumber()));

        ZVTClient again = new ZVTClient("127.0.0.1", port, "000000");
        assertFalse(again.cancelPay(paid.getReceiptNumber(), "000000"));
        assertEquals("already reversed", again.getErrorMsg());
    }

    @Test
    void refusedPaymentIsAborted() {
        ZVTClient payment = new ZVTClient("127.0.0.1", port, "000000");
        assertFalse(payment.pay(66.60));
        assertEquals("network-operator system/authorisation-system error", payment.getErrorMsg());
        assertEquals("66.60", payment.getTransactionData().getAmount());
        assertEquals("", payment.getTransactionData().getReceiptNumber());
    }
}

/*
 * Turns a hex result code string into a readable message by looking it up in a shared static
 * table, which each constructor call fills before the lookup. Codes missing from the table yield a
 * fallback text that names the code, and getResultMsg hands the stored text back; StatusResponse
 * uses it to set its message from the code that follows a 27.
 */
package com.valdato.zvt.helpers;

import com.valdato.zvt.helpers.hexConverters.DecimalConverter;

import java.util.HashMap;

/**
 * This class converts the result Code to a readable human message
 */

public class Resultcode {
    /**
     * Shared by all instances; keys are the uppercase two-character hex strings written below, so
     * a lookup with "6a" misses the "6A" entry and falls back to the unknown-error text.
     */
    private static HashMap<String, String> errorMapping = new HashMap<String, String>();
    /**
     * The message chosen for this instance's code, set once in the constructor.
     */
    private String result;

    /**
     * creates a resultcode object which enables to map a resultcode to a message
     * @param code is a hex string
     */
    public Resultcode(String code){
        // The table is refilled on every construction, so it is populated before the first lookup;
        // repeated puts write the same values again and leave the contents unchanged.
        initializeMapping();
        // HashMap.get returns null for a code with no entry, including a null code.
        result = errorMapping.get(code);
        // For a code X with no entry the message becomes "Unknown Error with the hexcode X", so
        // the caller still sees which code arrived.
        result = (result == null) ? "Unknown Error with the hexcode " + code : result;
    }


    /**
     * Fills the table in three steps whose order matters: 00 first, then a generic network message
     * for the keys decToHex gives for 1 to 99, then the specific messages; because put replaces, a
     * specific entry wins over a generic one with the same key.
     */
    private static void initializeMapping(){
        // Code 00 maps to an empty message rather than to an error text.
        errorMapping.put("00","");
        for(int i = 1; i<=99;i++){
            // Key spelling depends on DecimalConverter.decToHex; only keys that match the
            // uppercase strings below are overwritten by them.
            errorMapping.put(DecimalConverter.decToHex(i), "network-operator system/authorisation-system error");
        }
        // From here on each put sets one specific code; codes not listed, such as gaps between
        // entries, keep whatever the loop gave them or stay unmapped.
        errorMapping.put("64", "card not readable (LRC-/parity-error)");
        errorMapping.put("65", "card-data not present (neither track-data nor chip found)");
        errorMapping.put("66", "processing-error (also for problems with card-reader mechanism)");
        errorMapping.put("67", "function not permitted for ec- and Maestro-cards");
        errorMapping.put("68", "function not permitted for credit- and tank-cards");
        errorMapping.put("6A", "turnover-file full");
        errorMapping.put("6B", "function deactivated (PT not registered)");
        errorMapping.put("6C", "abort via timeout or abort-key");
        errorMapping.put("6E", "card in blocked-list (response to command 06 E4)");
        errorMapping.put("6F", "wrong currency");
        errorMapping.put("71", "credit not sufficient (chip-card)");
        errorMapping.put("72", "chip error");
        errorMapping.put("73", "card-data incorrect (e.g. country-key check, checksum-error)");
        errorMapping.put("74", "DUKPT engine exhausted");
        errorMapping.put("75", "text not authentic");
        errorMapping.put("76", "PAN not in white list");
        errorMapping.put("77", "end-of-day batch not possible");
        errorMapping.put("78", "card expired");
        errorMapping.put("79", "card not yet valid");
        errorMapping.put("7A", "card unknown");
        errorMapping.put("7B", "fallback to magnetic stripe for girocard not possible");
        errorMapping.put("7C", "fallback to magnetic stripe not possible (used for non girocard cards)");
        errorMapping.put("7D", "communication error (communication module does not answer or is not present)");
        errorMapping.put("7E", "fallback to magnetic stripe not possible, debit advice possible (used only for girocard)");
        errorMapping.put("83", "function not possible");
        errorMapping.put("85", "key missing");
        errorMapping.put("89", "PIN-pad defective");
        errorMapping.put("9A", "ZVT protocol error. e. g. parsing error, mandatory message element missing");
        errorMapping.put("9B", "error from dial-up/communication fault");
        // 9C asks the caller to wait, yet it is stored and reported the same way as the error
        // texts.
        errorMapping.put("9C", "please wait");
        errorMapping.put("A0", "receiver not ready");
        errorMapping.put("A1", "remote station does not respond");
        errorMapping.put("A3", "no connection");
        errorMapping.put("A4", "submission of Geldkarte not possible");
        errorMapping.put("A5", "function not allowed due to PCI-DSS/P2PE rules");
        errorMapping.put("B1", "memory full");
        errorMapping.put("B2", "merchant-journal full");
        errorMapping.put("B4", "already reversed");
        errorMapping.put("B5", "reversal not possible");
        errorMapping.put("B7", "pre-authorisation incorrect (amount too high) or amount wrong");
        errorMapping.put("B8", "error pre-authorisation");
        errorMapping.put("BF", "voltage supply to low (external power supply)");
        errorMapping.put("C0", "card locking mechanism defective");
        errorMapping.put("C1", "merchant-card locked");
        errorMapping.put("C2", "diagnosis required");
        errorMapping.put("C3", "maximum amount exceeded");
        errorMapping.put("C4", "card-profile invalid. New card-profiles must be loaded.");
        errorMapping.put("C5", "payment method not supported");
        errorMapping.put("C6", "currency not applicable");
        errorMapping.put("C8", "amount too small");
        errorMapping.put("C9", "max. transaction-amount too small");
        errorMapping.put("CB", "function only allowed in EURO");
        errorMapping.put("CC", "printer not ready");
        errorMapping.put("CD", "Cashback not possible");
        errorMapping.put("D2", "function not permitted for service-cards/bank-customer-cards");
        errorMapping.put("DC", "card inserted");
        errorMapping.put("DD", "error during card-eject (for motor-insertion reader)");
        errorMapping.put("DE", "error during card-insertion (for motor-insertion reader)");
        errorMapping.put("E0", "remote-maintenance activated");
        errorMapping.put("E2", "card-reader does not answer / card-reader defective");
        errorMapping.put("E3", "shutter closed");
        errorMapping.put("E4", "Terminal activation required");
        errorMapping.put("E7", "min. one goods-group not found");
        errorMapping.put("E8", "no goods-groups-table loaded");
        errorMapping.put("E9", "restriction-code not permitted");
        errorMapping.put("EA", "card-code not permitted (e.g. card not activated via Diagnosis)");
        errorMapping.put("EB", "function not executable (PIN-algorithm unknown)");
        errorMapping.put("EC", "PIN-processing not possible");
        errorMapping.put("ED", "PIN-pad defective");
        errorMapping.put("F0", "open end-of-day batch present");
        errorMapping.put("F1", "ec-cash/Maestro offline error");
        errorMapping.put("F5", "OPT-error");
        errorMapping.put("F6", "OPT-data not available (= OPT personalisation required)");
        errorMapping.put("FA", "error transmitting offline-transactions (clearing error)");
        errorMapping.put("FB", "turnover data-set defective");
        errorMapping.put("FC", "necessary device not present or defective");
        errorMapping.put("FD", "baudrate not supported");
        errorMapping.put("FE", "register unknown");
        // FF points to further detail in TLV tags 1F16 and 1F17, which this class does not read.
        errorMapping.put("FF", "system error (= other/unknown error), See TLV tags 1F16 and 1F17");
    }

    /**
     *
     * @return the result msg of the input resultcode
     */
    public String getResultMsg(){
        // Returns the stored message, which is empty for code 00.
        return (result == null) ? "Unknown Error" : result;
    }
}

package com.valdato.zvt.apdu.commands;

import com.valdato.zvt.apdu.Apdu;
import com.valdato.zvt.helpers.hexConverters.BCDConverter;

/**
 * a request to authorize a payment
 */

public class Authorisation extends Apdu{
    /**
     * @param amount the amount in cents
     */
    public Authorisation(String amount)
    {
        super("06", "01");
        addData("04"); //authorise cashbox amount
        // A wrong length is only reported on stderr; the amount is still appended as given, so the
        // request is built anyway.
        if(amount.length() != 12) System.err.println("Authorisation::constructor(String amount) -> amount must always be 12 digits long. Add leding zeroes or remove digits");
        addData(amount);
    };

    /**
     *
     * @param amount the amount in €
     */
    public Authorisation(double amount)
    {
       this(BCDConverter.doubleToBCD(amount));
    }
}

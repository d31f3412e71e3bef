package com.valdato.zvt.apdu.commands;

import com.valdato.zvt.apdu.Apdu;

/**
 * The registration registers the card payment terminal with the desired password and the desired configuration
 */

public class Registration extends Apdu{
    public static enum ConfigurationTyp {
        RFU("00 00"),
        ECR_PAYMENT_RECEIPT_PRINTING("0000 0010"),
        ECR_ADMINISTRIVE_RECEIPT_PRINTING("0000 0100"),
        ECR_REQUIRES_INTERMEDIATE_STATUS_INFOS("0000 1000"),
        ECR_CONTROL_PAYMENT_FUNCTION("0001 0000"),
        ECR_CONTROL_ADMINISTRIVE_FUNCTION("0010 0000"),
        ECR_PRINT_TYP("1000 0000");

        private String config;

        ConfigurationTyp(String s) {
            this.config = s;
        }

        /**
         * when called the whitespace in the configuration string get erased
         * @return a hex string which represents the configuration
         */
        public String getConfig(){
            // Spaces are only for readability; for example 0000 0010 is returned as 00000010, and
            // RFU as 0000.
            return config.replace(" ","");
        }
    };

    /**
     * Only the getter and setter use this array; the constructor builds the data from pwd instead.
     */
    byte[] registeration = {(byte) 0x06, 0x00, 0x05, 0x12, 0x34, 0x50, 0x00, 0x00};
    private String pwd;
    private ConfigurationTyp config;

    /**
     * creates a registration instance
     * @param pwd the password with which the CCT should be registered
     * @param config configuration of the CCT
     */
    public Registration(String pwd, ConfigurationTyp config) {
       super("06","00");
        this.pwd = pwd;
        this.config = config;
        addData(pwd);
        // The config bytes are always 0000, so the config argument is stored but not sent.
        addData("0000"); //TODO can be changed to a configuration Varibale
    }



    public Registration(int pwd, ConfigurationTyp config) {
        // The int is written in decimal, so a password with leading zeros cannot be given this
        // way.
        this(pwd + "",config);
    }

    public byte[] getRegisteration() {
        return registeration;
    }

    public void setRegisteration(byte[] registeration) {
        this.registeration = registeration;
    }

    public String getPwd() {
        return pwd;
    }

    /**
     * Changes only the field; the data the constructor already appended keeps the old password.
     */
    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setConfig(ConfigurationTyp config){this.config = config;}
    public ConfigurationTyp getConfig(){return config;}
}

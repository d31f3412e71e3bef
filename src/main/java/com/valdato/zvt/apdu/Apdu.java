package com.valdato.zvt.apdu;

import com.valdato.zvt.helpers.hexConverters.ByteConverter;

import java.util.ArrayList;
import java.util.Arrays;

public class Apdu {

    private String bmpClass;
    private String instr;
    private int length;
    private ArrayList<String> data;

    public Apdu(String bmpClass, String instr, ArrayList<String> data) {
        this.bmpClass = bmpClass;
        this.instr = instr;
        this.length = data.size();
        this.data = data;
    }

    public Apdu(String bmpClass, String instr) {
        this(bmpClass, instr, new ArrayList<>());
    }

    public Apdu(String[] hex) {
        ArrayList<String> hexList = new ArrayList<>(Arrays.asList(hex));
        this.bmpClass = hexList.get(0);
        this.instr = hexList.get(1);
        this.length = Integer.parseInt(hexList.get(2), 16);
        hexList.remove(0);
        hexList.remove(0);
        hexList.remove(0);
        this.data = hexList;
    }

    public Apdu(byte[] bytes) {
        this(ByteConverter.bytesToHex(bytes));
    }

    public static Apdu getCompletionAPDU() {
        return new Apdu("80", "00", new ArrayList<>());
    }

    public String getBmpClass() {
        return bmpClass;
    }

    public void setBmpClass(String bmpClass) {
        this.bmpClass = bmpClass;
    }

    public String getInstr() {
        return instr;
    }

    public void setInstr(String instr) {
        this.instr = instr;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public ArrayList<String> getHEXData() {
        return new ArrayList<>(data.subList(0, length));
    }

    public void addData(String data) {
        Long.parseLong(data, 16);
        this.data.add(data);
        String joined = String.join("", this.data);
        this.length = joined.length() / 2;
    }

    public byte[] toBytes() {
        return ByteConverter.decodeHexStrings(toString());
    }

    @Override
    public String toString() {
        ArrayList<String> apduString = new ArrayList<>(data);

        String length = String.format("%02X", this.length);

        apduString.add(0, length);
        apduString.add(0, instr);
        apduString.add(0, bmpClass);

        String hexString = String.join("", apduString);

        return hexString;
    }
}

package midevia.area.table;

import java.util.ArrayList;

import midevia.PduiRGDataTupel;

/**
 * Die Daten einer Tabellenzeile: die Variablen-Wert-Paare in der Reihenfolge,
 * in der sie eingemischt wurden.
 */
public class PduiRGTableRowTupels {

    private ArrayList<PduiRGDataTupel> myTupels = new ArrayList<PduiRGDataTupel>();

    public void addTupel(String address, String content) {
        myTupels.add(new PduiRGDataTupel(address, content));
    }

    public int size() {
        return myTupels.size();
    }

    public PduiRGDataTupel getTupelAt(int index) {
        return myTupels.get(index);
    }

    public boolean isEmpty() {
        return myTupels.isEmpty();
    }

    /**
     * Liefert den Inhalt der ersten Variablen mit der Adresse <code>address</code>
     * oder null, wenn die Zeile keine solche Variable hat.
     */
    public String getContentForAddress(String address) {
        for (PduiRGDataTupel tupel : myTupels) {
            if (tupel.getAddress().equals(address))
                return tupel.getContent();
        }
        return null;
    }

    public PduiRGTableRowTupels clone() {
        PduiRGTableRowTupels result = new PduiRGTableRowTupels();
        result.myTupels.addAll(myTupels);
        return result;
    }
}

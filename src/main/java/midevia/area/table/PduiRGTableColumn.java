/*
 * Keeps a column's header values per row index in a sorted map. A header set at row r applies to
 * that row and every later row until the next key. The inherited no-argument header getter and
 * setter are routed to row 0, and the alignment is only stored for callers to read.
 */
package midevia.area.table;

import java.util.LinkedHashMap;
import java.util.TreeMap;

import javax.swing.table.TableColumn;

/**
 * Erweiterung für javax.swing.table.TableColumn, welche die Überschriften für eine
 * Spalte verwaltet, so dass diese sich optional in Abhängigkeit von der Position
 * einer Zeile der aktuellen Spalte ändern kann.
 */
public class PduiRGTableColumn extends TableColumn {


  /**
   * Keys are the row indices where a header starts; sorting lets floorEntry find the header in
   * force for any row.
   */
  private TreeMap<Integer, Object>  myHeaders;
  private Alignment                 myAlignment;

  // Konstanten für die Ausrichtung der Spalte
  public enum Alignment { LEFT, CENTER, RIGHT }


  //*************************************************************************
  public PduiRGTableColumn(int modelIndex, int width, Alignment alignment) {

    super(modelIndex, width);

    myHeaders = new TreeMap<Integer, Object>();
    myAlignment = alignment;

  } // Konstruktor


  //*************************************************************************
  public Alignment getAlignment() {
    return myAlignment;
  }


  //*************************************************************************
  public void setAlignment(Alignment alignment) {
    myAlignment = alignment;
  }


  //*************************************************************************
  public boolean rowNeedsNewHeader(int rowIndex) {

    // True only at exact start rows: with headers at 0 and 5, rows 0 and 5 give true and row 3
    // gives false.
    return myHeaders.containsKey(rowIndex);

  } // rowNeedsNewHeader


  //*************************************************************************
  public Object getHeaderValue(int rowIndex) {

    // floorEntry picks the largest key not above rowIndex. With 0→"A" and 5→"B", row 3 gives "A"
    // and row 7 gives "B"; a row below every key, or an empty map, gives "".
    java.util.Map.Entry<Integer, Object> entry = myHeaders.floorEntry(new Integer(rowIndex));
    return (entry != null) ? entry.getValue() : "";

  } // getHeaderValue


  //*************************************************************************
  public void setHeaderValue(Object o) {
    // Overrides TableColumn's setter and stores the value in the map under row 0 without calling
    // the inherited setter.
    setHeaderValue(0, o);
  }


  //*************************************************************************
  @Override
  public Object getHeaderValue() {
    // Header renderers that call getHeaderValue() therefore see the entry for row 0.
    return getHeaderValue(0);
  }


  //*************************************************************************
  public void setHeaderValue(int rowIndex, Object o) {

    myHeaders.put(new Integer(rowIndex), o);

  } // setHeaderValue


  //*************************************************************************
  public void setHeaderValues(LinkedHashMap<Integer, String> values) {

    // Clearing first drops old start rows; the TreeMap orders keys by value whatever the insertion
    // order of the LinkedHashMap.
    myHeaders.clear();
    myHeaders.putAll(values);

  } // setHeaderValues

} // class PduiRGTableColumn

/*
 * Builds a grid of text cells that is shared through a lazily created static instance. Text is
 * written either at a column index or at a horizontal position, which is snapped to a step of 5
 * and mapped to a column kept in ascending x order. Writes grow the grid as needed, and text
 * holding newlines and tabs spreads over the following rows and columns. The grid is rendered as
 * tab-separated lines or as a bare HTML table, and runs of blank rows collapse to one.
 */
package midevia;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class PduiRGExportTable {
    private static PduiRGExportTable sharedInstance = null;

    private ArrayList<ArrayList<String>> table = new ArrayList<ArrayList<String>>();

    /**
     * Snapped x values in ascending order; index i is the column created for that x, so this list
     * and the columns must stay aligned.
     */
    private ArrayList<Long> xPositions = new ArrayList<Long>();

    /**
     * Added to the row index by setValueAt and getColumnCount, but not by getRowCount or the two
     * renderers.
     */
    private int rowOffset = 0;

    private PduiRGExportTable()
    {
    }

    public static PduiRGExportTable getSharedInstance()
    {
        if (sharedInstance == null)
        {
            sharedInstance = new PduiRGExportTable();
        }
        return sharedInstance;
    }

    public static void dispose()
    {
        sharedInstance = null;
    }

    public static void setSharedInstance(PduiRGExportTable exportTable)
    {
        sharedInstance = exportTable;
    }

    public int getRowCount()
    {
        return table.size();
    }

    public int getColumnCount(int rowIndex)
    {
        return table.get(rowIndex + rowOffset).size();
    }

    public void setValueAt(int rowIndex, int columnIndex, String data)
    {
        rowIndex += rowOffset;
        // Each newline-separated line goes to the next row and each tab-separated token to the
        // next column. StringTokenizer merges adjacent delimiters, so "a\t\tb" fills only two
        // neighbouring cells.
        StringTokenizer lineTokenizer = new StringTokenizer(data, "\n");
        int i = 0, o = 0;
        while (lineTokenizer.hasMoreTokens())
        {
            String line = lineTokenizer.nextToken();

            StringTokenizer columnTokenizer = new StringTokenizer(line, "\t");
            o = 0;
            while (columnTokenizer.hasMoreTokens())
            {
                String columnText = columnTokenizer.nextToken();
                createField(rowIndex + i, columnIndex + o);
                ArrayList<String> row = table.get(rowIndex + i);
                // createField has made sure the cell exists, so removing and re-adding at the same
                // index replaces it in place.
                row.remove(columnIndex + o);
                row.add(columnIndex + o, columnText);
                o++;
            }
            i++;
        }
    }

    public void setValueAt(int rowIndex, double xPos, String data)
    {
        setValueAt(rowIndex, getColumnIndexForX(xPos), data);
    }

    private int getColumnIndexForX(double xPos)
    {
        // Positions within 2.5 units share a column. For example, 12.4 / 5 = 2.48 rounds to 2, and
        // 13 / 5 = 2.6 rounds to 3.
        long x = Math.round(xPos/5f);
        for (int index = 0; index < xPositions.size(); index++)
        {
            long tableX = xPositions.get(index).longValue();
            if (tableX == x)
            {
                return index;
            }
            else if (tableX > x)
            {
                // Inserting before the first larger x keeps xPositions sorted, and existing cells
                // shift right in every row.
                insertColumn(index);
                xPositions.add(index, new Long(x));
                return index;
            }
        }
        insertColumn(xPositions.size());
        xPositions.add(new Long(x));
        return xPositions.size()-1;
    }

    private void insertColumn(int columnIndex)
    {
        for (int rowIndex = 0; rowIndex < table.size(); rowIndex++)
        {
            ArrayList<String> rowList = table.get(rowIndex);
            // A row shorter than columnIndex cannot take an insert at that index, so it is padded
            // with empty cells up to and including it instead.
            if (rowList.size() < columnIndex)
            {
                createField(rowIndex, columnIndex);
            }
            else
            {
                rowList.add(columnIndex, "");
            }
        }
    }

    private void createField(int rowIndex, int columnIndex)
    {
        //expand table, if necessary
        for (int i = table.size(); i <= rowIndex; i++)
        {
            table.add(i, new ArrayList<String>());
        }
        //expand line, if necessary
        ArrayList<String> row = table.get(rowIndex);
        for (int o = row.size(); o <= columnIndex; o++)
        {
            row.add(o, "");
        }
    }

    public void setRowOffset(int offset)
    {
        rowOffset = offset;
    }

    public int getRowOffset()
    {
        return rowOffset;
    }

    public String toString()
    {
        StringBuffer content = new StringBuffer();
        // Counts consecutive rows whose cells are all whitespace. A row is written only while the
        // count is below 2, so rows "a", "", "", "b" give a, one blank line, b.
        int emptyLines = 0;
        for (int row = 0; row < table.size(); row++)
        {
            ArrayList<String> rowList = table.get(row);
            StringBuffer lineContent = new StringBuffer();
            emptyLines++;
            for (int column = 0; column < rowList.size(); column++)
            {
                lineContent.append(rowList.get(column) + (column < rowList.size()-1 ? "\t" : ""));
                if (rowList.get(column).trim().length() > 0)
                {
                    emptyLines = 0;
                }
            }
            if (emptyLines < 2)
            {
                content.append(lineContent + System.getProperty("line.separator"));
            }
        }
        return content.toString();
    }

    public String toHtmlString()
    {
        StringBuffer content = new StringBuffer();
        int emptyLines = 0;
        content.append("<table>");
        for (int row = 0; row < table.size(); row++)
        {
            ArrayList<String> rowList = table.get(row);
            StringBuffer lineContent = new StringBuffer();
            emptyLines++;
            for (int column = 0; column < rowList.size(); column++)
            {
                // Cell text goes in as is, and blank rows collapse with the same rule as in
                // toString.
                lineContent.append("<td>" + rowList.get(column) + "</td>");
                if (rowList.get(column).trim().length() > 0)
                {
                    emptyLines = 0;
                }
            }
            if (emptyLines < 2)
            {
                content.append("<tr>" + lineContent + "</tr>");
            }
        }
        content.append("</table>");
        return content.toString();
    }
}

package zenderen.screenrecords;

import java.util.ArrayList;

import zenderen.controls.components.JGSwingCmd;
import zenderen.matchcode.PduiMatchcodeTable;

/**
 * Screen record standing for the result table of the matchcode window: the
 * backend's row commands (insert, delete, clear rows) go to the table.
 */
public class PseudoScreenRecord extends PduiScreenRecord
{
   private PduiMatchcodeTable myTable;

   public PseudoScreenRecord(String name, PduiMatchcodeTable table)
   {
      super(name);
      myTable = table;
   }

   @Override
   public void removeRow(final int line)
   {
      new JGSwingCmd(){
            @Override
            public void run()
            {
               myTable.removeRow(line);
               setRowCount(myTable.getRowCount());
            }
      }.goLater();
   }

   /**
    * @param line The line after which the new line or lines shall be inserted
    */
   @Override
   public void insertRows(final int line, final int n, final ArrayList<Object> activeControlSet)
   {
      new JGSwingCmd(){
         @Override
         public void run()
         {
            ArrayList<String> lineNumbers = new ArrayList<String>();
            for (int i=1; i<=n; i++)
               lineNumbers.add(String.valueOf(line+i));
            myTable.insertLines(lineNumbers);
            setRowCount(myTable.getRowCount());
         }
      }.goLater();
   }

   @Override
   public void clearExcessiveRows(final int start)
   {
      new JGSwingCmd()
      {
         @Override
         public void run()
         {
            for (int i=myTable.getRowCount()-1; i>=start; i--)
               myTable.removeRow(i);
         }
      }
      .goLater();
   }
}

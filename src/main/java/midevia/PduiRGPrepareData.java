/*
 * Collects address/content string pairs for each printed page, plus one shared list for entries
 * that appear on every page, and hands them back either by 1-based index or through a cursor. Page
 * lists are created by addPage in order, so page n exists only after n calls, while page number 0
 * always selects the shared list. initDataGetter picks a list and resets the cursor;
 * getNextAddress and getNextContent read at the cursor and incrementDataIndex moves it, so those
 * calls depend on a prior initDataGetter.
 */
package midevia;

import java.util.Vector;

/**
 * This class prepares the data for the final print of a report element
 * it stores the data for the canvas  
 */

public class PduiRGPrepareData {
    
    /**
     * Pairs one address with its content string.
     */
    private class DataTupel {
        public String myAddress;
        public String myContent;
        
        public DataTupel(String address,String content){
            myAddress=address;
            myContent=content;
        }
    }
    
    /**
     * Entries meant for every page, reached through page number 0.
     */
    private Vector<DataTupel> myAllPageData;
    /**
     * One list per page in the order addPage was called; page n is stored at index n-1.
     */
    private Vector<Vector<DataTupel>> myPages;
    /**
     * Cursor position within myActualPage, reset to 0 by initDataGetter.
     */
    private int myAddressIndex;
    private Vector<DataTupel> myActualPage;

    public PduiRGPrepareData() {
        myAllPageData=new Vector<DataTupel>();
        myPages=new Vector<Vector<DataTupel>>();
        myAddressIndex=0;
    }

    public void addPage(){
        myPages.addElement(new Vector<DataTupel>());
    }

    /**
     * Page 0 gives the shared list; a page number above the count of added pages gives null. For
     * example, with two pages added, 3 returns null and 2 returns the element at index 1.
     */
    private Vector<DataTupel> getPageVector(int pageNumber){
        // if pageNumber=0 we mean all pages ...
        if (pageNumber==0) {
            return myAllPageData;
        }
        // if array is too small: return;
        if (myPages.size()<pageNumber) {
            return null;
        }
        // pageNumber starts at 1:
        // Vector at index pageNumber-1 is the wanted page vector
        return (Vector<DataTupel>)myPages.elementAt(pageNumber-1);
    }
    
    /**
     * When the page has not been added yet, the pair is dropped without notice.
     */
    public void addAddress(int pageNumber,String address, String content){
        Vector<DataTupel> pageVector=getPageVector(pageNumber);
        if (pageVector!=null) {
            pageVector.addElement(new DataTupel(address,content));
        }
    }
    
    public void addPrepareResult(int pageNumber,PduiRGPrepareResult prepareResult){
        getPageVector(pageNumber);
    }
    
    /**
     * Index is 1-based, so index 1 reads element 0; an index above the list size returns null.
     */
    public String getAddress(int pageNumber,int index){
        Vector<DataTupel> pageVector=getPageVector(pageNumber);
        String address=null;
        
        if (pageVector!=null && pageVector.size()>=index) {
            address=(String)pageVector.elementAt(index-1).myAddress;
        }
        return address;
    }
    
    public String getContent(int pageNumber,int index){
        Vector<DataTupel> pageVector=getPageVector(pageNumber);
        String content=null;
        
        if (pageVector!=null && pageVector.size()>=index) {
            content=pageVector.elementAt(index-1).myContent;
        }
        return content;
    }

    /**
     * A page that does not exist leaves the cursor without a list, so the next getters return null
     * and incrementDataIndex returns false.
     */
    public void initDataGetter(int pageNumber){
        myActualPage=getPageVector(pageNumber);
        myAddressIndex=0;
    }
 
    public String getNextAddress(int pageNumber){
        String address=null;

        if (myActualPage!=null &&
            myAddressIndex<myActualPage.size()) {
            address=(String)myActualPage.elementAt(myAddressIndex).myAddress;
        }
        return address;
    }

    public String getNextContent(int pageNumber){
        String address=null;

        if (myActualPage!=null &&
            myAddressIndex<myActualPage.size()) {
            address=(String)myActualPage.elementAt(myAddressIndex).myContent;
        }
        return address;
    }

    /**
     * Moves first and then checks, e.g. with three entries the successive calls return true, true,
     * false.
     */
    public boolean incrementDataIndex(){
        myAddressIndex++;
        return myActualPage!=null &&
               myAddressIndex<myActualPage.size();
    }
    
    /**
     * A page that has not been added counts as empty.
     */
    public int size(int pageNumber){
        Vector<DataTupel> pageVector=getPageVector(pageNumber);
        if (pageVector==null)
            return 0;
        else
            return pageVector.size();
    }
    

}

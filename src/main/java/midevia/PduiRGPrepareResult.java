/*
 * Holds the address/content pairs produced for one report element, plus flags for placing them: by
 * default the entries belong on every page, no new page is needed and the data counts as ready.
 * addToPrepareData copies the pairs into a PduiRGPrepareData, either into its shared list (page 0)
 * or into a single page, depending on the every-page flag.
 */
package midevia;

import java.util.Vector;

/**
 * This class represents the result of the PrepareData() Method
 * in the Report Element
 * it stores the data for the canvas and informs about special
 * needs of the Report Element
 * e.g. special needs for all pages
 */

public class PduiRGPrepareResult {

    private class DataTupel {
        public String myAddress;
        public String myContent;

        public DataTupel(String address,String content){
            myAddress=address;
            myContent=content;
        }
    }

    private Vector<DataTupel> myPrepareData;
    /**
     * True by default, so entries go to the shared list unless setIsEveryPageObject(false) is
     * called first.
     */
    private boolean myIsEveryPageObject;
    private boolean myNeedsNewPage;

    private boolean myIsReadyData;

    public PduiRGPrepareResult() {
        myPrepareData=new Vector<DataTupel>();
        myIsEveryPageObject=true;
        myNeedsNewPage=false;
        myIsReadyData=true;
    }

    /**
     * Starts from the defaults and adds one pair.
     */
    public PduiRGPrepareResult(String address,String content){
        this();
        addDataTupel(address,content);
    }

    /**
     * Only the readiness flag differs from the two-argument constructor.
     */
    public PduiRGPrepareResult(String address,String content,boolean isReady){
        this(address,content);
        myIsReadyData=isReady;
    }

    public void addDataTupel(String address,String content){
        if (myPrepareData!=null) {
            myPrepareData.addElement(new DataTupel(address,content));
        }
    }

    /**
     * The every-page flag is read when this is called, and pageNumber is ignored while it is true;
     * pairs aimed at a page that PduiRGPrepareData has not added yet are dropped there.
     */
    public void addToPrepareData(PduiRGPrepareData prepareData,int pageNumber){
        DataTupel dt;

        if (myPrepareData!=null) {
            for (int i=0;i<myPrepareData.size();i++){
                dt=(DataTupel)myPrepareData.elementAt(i);
                if (isEveryPageObject()){
                    prepareData.addAddress(0,dt.myAddress,dt.myContent);
                }
                else
                    prepareData.addAddress(pageNumber,dt.myAddress,dt.myContent);
            }
        }
    }

    public void setIsEveryPageObject(boolean everyPageObject){
        myIsEveryPageObject=everyPageObject;
    }

    public void setNewPageNeeded(boolean needsNewPage){
        myNeedsNewPage=needsNewPage;
    }

    public void setReadyData(boolean isReady) {
        myIsReadyData=isReady;
    }

    public boolean isEveryPageObject(){
        return myIsEveryPageObject;

    }

    public boolean needsNewPage() {
        return myNeedsNewPage;
    }

    public boolean isReadyData(){
        return myIsReadyData;
    }

}

/*
 * Represents one message of a binary request protocol in two modes: an outgoing request built by
 * appending values to a send list, or a reply whose payload arrives as a byte container and is
 * read front to back. On the wire a message is a magic number, a header, a length-prefixed data
 * container, then trailing extension ints, with every integer as a 4-byte big-endian value through
 * RequestServer. writeToStream and readFrom mirror each other field by field, so a change to one
 * needs the same change in the other. The isReply flag, fixed at construction, decides whether the
 * get methods consume the send list or decode the container.
 */
package welletro.request;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Request {

    public static int PDRQ_TRANSACTION_UNKOWN = 0;
    /**
     * Written first on every message and checked by readFrom before anything else is parsed.
     */
    private static final int magicNumber = 928340;
    /**
     * Internal protocol version that new outgoing requests carry; on reading, readExtensions uses
     * the received version to decide how many trailing ints follow.
     */
    private static final int theInternalProtocol = 4;
    /**
     * Shared counter starting at 1; each call to the six-argument constructor takes its current
     * value and advances it.
     */
    private static int theNextTransactionId = 1;

    private int myInternalProtocol;
    private String myUser;
    private String myPassword;
    private String myDatabase;
    private String myType;
    private String myProgram;
    private int myProtocol;
    private RequestErrorCode myErrorCode;
    private String myErrorText;
    private boolean myErrorPermanent;
    private int myTransactionId;
    private int myContainerSize;
    private long myComputingTime;
    private long myMaxPackageSize;
    private boolean myWasEncrypted;
    private boolean myUseUTF8 = true;

    /**
     * Values queued for sending, in append order; getSendDataSize and writeObject both walk it,
     * and in non-reply mode the get methods remove from its front.
     */
    private final ArrayList<Object> mySendList = new ArrayList<Object>();

    /**
     * Payload of a received message; it is null until readFrom runs, so hasMoreData and the
     * reply-mode getters need a read first.
     */
    private byte[] myReceivedContainer;
    /**
     * Offset of the next unread byte in myReceivedContainer; each reply-mode getter advances it by
     * what it consumed.
     */
    private int myReadPos = 0;
    /**
     * True for the no-argument and stream constructors and false for the six-argument one; it
     * switches both the getters and writeToStream between container and send list.
     */
    private final boolean isReply;

    public Request(String user, String password, String database, String program, String type, int protocol) {
        myTransactionId = theNextTransactionId++;
        myInternalProtocol = theInternalProtocol;
        myUser = user;
        myPassword = password;
        myDatabase = database;
        myType = type;
        myProgram = program;
        myProtocol = protocol;
        myErrorCode = RequestErrorCode.PDRQ_SUCCESS;
        myErrorPermanent = false;
        myContainerSize = 0;
        myComputingTime = 0;
        myMaxPackageSize = 0;
        myWasEncrypted = false;
        myErrorText = "";
        isReply = false;
    }

    /**
     * Empty reply shell whose header and container are filled later by readFrom; until then the
     * string fields are null.
     */
    public Request() {
        myWasEncrypted = false;
        isReply = true;
    }

    public Request(InputStream i) throws IOException {
        this.isReply = true;
        mySendList.clear();
        readFrom(i);
    }

    /**
     * Order matches writeToStream: magic, header, container length and bytes, then extensions. The
     * header must come first because readExtensions gates on the internal protocol it sets, and
     * the UTF-8 flag is in place before any getString call decodes the container.
     */
    public void readFrom(InputStream i) throws IOException {
        int magic = RequestServer.read4ByteInt(i);
        if(magic != this.getMagicNumber())
            throw new IOException("Illegal magic number: " + magic);
        readHeader(i);
        int size = RequestServer.read4ByteInt(i);
        this.myReceivedContainer = readBytes(size, i);
        readExtensions(i);
    }

    /**
     * Copies the header identity fields into a new outgoing request, which takes a fresh
     * transaction id from the shared counter rather than this one's id and starts with a success
     * error state.
     */
    public Request createReply() {
        return new Request(getUser(), getPassword(), getDatabase(), getProgram(),
                getType(), getProtocol());
    }

    public boolean hasMoreData() {
        return this.myReadPos < this.myReceivedContainer.length;
    }

    public boolean magicNumberIsCorrect(int m) {
        return m == magicNumber;
    }

    private RequestErrorCode getErrorcode() {
        return myErrorCode;
    }

    public boolean isError() {
        return myErrorCode != RequestErrorCode.PDRQ_SUCCESS;
    }

    public boolean isOk() {
        return !isError();
    }

    public int getInternalProtocol() {
        return myInternalProtocol;
    }

    public void setInternalProtocol(int p) {
        myInternalProtocol = p;
    }
    public int getProtocol() {
        return myProtocol;
    }

    public void setProtocol(int p) {
        myProtocol = p;
    }
    public String getUser() {
        return myUser;
    }

    public void setUser(String user) {
        myUser = user;
    }

    public String getPassword() {
        return myPassword;
    }

    public void setPassword(String pw) {
        myPassword = pw;
    }

    public String getDatabase() {
        return myDatabase;
    }

    public void setDatabase(String db) {
        myDatabase = db;
    }

    /**
     * Never returns null, so writeHeader and the SECURE? check in RequestServer can use the result
     * directly.
     */
    public String getType() {
        return (myType == null) ? "" : myType;
    }

    public void setType(String s) {
        myType = s;
    }

    public String getProgram() {
        return myProgram;
    }

    public void setProgram(String s) {
        myProgram = s;
    }
    public RequestErrorCode getErrorCode() {
        return myErrorCode;
    }

    public void setErrorCode(RequestErrorCode code) {
        myErrorCode = code;
    }

    public String getErrorText() {
        return myErrorText;
    }

    public void setErrorText(String value) {
        myErrorText = value;
    }

    public boolean getErrorPermanent() {
        return myErrorPermanent;
    }

    public void setErrorPermanent(boolean value) {
        myErrorPermanent = value;
    }

    public void setError(RequestErrorCode code, String text, boolean isPermanent) {
        setErrorCode(code);
        setErrorText(text);
        setErrorPermanent(isPermanent);
    }
    public int getTransactionId() {
        return myTransactionId;
    }

    public void setTransactionId(int id) {
        myTransactionId = id;
    }
    public int getContainerSize() {
        return myContainerSize;
    }

    public void setContainerSize(int size) {
        myContainerSize = size;
    }

    public long getComputingTime() {
        return myComputingTime;
    }

    public void setComputingTime(long time) {
        myComputingTime = time;
    }

    public long getMaxPackageSize() {
        return myMaxPackageSize;
    }

    public void setMaxPackageSize(long size) {
        myMaxPackageSize = size;
    }

    public void setUseUTF8(boolean flag) {
        myUseUTF8 = flag;
    }

    public boolean getUseUTF8() {
        return myUseUTF8;
    }
    public boolean getWasEncrypted() {
        return myWasEncrypted;
    }

    public void setWasEncrypted(boolean value) {
        myWasEncrypted = value;
    }

    public int getMagicNumber() {
        return magicNumber;
    }
    
    //
    // Appending to the send list
    //

    public void addInt(int i) {
        mySendList.add(i);
    }

    public void addString(String s) {
        mySendList.add(s);
    }

    public void addDate(Date d) {
        mySendList.add(d);
    }

    public void addDouble(double d) {
        mySendList.add(d);
    }

    /**
     * Booleans travel as the ints 1 or 0, and getBool treats any nonzero int as true.
     */
    public void addBool(boolean b) {
        addInt(b ? 1 : 0);
    }

    public void addBlob(byte[] blob) {
        mySendList.add(blob);
    }

    /**
     * Returns the live list, so changes made through it affect what writeToStream sends.
     */
    public ArrayList<Object> getMySendList() {
        return mySendList;
    }

    //
    // Taking from the front of the received data (or the send list)
    //
    public int getInt() {
        int result = 0;
        // Reply mode decodes four bytes big-endian from the container, so bytes 00 00 01 02 give
        // 258; send-list mode instead unboxes and removes the first queued value, which must be an
        // Integer.
        if(this.isReply) {
            for(int i = 3; i >= 0; i--) {
                int b = myReceivedContainer[myReadPos++] & 0xff;
                result |= b << (i*8);
            }
        } else {
            result = (Integer) mySendList.get(0);
            mySendList.remove(0);
        }
        return result;
    }

    public boolean getBool() {
        return getInt() != 0;
    }

    public String getString() {
        String result = "";
        if(isReply) {
            // A length prefix, then that many bytes decoded as UTF-8 or with the platform default
            // charset, depending on myUseUTF8 as set by readExtensions.
            int length = getInt();
            result = myUseUTF8
                    ? new String(myReceivedContainer, myReadPos, length, StandardCharsets.UTF_8)
                    : new String(myReceivedContainer, myReadPos, length);
            myReadPos += length;
        } else {
            result = (String)mySendList.get(0);
            mySendList.remove(0);
        }
        return result;
    }

    public byte[] getBlob() {
        byte[] result = new byte[0];
        if(isReply) {
            // A zero length yields an empty array and leaves the read position unchanged.
            int length = getInt();
            result = new byte[length];
            if(length > 0)
                System.arraycopy(myReceivedContainer, myReadPos, result, 0, length);
            myReadPos += length;
        } else {
            result = (byte[])mySendList.get(0);
            mySendList.remove(0);
        }
        return result;
    }

    public double getDouble() {
        double result = 0.0;
        if(isReply) {
            // Doubles are sent as an integer part and a fraction scaled by 10^9, both truncated
            // toward zero; for -1.5 the parts are -1 and -500000000, which add back to -1.5.
            double intpart = getInt(),
                   fracpart = getInt();
            result = intpart + fracpart/(Math.pow(10, 9));
        } else {
            result = (Double)mySendList.get(0);
            mySendList.remove(0);
        }
        return result;
    }

    public Date getDate() {
        Date result;
        if(isReply) {
            // The order is day, month, year, and the month is Calendar's zero-based value on both
            // sides. The time of day is not sent, so the result is midnight in the default time
            // zone.
            int day = getInt(),
                month = getInt(),
                year = getInt();
            result = new GregorianCalendar(year, month, day).getTime();
        } else {
            result = (Date)mySendList.get(0);
            mySendList.remove(0);
        }
        return result;
    }
    
    // serializing features
    public void writeToStream(OutputStream o) throws IOException {
        writeInt(this.magicNumber, o);
        writeHeader(o);
        // A received message is re-sent with its container bytes unchanged, while an outgoing one
        // needs its size computed before its values are written.
        if(this.isReply) {
            writeInt(this.myReceivedContainer.length, o); // size of current container
            o.write(this.myReceivedContainer);
        } else {
            int sendDataSize = this.getSendDataSize();
            writeInt(sendDataSize, o);
            // write elements of send data list
            if(sendDataSize > 0) {
                for(Object obj : this.mySendList) {
                    this.writeObject(obj, o);
                }
            }
        }
        writeExtensions(o);
        o.flush();
    }

    private void writeInt(int i, OutputStream o) throws IOException {
        o.write(RequestServer.encode4ByteInt(i));
    }

    private void writeObject(Object obj, OutputStream o) throws IOException {
        if(obj instanceof String) {
            // Strings are encoded with the same charset choice that getSendDataSize uses, then
            // written through the byte[] branch as a length-prefixed blob.
            this.writeObject(encodeString((String)obj), o);
        } else if(obj instanceof Date) {
            this.writeDate((Date)obj, o);
        } else if(obj instanceof Double) {
            this.writeDouble((Double)obj, o);
        } else if(obj instanceof Integer) {
            this.writeInt((Integer)obj, o);
        } else if(obj instanceof byte[]) {
            byte[] blob = (byte[])obj;
            this.writeInt(blob.length, o);
            o.write(blob);
        } else {
            // Only the five types the add methods queue can be written; anything else placed in
            // the list through getMySendList fails here.
            throw new IllegalArgumentException("Unknown object of type "
                    + obj.getClass().getName());
        }
    }

    private void writeString(String s, OutputStream o) throws IOException {
        // Header strings use the platform default charset whatever myUseUTF8 says, matching
        // readString, which also decodes with the default.
        byte[] bytes = s.getBytes();
        this.writeInt(bytes.length, o);
        o.write(bytes);
    }

    private byte[] encodeString(String s) {
        return myUseUTF8 ? s.getBytes(StandardCharsets.UTF_8) : s.getBytes();
    }

    private void writeDate(Date d, OutputStream o) throws IOException {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        this.writeInt(cal.get(Calendar.DAY_OF_MONTH), o);
        this.writeInt(cal.get(Calendar.MONTH), o);
        this.writeInt(cal.get(Calendar.YEAR), o);
    }

    private void writeDouble(Double od, OutputStream o) throws IOException {
        double d = od;
        // For 3.25 this gives intpart 3 and fracpart round(0.25 * 10^9) = 250000000; precision
        // beyond nine decimal places is rounded away.
        int intpart = (int)d,
            fracpart = (int)Math.round((od - intpart)*Math.pow(10, 9));
        this.writeInt(intpart, o);
        this.writeInt(fracpart, o);
    }

    /**
     * Must count exactly the bytes writeObject emits, since the receiver reads the container by
     * this length; for example, addInt(7) then addString("ab") gives 4 + (4 + 2) = 10.
     */
    private int getSendDataSize() {
        int result = 0,
            INTSIZE = 4;

        for(Object o : this.mySendList) {
            if(o instanceof Integer) {
                result += INTSIZE;
            } else if(o instanceof String) {
                result += INTSIZE + encodeString((String)o).length;
            } else if(o instanceof Date) {
                result += 3* INTSIZE;
            } else if(o instanceof Double) {
                result += 2* INTSIZE;
            } else if(o instanceof byte[]) {
                result += INTSIZE + ((byte[])o).length;
            }
        }

        return result;
    }

    private void writeExtensions(OutputStream o) throws IOException {
        // The long values are cast to int to fit the 4-byte encoding.
        writeInt((int)this.getComputingTime(), o);
        writeInt((int)this.getMaxPackageSize(), o);
        writeInt(this.getUseUTF8() ? 1 : 0, o);
    }

    private void readExtensions(InputStream i) throws IOException {
        // Each extension exists only from a given internal protocol version, so a version 3 sender
        // supplies computing time and maximum package size but no UTF-8 flag, and myUseUTF8 keeps
        // its current value.
        if(this.getInternalProtocol() >= 2) {
            this.setComputingTime(RequestServer.read4ByteInt(i));
        }
        if(this.getInternalProtocol() >= 3) {
            this.setMaxPackageSize(RequestServer.read4ByteInt(i));
        }
        if(this.getInternalProtocol() >= 4) {
            this.setUseUTF8(RequestServer.read4ByteInt(i) != 0);
        }
    }

    private void writeHeader(OutputStream o) throws IOException {
        // Field order here must match readHeader exactly.
        this.writeInt(this.getInternalProtocol(), o);
        this.writeString(this.getUser(), o);
        this.writeString(this.getPassword(), o);
        this.writeString(this.getDatabase(), o);
        this.writeString(this.getProgram(), o);
        this.writeString(this.getType(), o);
        this.writeInt(this.getProtocol(), o);
        this.writeInt(this.getTransactionId(), o);
        this.writeInt(this.getErrorcode().getNumVal(), o);
        this.writeString(this.getErrorText(), o);
        this.writeInt(this.getErrorPermanent() ? 1 : 0, o);
    }

    private void readHeader(InputStream i) throws IOException {
        myInternalProtocol = RequestServer.read4ByteInt(i);
        myUser = readString(i);
        myPassword = readString(i);
        myDatabase = readString(i);
        myProgram = readString(i);
        myType = readString(i);
        myProtocol = RequestServer.read4ByteInt(i);
        myTransactionId = RequestServer.read4ByteInt(i);

        int code = RequestServer.read4ByteInt(i);
        // Codes map by enum position, which equals each constant's number because they are
        // declared in order 0 to 14; any code above 13, such as 20, becomes PDRQ_ERROR_ANY.
        if(code <= 13) {
            myErrorCode = RequestErrorCode.values()[code];
        } else {
            myErrorCode = RequestErrorCode.PDRQ_ERROR_ANY;
        }

        myErrorText = readString(i);
        myErrorPermanent = RequestServer.read4ByteInt(i) != 0;
    }
    
    private static String readString(InputStream i) throws IOException {
        int size = RequestServer.read4ByteInt(i);
        return new String(readBytes(size, i));
    }
    
    private static byte[] readBytes(int count, InputStream i) throws IOException {
        if(count < 0)
            throw new IOException("Illegal length: " + count);
        // Starts with at most 65536 bytes and doubles up to count as data arrives, so a large
        // declared length allocates only as bytes are actually received; for 200000 the buffer
        // grows 65536, 131072, 200000.
        byte[] result = new byte[Math.min(count, 65536)];
        int n,
            bytesRead = 0;
        while(bytesRead < count) {
            if(bytesRead == result.length)
                result = Arrays.copyOf(result, (int)Math.min(count, 2L * result.length));
            n = i.read(result, bytesRead, result.length-bytesRead);
            // End of stream before count bytes is reported with the number read so far.
            if(n < 0)
                throw new IOException("Only " + bytesRead + " of " + count +
                        " bytes could be read");
            bytesRead += n;
        }
        return result;
    }
}

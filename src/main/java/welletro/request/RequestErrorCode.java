/*
 * Status codes a request header carries, each with the integer that writeHeader puts on the wire;
 * readHeader maps numbers back by declaration position.
 */
package welletro.request;

public enum RequestErrorCode {

    PDRQ_SUCCESS(0),
    PDRQ_ERROR_READ(1),
    PDRQ_ERROR_CORRUPTDATA(2),
    PDRQ_ERROR_NOCONNECTION(3),
    PDRQ_ERROR_WRONGMAGIC(4),
    PDRQ_ERROR_NOPROGRAM(5),
    PDRQ_ERROR_INVALIDREQUEST(6),
    PDRQ_ERROR_DATABASE(7),
    PDRQ_ERROR_DENIED(8),
    PDRQ_ERROR_NOFILE(9),
    PDRQ_ERROR_SEND(10),
    PDRQ_ERROR_CONFLICT(11),
    PDRQ_ERROR_TOO_LARGE(12),
    PDRQ_ERROR_VERSION(13),
    PDRQ_ERROR_ANY(14),
    ;

    private final int value;

    RequestErrorCode(int numVal) {
        value = numVal;
    }

    public int getNumVal() {
        return value;
    }
}

// Stand-in for the ID-card OCR SDK's scan status (dalravex.cardrec.Status).
package dalravex.cardrec;

public enum Status {
    SCAN_SUCCESS,
    SCAN_FAILED,
    SCAN_CANCEL
}

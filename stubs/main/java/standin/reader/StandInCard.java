package standin.reader;

/**
 * Stands in for the customer's bank card.
 * The test or the start command puts one on StandInReader.card.
 */
public class StandInCard {
    /** Card types, numbered as the readers' CARDTYPE field: contact chip, contactless, stripe. */
    public static final int CONTACT = 0, CONTACTLESS = 1, MAGNETIC = 2;

    public String pan;
    public String track2;
    public String track3;
    public String pin;
    /** YYMM */
    public String expiry;
    public int type = MAGNETIC;
    /** Chip cards only: the card sequence number and field 55 as hex TLV. */
    public String seqNo;
    public String icData;

    public StandInCard(String pan, String track2, String pin, String expiry) {
        this.pan = pan;
        this.track2 = track2;
        this.pin = pin;
        this.expiry = expiry;
    }
}

package standin;

/**
 * A business failure: the reply carries this code and msg and no data.
 */
public final class Failure extends RuntimeException {

    public final int code;

    public Failure(int code, String msg) {
        super(msg);
        this.code = code;
    }
}

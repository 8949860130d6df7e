package standin;

/**
 * A group of server paths; list the class in META-INF/services/standin.Area.
 */
public interface Area {
    void register(StandInServer server);
}

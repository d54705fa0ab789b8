package unnamed;

/**
 * Something the statistics worker reports when a scheduled task reaches it.
 */
public interface ReportEntity {
    void report();
}

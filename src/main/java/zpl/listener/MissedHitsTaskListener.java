package zpl.listener;

/**
 * Receives the printer's missed-print task reports: the task id and its result (0 printed).
 */
public interface MissedHitsTaskListener {
    void onResult(int id, int result);
}

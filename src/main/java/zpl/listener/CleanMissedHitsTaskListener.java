package zpl.listener;

/**
 * Tells how a request to clear the missed-print task went.
 */
public interface CleanMissedHitsTaskListener {
    void onSendFail();

    void onCleanSucceed(int id);
}

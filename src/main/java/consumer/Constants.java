/*
 * Holds one shared TaskHandler, built once when this interface is initialized.
 */
package consumer;

import hub.TaskHandler;

public interface Constants {
    TaskHandler defaultHandler = new TaskHandler(28);
}

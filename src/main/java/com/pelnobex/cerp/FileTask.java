/*
 * Runnable that acts on a file through one of two MainActivity actions. Kind 0 shows the
 * install-ready dialog for the file, and any other kind prompts the install directly.
 */
package com.pelnobex.cerp;

import java.io.File;

public final class FileTask implements Runnable {
    public final int kind;
    public final File file;
    public final MainActivity activity;

    public FileTask(MainActivity activity, File file, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.file = file;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity.showInstallReadyDialog(this.activity, this.file);
                return;
            default:
                MainActivity.promptInstall(this.activity, this.file);
                return;
        }
    }

}

package silence;

import android.os.IInterface;

/** The silent-install service of the device maker's customisation app (com.fentavel.customized). */
public interface SilenceInstallService extends IInterface {
    String DESCRIPTOR = "silence.SilenceInstallService";
}

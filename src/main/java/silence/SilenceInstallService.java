package silence;

import android.os.IInterface;
import android.os.RemoteException;

/** The silent-install service of the device maker's customisation app (com.fentavel.customized). */
public interface SilenceInstallService extends IInterface {
    String DESCRIPTOR = "silence.SilenceInstallService";

    int installPackage(String path) throws RemoteException;

    int uninstallPackage(String packageName) throws RemoteException;

    int getStatus() throws RemoteException;
}

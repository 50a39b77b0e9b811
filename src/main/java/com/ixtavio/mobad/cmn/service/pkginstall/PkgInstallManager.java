package com.ixtavio.mobad.cmn.service.pkginstall;

/** Install tracking of downloaded apps; the video ad only hands its listener on. */
public final class PkgInstallManager {

    private PkgInstallManager() {
    }

    public interface InstallStateListener {
    }
}

package acc.kbs.ui;

import java.security.Permission;

/** Catches the app's System.exit so a test can see it instead of losing its JVM. */
final class ExitTrap extends SecurityManager {
    private static final class Exit extends SecurityException {
        final int status;

        Exit(int status) {
            this.status = status;
        }
    }

    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkExit(int status) {
        throw new Exit(status);
    }

    /** Runs r and returns the status it called System.exit with, or -1 if it did not. */
    @SuppressWarnings("removal")
    static int exitStatus(Runnable r) {
        System.setSecurityManager(new ExitTrap());
        try {
            r.run();
            return -1;
        } catch (Exit e) {
            return e.status;
        } finally {
            System.setSecurityManager(null);
        }
    }
}

/*
 * A security manager that turns System.exit into an ExitCalled exception. install() and
 * uninstall() set and clear it for the whole JVM.
 */
package support;

import java.security.Permission;

/**
 * The app relaunches and exits through utilcode's AppUtils, which ends with System.exit: while
 * installed, an exit throws ExitCalled instead of ending the test JVM.
 */
@SuppressWarnings("removal")
public final class NoExit extends SecurityManager {

    public static final class ExitCalled extends SecurityException {
        public ExitCalled() {
            super("System.exit");
        }
    }

    public static void install() {
        System.setSecurityManager(new NoExit());
    }

    public static void uninstall() {
        System.setSecurityManager(null);
    }

    @Override
    public void checkExit(int status) {
        throw new ExitCalled();
    }

    /**
     * Every permission is allowed so that installing it does not break unrelated code in the test
     * JVM.
     */
    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkPermission(Permission perm, Object context) {
    }
}

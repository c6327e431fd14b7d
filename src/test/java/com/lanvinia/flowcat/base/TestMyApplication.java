/*
 * Installs one JVM-wide security manager when the class loads, granting every permission and
 * vetoing System.exit only while the static terminating flag is set. onTerminate raises that flag
 * around the inherited shutdown, so the exit throws, the exception is swallowed, and the flag
 * drops again.
 */
package com.lanvinia.flowcat.base;

import java.security.Permission;

/**
 * Robolectric creates this in place of MyApplication (it looks for "Test" + the manifest's class).
 * It is MyApplication itself, but the System.exit at the end of onTerminate is refused, because
 * Robolectric calls onTerminate after every test and the exit would end the test JVM.
 */
public class TestMyApplication extends MyApplication {

    private static boolean terminating;

    static {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                if (terminating) {
                    throw new SecurityException("exit refused under test");
                }
            }
        });
    }

    @Override
    public void onTerminate() {
        terminating = true;
        try {
            super.onTerminate();
        } catch (SecurityException exitRefused) {
            // the activities are finished; the process stays for the next test
        } finally {
            // Cleared in finally so exits outside onTerminate pass again, even if super ends some
            // other way.
            terminating = false;
        }
    }
}

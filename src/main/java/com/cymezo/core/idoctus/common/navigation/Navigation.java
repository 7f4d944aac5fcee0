package com.cymezo.core.idoctus.common.navigation;

/**
 * Bridge between fragment and activities with common navigation code.
 * This is useful to reuse fragment without mixing too much common code to navigate in every activity
 *
 * Interfaces initializer must be aware of implementing this interface to run these commands
 */
public interface Navigation {

    /**
     * Navigate to login activity
     *
     * @param finish if true finishes the initializer activity
     */
    void goLoginActivity(boolean finish);

    /**
     * Navigate to login activity
     *
     * @param finish         if true finishes the initializer activity
     * @param usuarioIntento user to try to login
     */
    void goLoginActivity(boolean finish, String usuarioIntento, String modulePrefix, boolean irInicio);

    /**
     * Navigate to start activity
     */
    void goStartActivity();
}

// Stand-in for the Facebook SDK's CallbackManager (share/sign-in service, not rebuilt): the project only creates one.
package com.facebook;

public interface CallbackManager {

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}

// Part of the Firebase Remote Config stand-in (see FirebaseRemoteConfig).
package com.google.firebase.remoteconfig;

import java.util.Set;

public interface ConfigUpdate {
    Set<String> getUpdatedKeys();
}

/*
 * Each callback only records its name in Engine and does nothing else.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// STAND-IN: receives the engine's callbacks that DominiClub's Helper declares (Kotlin externals) and records them
@Implements(className = "com.quanevo.dominiclub.Helper$staticFields")
public class ShadowHelper {
    @Implementation
    protected void onDominiClubInfoUpdatedInternal() {
        Engine.record("onDominiClubInfoUpdatedInternal");
    }

    @Implementation
    protected void addResCallback() {
        Engine.record("addResCallback");
    }

    @Implementation
    protected void subResCallback() {
        Engine.record("subResCallback");
    }

    @Implementation
    protected void sendLocalBallanceCallback() {
        Engine.record("sendLocalBallanceCallback");
    }

    @Implementation
    protected void onInitDCClub() {
        Engine.record("onInitDCClub");
    }
}

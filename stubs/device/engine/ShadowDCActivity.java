package engine;

import com.quanevo.dominiclub.DCActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

// STAND-IN: receives the engine's callbacks that the club screen declares (Kotlin externals) and records them
@Implements(DCActivity.class)
public class ShadowDCActivity extends ShadowActivity {
    @Implementation
    protected void onRegistrationCallback() {
        Engine.record("onRegistrationCallback");
    }

    @Implementation
    protected void onLoginCallback() {
        Engine.record("onLoginCallback");
    }

    @Implementation
    protected void onDominiClubClosedCallback() {
        Engine.record("onDominiClubClosedCallback");
    }
}

// Stand-in for the Marmalade engine's activity (the engine itself is not rebuilt here): it keeps
// the running activity in m_Activity and shows one plain focused view as the engine's surface.
package com.ideaworks3d.marmalade;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class LoaderActivity extends Activity {
    public static LoaderActivity m_Activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_Activity = this;
        View surface = new View(this);
        surface.setFocusable(true);
        surface.setFocusableInTouchMode(true);
        setContentView(surface);
        surface.requestFocus();
    }

    // What Android answers: the focused view of the window. Robolectric's shadow answers only a
    // view that a test gave it, so the stand-in asks the window itself.
    @Override
    public View getCurrentFocus() {
        return getWindow().getDecorView().findFocus();
    }
}

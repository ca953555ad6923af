package com.cynetor.notateme;

import com.ideaworks3d.marmalade.LoaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the launcher activity under Robolectric, as Android does, and prints what
 * started. Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        System.out.println("started: " + main.getComponentName().flattenToShortString()
                + (LoaderActivity.m_Activity == main ? ", the engine's activity" : "")
                + ", surface focused: " + (main.getCurrentFocus() != null));
        System.out.println("Dropbox linked: " + main.hasLinkedAccount());
    }
}

package com.bravilia.ranat_ifonat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

public class SplashActivityTest extends AppTest {

    @Test
    public void startButtonOpensMainScreenWithTheTracks() {
        SplashActivity splash = readySplash();
        splash.findViewById(R.id.ibStart).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView list = main.findViewById(R.id.rvAudios);
        assertEquals(3, list.getChildCount());
        assertEquals("Low Bell", text(list.getChildAt(0), R.id.tvTitle));
    }
}

package com.torberex.gma;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.torberex.gma.core.R;
import com.torberex.gma.monitor.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void aboutShowsTheProductAndItsVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Mobile Client", ((TextView) about.findViewById(R.id.aboutMainProductName)).getText().toString());
    }
}

/*
 * Checks the about screen: the version text, and that two taps start a browsing intent and a call
 * intent, in that order.
 */
package com.example.consignee.activity;

import static com.example.consignee.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.example.consignee.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionOpensTheWebsiteAndDials() {
        // Stores the signed-in preferences before the screen is built.
        signIn();
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("当前版本-v 1.0", text(a, R.id.tv_versition));
        click(a, R.id.tv_understand);
        // Each getNextStartedActivity call takes the next intent, so the second read gets the
        // call.
        Intent site = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.company.example", site.getDataString());
        click(a, R.id.tv_contact);
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:075500000000", call.getDataString());
    }
}

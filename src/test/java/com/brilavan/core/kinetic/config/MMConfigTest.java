/*
 * Checks that MMConfig.createFromXml turns each child of the root element into a key whose value
 * is its text, drops children with no text so lookups fall back to the default, and returns null
 * for malformed or empty input.
 */
package com.brilavan.core.kinetic.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MMConfigTest {

    @Test
    public void parsesRootChildrenAsKeysAndSkipsEmptyOnes() {
        MMConfig config = MMConfig.createFromXml("<MMChnl><activity>http://a</activity><empty/></MMChnl>");
        assertEquals("http://a", config.getValue("activity", ""));
        assertEquals("def", config.getValue("empty", "def"));
        assertNull(MMConfig.createFromXml("<broken"));
        assertNull(MMConfig.createFromXml(""));
    }
}

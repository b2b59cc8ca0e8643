package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class LoggingManagerTest {
    @Test
    public void throwsTheErrorWithTheJavaScriptStack() {
        try {
            LoggingManager.log("error", "boom", "[Game]update@src/game.js:42\nonLoad@src/main.js:7");
            fail();
        } catch (RuntimeException e) {
            assertEquals("boom", e.getMessage());
            assertArrayEquals(new StackTraceElement[] {
                    new StackTraceElement("", "update", "src/game.js", 42),
                    new StackTraceElement("", "onLoad", "src/main.js", 7)}, e.getStackTrace());
        }
    }
}

package com.neu.gmcc.kdc;

import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/** Records what the programs log through log4j, for the tests to wait on. */
class Logged extends AppenderSkeleton {
    /**
     * Written from the programs' threads while await reads on the test thread.
     */
    private final List<String> messages = new CopyOnWriteArrayList<>();

    static Logged on(Class<?> program) {
        Logged logged = new Logged();
        Logger.getLogger(program).addAppender(logged);
        return logged;
    }

    /** Waits up to a minute for the message to be logged. */
    void await(String message) throws InterruptedException {
        // Exact match on the whole rendered message.
        for (int i = 0; i < 120 && !messages.contains(message); i++) {
            Thread.sleep(500);
        }
        assertTrue(message + " was not logged", messages.contains(message));
    }

    protected void append(LoggingEvent event) {
        // Message text only, no layout, which is why requiresLayout is false.
        messages.add(event.getRenderedMessage());
    }

    public void close() {
    }

    public boolean requiresLayout() {
        return false;
    }
}

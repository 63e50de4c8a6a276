/*
 * Keeps a duplicate-free list of receivers in the order they were added and hands each emitted
 * message to all of them.
 */
package tv.belsario.sync.channel.base;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.belsario.sync.message.SyncMessage;

/**
 * Hands sync messages on to every registered receiver.
 */
public class SyncMessageEmitter {

    /**
     * Receives the sync messages an emitter hands on.
     */
    public interface SyncMessageReceiver {
        void onReceive(SyncMessage message);
    }

    /**
     * Copy-on-write so receivers can be added or removed from other threads, or from inside
     * onReceive, while emit iterates.
     */
    private final List<SyncMessageReceiver> receivers = new CopyOnWriteArrayList<>();

    /**
     * A receiver is registered once; adding it again has no effect.
     */
    public void addReceiver(SyncMessageReceiver receiver) {
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void removeReceiver(SyncMessageReceiver receiver) {
        receivers.remove(receiver);
    }

    /**
     * Hands the message to the receivers in the order they were added.
     */
    protected void emit(SyncMessage message) {
        // The snapshot fixes who gets this message: a receiver removed during delivery still gets
        // it, and one added during delivery does not. An exception thrown by a receiver ends
        // delivery to the receivers after it.
        for (SyncMessageReceiver receiver : new ArrayList<>(receivers)) {
            receiver.onReceive(message);
        }
    }
}

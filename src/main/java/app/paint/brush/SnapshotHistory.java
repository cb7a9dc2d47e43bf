/*
 * Keeps totalSize in step with both stacks: push adds a snapshot's byte count and pop subtracts
 * it, and the caller chooses which stack each call touches.
 */
package app.paint.brush;

import java.util.ArrayList;

/**
 * The undo and redo stacks; the top of a stack is its last element. totalSize counts the bytes
 * of every snapshot held in either stack.
 */
public final class SnapshotHistory {

    public final ArrayList<BitmapSnapshot> undoStack = new ArrayList<BitmapSnapshot>();
    public final ArrayList<BitmapSnapshot> redoStack = new ArrayList<BitmapSnapshot>();
    public long totalSize = 0;

    public void push(ArrayList<BitmapSnapshot> stack, BitmapSnapshot snapshot) {
        stack.add(snapshot);
        totalSize += snapshot.getSize();
    }

    public BitmapSnapshot pop(ArrayList<BitmapSnapshot> stack) {
        // An empty stack gives index -1, so remove throws IndexOutOfBoundsException and totalSize
        // is untouched.
        BitmapSnapshot snapshot = stack.remove(stack.size() - 1);
        totalSize -= snapshot.getSize();
        return snapshot;
    }
}

/*
 * Fans each debug message out to every registered Tree. plant adds a Tree, and d sends the message
 * to all of them in planting order, so logging does nothing until at least one Tree is planted.
 */
package com.soldedor.fm086.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志: planted trees receive every message; with none planted nothing is logged.
 */
public class Timber {

    private static final List<Tree> trees = new ArrayList<Tree>();

    public static void plant(Tree tree) {
        // plant and d lock the same list, so a Tree added while a message is being sent waits
        // until that loop ends.
        synchronized (trees) {
            trees.add(tree);
        }
    }

    public static void d(String message) {
        synchronized (trees) {
            for (Tree tree : trees) {
                tree.log(Log.DEBUG, message);
            }
        }
    }

    public abstract static class Tree {
        protected abstract void log(int priority, String message);
    }

    /** Writes to logcat under the calling class's name. */
    public static class DebugTree extends Tree {
        @Override
        protected void log(int priority, String message) {
            StackTraceElement[] stack = new Throwable().getStackTrace();
            // Index 0 is this log frame and index 1 is Timber.d, so index 2 is d's caller; the
            // part of its class name after the last dot becomes the tag.
            String tag = stack.length > 2 ? stack[2].getClassName() : "Timber";
            Log.println(priority, tag.substring(tag.lastIndexOf('.') + 1), message);
        }
    }
}

/* Stand-in for xUtils 3 (org.xutils), which no registry serves: only the members this app calls. */
package org.xutils;

import android.app.Application;

public final class x {
    private static final HttpManager HTTP = new HttpManager();
    private static final ImageManager IMAGE = new ImageManager();

    private x() {
    }

    public static HttpManager http() {
        return HTTP;
    }

    public static ImageManager image() {
        return IMAGE;
    }

    /**
     * xUtils 3 needs Ext.init called before http() or image(), but here both work without it.
     */
    public static final class Ext {
        private Ext() {
        }

        /** Nothing to set up in this stand-in. */
        public static void init(Application app) {
        }
    }
}

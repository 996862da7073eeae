/* Stand-in for xUtils 3 (org.xutils), which no registry serves: only the members this app calls. */
package org.xutils.http;

/**
 * xUtils 3 also has PUT, DELETE and more.
 */
public enum HttpMethod {
    GET, POST
}

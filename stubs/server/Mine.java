/*
 * Stand-in server: the Mine tab: counts, points, sharing, update check, profile (part of StubServer).
 */
public class Mine {

    static void register() {
    }
}

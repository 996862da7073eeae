/*
 * Stand-in server: feedback (part of StubServer).
 */
public class Feedback {

    static void register() {
    }
}

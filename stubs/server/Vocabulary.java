/*
 * Stand-in server: vocabulary expansion and corrections (part of StubServer).
 */
public class Vocabulary {

    static void register() {
    }
}

/*
 * Stand-in server: the dictionary: lookups, word books, lookup history (part of StubServer).
 */
public class Dictionary {

    static void register() {
    }
}

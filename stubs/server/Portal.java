/*
 * Stand-in server: the information portal and favourites (part of StubServer).
 */
public class Portal {

    static void register() {
    }
}

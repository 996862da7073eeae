/*
 * Stand-in server: professional translation orders (part of StubServer).
 */
public class Orders {

    static void register() {
    }
}

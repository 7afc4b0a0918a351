// Stand-in for an R8-renamed library interface that no package serves under this name.
package k;

public interface o {
    void a(i_2 menu, boolean allMenusAreClosing);

    boolean m(i_2 menu);

    void o();
}

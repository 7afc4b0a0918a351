// Stand-in for an R8-renamed library interface that no package serves under this name.
package j0;

public interface c_2 {
    void q(int position, Object value);
}

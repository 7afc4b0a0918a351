// Stand-in for an R8-renamed library interface that no package serves under this name.
package d2;

public interface n_2 {
    Object x();
}

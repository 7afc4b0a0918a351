// Stand-in for an R8-renamed library interface that no package serves under this name.
package d;

public interface d_2 {
}

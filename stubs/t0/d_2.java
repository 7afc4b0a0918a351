// Stand-in for an R8-renamed library interface that no package serves under this name.
package t0;

public interface d_2 {
}

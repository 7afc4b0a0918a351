// Stand-in for an R8-renamed library interface that no package serves under this name.
package androidx.lifecycle;

public interface q_2 {
}

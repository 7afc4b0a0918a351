// Stand-in for an R8-renamed library class that no package serves under this name.
package k;

public class i_2 {
}

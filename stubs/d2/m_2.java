// Stand-in for an R8-renamed library class that no package serves under this name.
package d2;

public class m_2 {
}

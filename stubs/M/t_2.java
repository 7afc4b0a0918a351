// Stand-in for an R8-renamed library interface that no package serves under this name.
package M;

public interface t_2 {
    void onScrollLimit(int inputDeviceId, int source, int axis, boolean isStart);

    void onScrollProgress(int inputDeviceId, int source, int axis, int deltaInPixels);
}

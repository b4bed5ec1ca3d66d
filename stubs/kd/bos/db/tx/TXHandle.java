// Stand-in for the platform's transaction handle; the in-memory store has no transaction to suspend.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    @Override
    public void close() {
    }
}

// Stand-in for the platform's rollback event arguments.
package kd.bos.entity.plugin.args;

public class RollbackOperationArgs {
}

// Stand-in for the platform's operation message base; nothing calls it.
package kd.bos.entity.operate.result;

public class OperateInfo {
}
